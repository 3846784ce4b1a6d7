/*
 * First step of the forgotten-password flow: the user enters a phone number, ticks the protocol
 * box and asks for a verification code. onClick validates the number, and sendVerificationRequest
 * sends it with actionType 1 and the app version. A JSON object reply with Status 1 opens step
 * two, carrying the phone number and title; any other reply or a failure ends in an error dialog
 * or toast. Before each forward navigation, setGoBack records this screen in MGoBack, and the back
 * key then relies on MGoBack.
 */
package com.bravavel.financialmanagement.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.module.more.MDisclaimerActivity;
import com.bravavel.financialmanagement.ui.MOpenAccountHint;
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

/**
 * 忘记密码，第一步
 *
 */
public class MForgetPwdStepOneActivity extends MBaseActivity implements View.OnClickListener{
	
	/**
	 * Class name that showErrorTips uses to check whether this screen is still on top.
	 */
	public static final String THIS_KEY = MForgetPwdStepOneActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.activity_financial_register);
		
		initView();
	}
	
	/**
	 * 标题栏
	 */
	private MyTitleBar mTitleBar;
	/**
	 * 标题名
	 */
	private String titleName = "忘记密码";
	/**
	 * 手机号码EditText
	 */
	private EditText phoneEt;
	/**
	 * 手机号
	 */
	private String phone = "";
	/**
	 * 获取手机验证码
	 */
	private Button phoneBtn;
	/**
	 * 进度条
	 */
	private MyLoadingBar loading;
	/**
	 * 开户进度控件
	 */
	private MOpenAccountHint hint;
	/**
	 * 协议一栏选择框
	 */
	private CheckBox checkBox;
	/**
	 * 协议的内容
	 */
	private TextView btn_protocol;
	
	
	/**
	 * 页面初始化
	 */
	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_NORMAL, titleName);
		
		hint = (MOpenAccountHint) findViewById(R.id.openaccount);
		hint.setCurrentStep(MOpenAccountHint.Step.step1);
		
		loading = (MyLoadingBar) findViewById(R.id.loading);
		
		phoneEt = (EditText) findViewById(R.id.phone_et);
		// getIntentData fills phone from the session user when a title extra is present. A
		// non-empty number is shown read-only, so the code request goes to that number.
		phoneEt.setText(phone);
		if(!phone.equals(""))
			phoneEt.setEnabled(false);
		
		phoneBtn = (Button) findViewById(R.id.phone_btn);
		phoneBtn.setOnClickListener(this);
		
		checkBox = (CheckBox) findViewById(R.id.protocol_radio);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					phoneBtn.setClickable(true);
					phoneBtn.setBackgroundResource(R.drawable.m_green_round_corner_selector);
				}else{
					phoneBtn.setClickable(false);
					phoneBtn.setBackgroundResource(R.drawable.m_gray_round_corner_unpressed);
				}
			}
		});
		
		btn_protocol = (TextView) findViewById(R.id.btn_protocol);
		btn_protocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MForgetPwdStepOneActivity.this, MDisclaimerActivity.class);
				startActivity(intent);
				// setGoBack records this class in MGoBack as the disclaimer opens, and
				// overridePendingTransition right after startActivity sets the slide animation.
				setGoBack();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void getIntentData() {
		// A "title" extra both replaces the default title and loads the phone number from the
		// session's userInfo entry. Without it, the default title stays and the number field is
		// left empty and editable.
		if(getIntent() == null )
			return;
		if(getIntent().getStringExtra("title") != null) {
			titleName = getIntent().getStringExtra("title");
			
			MUser user = (MUser) MSessionManager.getInstance().getSession().get("userInfo");
			phone = user.getPhoneNum();
		}
	}

	@Override
	protected void setIntentData() {
		
	}
	
	/**
	 * 获取验证码，进入下一步
	 * @param phoneNum
	 */
	private void sendVerificationRequest(final String phoneNum) {
		// Every success and failure callback below first dismisses the loading bar started here,
		// so each new path must do the same.
		loading.startProgress();
		
		String urlString = MConst.HTTPINTERFACE.URL_SEND_CAPCHA;
		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		params.put("actionType", "1");
		params.put("version", MSystemManager.getVersion(this));
		
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				loading.dismissProgress();
				// This failure variant, with a plain-text body, shows a toast instead of the
				// dialog used by the two JSON failure variants.
				Toast.makeText(MForgetPwdStepOneActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				loading.dismissProgress();
				// A JSON array reply only closes the loading bar and is logged; it never advances
				// the flow.
				Log.v("AAA" , "bb;" + response.toString());	
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loading.dismissProgress();
				Log.v("AAA" , "aa:" + response.toString());	
				
				// optInt returns 0 when Status is missing or not a number, which counts as
				// failure. The server's Msg is then shown if present, otherwise the generic
				// network message.
				int status = response.optInt("Status");
				
				if(status == 1){
					// Step two gets the phone from phoneEt and the current title, so a title
					// passed into this screen carries on through the flow.
					Intent intent1 = new Intent(MForgetPwdStepOneActivity.this, MForgetPwdStepTwoActivity.class);
					intent1.putExtra("phoneNum", phoneEt.getText().toString());
					intent1.putExtra("title", titleName);
					startActivity(intent1);
					setGoBack();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				} else {
					showErrorTips(response.optString("Msg", "网络异常，请稍后重试"));
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * 错误提示, 提示语
	 * @param errorTip
	 */
	private void showErrorTips(String errorTip) {
		// The dialog appears only while this activity is on top, so a reply that arrives after
		// moving on to step two or the disclaimer shows nothing.
		if (MActivityManager.isTopActivity(this, THIS_KEY)) {
			createCustomDialog("", errorTip, new String[]{"确定"}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissCustomDialog();
				}
			});
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//手机号获取验证码
		case R.id.phone_btn:
			// The trimmed number must pass MFormattion.checkPhoneNum; otherwise a dialog is shown
			// and no request is sent.
			if(!MFormattion.checkPhoneNum(phoneEt.getText().toString().trim())){
					createCustomDialog(null, "电话号码格式有误", new String[]{"确定"}, new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							dismissCustomDialog();
						}
					});
				return;
			}
			
			sendVerificationRequest(phoneEt.getText().toString().trim());
			
			break;
		}
		
	}
	
	/**
	 * 手机的返回、标题栏的返回
	 */
	public void setGoBack(){
		// Pushes a bundle whose "back2" entry names this class onto the MGoBack singleton. It is
		// called just before each startActivity that leaves this screen.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", this.getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event (repeat count 0) is sent to MGoBack and consumed; held-key
		// repeats and other keys get the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			MGoBack.getInstance().goBack(this);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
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
