/*
 * Second step of a password reset: it shows where the verification code was sent, runs a 60-second
 * resend countdown, and submits the code together with the new password. TIMER_START messages
 * drive the countdown. They are posted to a handler from MHandlerManager, which passes them back
 * to obtainMsg, and each tick posts the next one until the count runs out. Both network calls go
 * through MHttpUtil.get with a JsonHttpResponseHandler. Its callbacks hide the loading bar and
 * show errors only while this activity is on top. A successful reset opens step three, pushes this
 * screen onto MGoBack and stores a logged-in session holding the returned user id.
 */
package com.bravavel.financialmanagement.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MOpenAccountHint;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyLoadingBar;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MFormattion;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MSessionManager;
import com.bravavel.financialmanagement.util.MSystemManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MForgetPwdStepTwoActivity extends MBaseActivity implements MHandlerInterface, View.OnClickListener {
	/**
	 * Seconds left on the resend countdown; obtainMsg decrements it and puts it back to 60 when
	 * the countdown finishes.
	 */
	private int timeCount = 60;
	/**
	 * Message code for one countdown tick, matched in obtainMsg.
	 */
	public static final int TIMER_START = 1100;
	private Button remindBtn;
	private MHandlerManager.MyHandler mHandler;
	private TextView tips;
	/**
	 * Phone number the code was sent to, read from the "phoneNum" extra in getIntentData; it stays
	 * empty until then.
	 */
	private String phoneNum = "";
	private MyLoadingBar loading;
	// 键名 (唯一标示)
	public static final String THIS_KEY = MForgetPwdStepTwoActivity.class
			.getName();
	private MyTitleBar mTitleBar;
	private MOpenAccountHint hint;
	private Button comfirmBtn;
	private EditText etVer;
	private EditText etPwd;
	private EditText etPwdComFirm;
	/**
	 * Heading for the title bar; the "title" extra replaces it when present, and it is forwarded
	 * to step three.
	 */
	private String titleName = "忘记密码";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_register_step_two);
		// The handler has to exist before initView, because initView posts the first countdown
		// tick on it.
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_NORMAL, titleName);
		hint = (MOpenAccountHint) findViewById(R.id.openaccount);
		hint.setCurrentStep(MOpenAccountHint.Step.step2);
		loading = (MyLoadingBar) findViewById(R.id.loading);
		tips = (TextView) findViewById(R.id.tips);
		// Built from phoneNum at view setup, so getIntentData must already have run for the real
		// number to appear here.
		String showStr = "验证码已发送至" + MFormattion.getHiddenAccount(phoneNum);
		tips.setText(showStr);

		etVer = (EditText) findViewById(R.id.et_ver);
		etPwd = (EditText) findViewById(R.id.et_pwd);
		etPwdComFirm = (EditText) findViewById(R.id.et_pwd_comfirm);
		comfirmBtn = (Button) findViewById(R.id.comfirm_btn);
		comfirmBtn.setOnClickListener(this);

		remindBtn = (Button) findViewById(R.id.tv_remind);
		remindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendVerificationRequest(phoneNum);
			}
		});
		// The countdown starts right away without a request from this screen; the first tick, one
		// second later, shows 59.
		mHandler.sendEmptyMessageDelayed(TIMER_START, 1000);
	}

	@Override
	protected void getIntentData() {
		if (getIntent() != null) {
			// getStringExtra returns null when the extra is absent, and that null replaces the
			// empty default.
			phoneNum = getIntent().getStringExtra("phoneNum");
			if(getIntent().getStringExtra("title") != null){
				titleName = getIntent().getStringExtra("title");
			}
		}
	}

	@Override
	protected void setIntentData() {

	}

	/**
	 * Requests a new code for phoneNum with actionType "1"; only a JSON object reply with Status 1
	 * restarts the countdown.
	 */
	private void sendVerificationRequest(String phoneNum) {
		loading.startProgress();
		String urlString = MConst.HTTPINTERFACE.URL_SEND_CAPCHA;
		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		params.put("actionType", "1");
		params.put("version", MSystemManager.getVersion(this));
		// Every failure overload hides the loading bar before showing the network message, so the
		// bar never stays up after an error.
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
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

			// A JSON array reply only hides the bar and is logged; it neither restarts the
			// countdown nor shows an error.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				loading.dismissProgress();
				Log.v("AAA", "bbb;" + response.toString());
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loading.dismissProgress();
				Log.v("AAA", "aa:" + response.toString());
				if (response.optInt("Status") == 1) {
					// The countdown restarts from timeCount, which obtainMsg already set back to
					// 60, so one second later the button reads 59.
					mHandler.sendEmptyMessageDelayed(TIMER_START, 1000);
				}else{
					// Shows the server's Msg, or the network message when the reply has no Msg.
					showErrorTips(response.optString("Msg","网络异常，请稍后重试"));
				}
				super.onSuccess(statusCode, headers, response);
			}
		});

	}

	/**
	 * Sends the phone, code and new password; Status 1 moves on to step three, any other status
	 * shows the server's Msg.
	 */
	private void sendResetPwdRequest(String phoneNum, String verificationCode,
			String pwd) {
		loading.startProgress();
		String urlString = MConst.HTTPINTERFACE.URL_RESETPWD;
		RequestParams params = new RequestParams();
		params.put("phone", phoneNum);
		params.put("validCode", verificationCode);
		params.put("newPwd", pwd);
		params.put("version", MSystemManager.getVersion(this));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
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
					JSONObject response) {
				loading.dismissProgress();
				Log.v("AAA", "aa:" + response.toString());
				if (response.optInt("Status") == 1) {
					Intent intent = new Intent(MForgetPwdStepTwoActivity.this,
							MForgetPwdStepThreeActivity.class);
					intent.putExtra("title", titleName);
					startActivity(intent);
					// Called after startActivity, so MGoBack records this class as an entry while
					// step three opens.
					setGoBack();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					// 重置密码接口成功意味着已经登录
					MSessionManager.getInstance().getSession()
							.put("isLogin", true);
					MUser user = new MUser();
					// The user id comes from Data.Id in the reply, and the phone from the number
					// that was sent.
					user.setId(response.optJSONObject("Data")
							.optString("Id"));
					user.setPhoneNum(phoneNum);
					MSessionManager.getInstance().getSession()
							.put("userInfo", user);
				} else {
					showErrorTips(response.optString("Msg", "网络异常，请稍后重试"));
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Shows a one-button dialog only when MActivityManager reports this activity on top, so a
	 * reply that arrives after the user leaves opens no dialog.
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

	/**
	 * Pushes a bundle holding this class name under "back2" onto the shared MGoBack instance.
	 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case TIMER_START:
			// Counts down while the count is above 1. Starting at 60, ticks 1 to 59 bring it down
			// to 1 and the button shows "(59)" to "(1)" while unclickable. Tick 60 takes the else
			// branch, resets the count to 60 and re-enables the button, about 60 seconds after the
			// start.
			if (timeCount > 1) {
				timeCount--;
				remindBtn
						.setBackgroundResource(R.drawable.m_shallow_green_round_corner);
				remindBtn.setText("(" + timeCount + ")重新获取");
				remindBtn.setClickable(false);
				// Each tick schedules the next one; the chain stops only in the else branch.
				mHandler.sendEmptyMessageDelayed(TIMER_START, 1000);
			} else {
				timeCount = 60;
				remindBtn
						.setBackgroundResource(R.drawable.m_green_round_corner_selector);
				remindBtn.setText("重新获取");
				remindBtn.setClickable(true);
			}
			break;

		default:
			break;

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.comfirm_btn:
			// checkPwd returns an empty string when both fields pass; any other value is the
			// message to show.
			String tips = checkPwd(etPwd.getText().toString().trim(),
					etPwdComFirm.getText().toString().trim());
			if (!tips.equals("")) {
				createCustomDialog(null, tips, new String[] { "确定" },
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								dismissCustomDialog();
							}
						});
				return;
			}
			// The verification code is sent as typed, with no local check.
			sendResetPwdRequest(phoneNum, etVer.getText().toString(), etPwd
					.getText().toString());
			break;
		}
	}

	/**
	 * Checks in order: empty password, empty confirmation, then a mismatch, and returns the first
	 * message that applies. For example, "abc" and "abd" give the mismatch message, while "abc"
	 * and "abc" give "".
	 */
	private String checkPwd(String pwd, String pwdComfirm) {
		if (pwd == null || pwd.equals("")) {
			return "密码不能为空";
		} else if (pwdComfirm == null || pwdComfirm.equals("")) {
			return "设置密码有误";
		} else if (!pwd.equals(pwdComfirm)) {
			return "两次密码设置不一致";
		}
		return "";
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event is handled, and MGoBack picks where to go; repeats from
        // holding the key fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            MGoBack.getInstance().goBack(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
