/*
 * Login screen: it validates the phone number and password, sends them to the login endpoint and,
 * on success, marks the session as logged in and leaves through MGoBack. The reply arrives in a
 * JsonHttpResponseHandler. Its callbacks always hide the loading bar first and show errors only
 * while this activity is on top. The forgot-password link opens step one of the reset flow and
 * pushes this class name onto the MGoBack stack.
 */
package com.bravavel.financialmanagement.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyLoadingBar;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MFormattion;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MSessionManager;
import com.bravavel.financialmanagement.util.MSystemManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MLoginActivity extends MBaseActivity implements View.OnClickListener{
    private EditText phoneEt;
    private EditText pwdEt;
    private Button loginBtn;
    private TextView forgetPwd;
    private MyLoadingBar loading;
    // 键名 (唯一标示)
    public static final String THIS_KEY = MLoginActivity.class.getName();
    private MyTitleBar mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_financial_login);
        initView();
    }

    @Override
    protected void initView(){
        mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
        MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_NORMAL, "登录");
        loading = (MyLoadingBar) findViewById(R.id.loading);
        phoneEt = (EditText) findViewById(R.id.phone_et);
        pwdEt = (EditText) findViewById(R.id.pwd_et);
        forgetPwd = (TextView) findViewById(R.id.forget_pwd);
        forgetPwd.setOnClickListener(this);
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);
    }

    @Override
    protected void getIntentData() {

    }

    @Override
    protected void setIntentData() {

    }

    /**
     * phoneNum is final because the response handler puts it into the MUser after a successful
     * login.
     */
    private void sendLoginRequest(final String phoneNum, String pwd){
        loading.startProgress();
        String urlString = MConst.HTTPINTERFACE.URL_LOGIN;
        RequestParams params = new RequestParams();
        params.put("phone", phoneNum);
        params.put("pwd", pwd);
        params.put("version", MSystemManager.getVersion(this));
        // Every failure overload hides the loading bar and shows the same network message,
        // whatever the status code.
        MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                loading.dismissProgress();
                showErrorTips("网络异常，请稍后重试");
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                loading.dismissProgress();
                showErrorTips("网络异常，请稍后重试");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                loading.dismissProgress();
                showErrorTips("网络异常，请稍后重试");
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }

            // A JSON array reply only hides the bar and is logged; it does not count as a login.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                loading.dismissProgress();
                Log.v("AAA", "bb;" + response.toString());
                super.onSuccess(statusCode, headers, response);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                loading.dismissProgress();
                Log.v("AAA", "aa:"+response.toString());
                // Status 1 is the only success; any other value shows the server's Msg, or the
                // network message when Msg is absent.
                if(response.optInt("Status") == 1){
                    Toast.makeText(MLoginActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    // The MGoBack stack size is set to 1 before goBack runs; the session values
                    // below are written afterwards, in the same callback.
                    MGoBack.getInstance().setBackStackSize(1);
                    MGoBack.getInstance().goBack(MLoginActivity.this);
                    MSessionManager.getInstance().getSession().put("isLogin", true);

                    MUser user = new MUser();
                    // The id comes from Data.Id in the reply and the phone from the value that was
                    // sent; both go into the shared session under "userInfo", next to isLogin.
                    user.setId(response.optJSONObject("Data").optString("Id"));
                    user.setPhoneNum(phoneNum);
                    MSessionManager.getInstance().getSession().put("userInfo", user);
                }else{
                    showErrorTips(response.optString("Msg", "网络异常，请稍后重试"));
                }

                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Shows a one-button dialog only while MActivityManager reports this activity on top, so
     * replies arriving after the user leaves show nothing.
     */
    private void showErrorTips(String errorTip){
        if(MActivityManager.isTopActivity(this, THIS_KEY)){
            createCustomDialog("", errorTip, new String[]{"确定"}, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissCustomDialog();
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The checks stop at the first failure: empty account, then an account rejected by
            // MFormattion.checkPhoneNum, then an empty password. For example, a valid phone with a
            // blank password shows only the password message.
            case R.id.login_btn:
                if(phoneEt.getText().toString().trim().equals("")){
                    showErrorTips("账号不能为空");
                }else if(!MFormattion.checkPhoneNum(phoneEt.getText().toString().trim())){
                    showErrorTips("您输入的账号有误");
                }else if(pwdEt.getText().toString().trim().equals("")){
                    showErrorTips("密码不能为空");
                }else{
                    // The phone is sent trimmed but the password as typed; trimming is used only
                    // for the emptiness check.
                    sendLoginRequest(phoneEt.getText().toString().trim(), pwdEt.getText().toString());
                }
                break;
            case R.id.forget_pwd:
                Intent intent = new Intent(MLoginActivity.this, MForgetPwdStepOneActivity.class);
                startActivity(intent);
                // Called after startActivity, so this class is recorded under "back2" in MGoBack
                // while step one opens.
                setGoBack();
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            default:
                break;
        }
    }

    /**
     * Builds a bundle holding this class name under "back2" and pushes it onto the shared MGoBack
     * instance.
     */
    public void setGoBack(){
        Bundle gobackBundle = new Bundle();
        gobackBundle.putString("back2", getClass().getName());
        MGoBack.getInstance().push(gobackBundle);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
