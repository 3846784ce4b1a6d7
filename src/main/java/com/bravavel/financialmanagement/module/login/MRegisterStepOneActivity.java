/*
 * Collects a phone number as the first registration step, asks the server to text a verification
 * code to it, and opens MRegisterStepTwoActivity when the server accepts. The send button is gated
 * by the protocol checkbox, and its click checks the trimmed number with MFormattion.checkPhoneNum
 * before sendVerificationRequest issues the request. Every reply callback hides the loading bar,
 * then either moves forward or shows a dialog through showErrorTips. Each forward move records
 * this class on the MGoBack stack through setGoBack.
 */
package com.bravavel.financialmanagement.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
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
import com.bravavel.financialmanagement.util.MSystemManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MRegisterStepOneActivity extends MBaseActivity implements View.OnClickListener
{
	/**
	 * Key that showErrorTips passes to MActivityManager.isTopActivity.
	 */
	public final static String THIS_KEY = MRegisterStepOneActivity.class.getName();
	
	private MyTitleBar mTitleBar;
	private EditText phoneEt;
	private Button phoneBtn;
	private MOpenAccountHint hint;
	private MyLoadingBar loading;
	private CheckBox checkBox;
	private TextView btn_protocol;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_register);
		
		initView();
	}

	@Override
	protected void initView()
	{
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(MRegisterStepOneActivity.this, mTitleBar, MTitleFactory.TITLE_TYPE_NORMAL, "注册");
		hint = (MOpenAccountHint)findViewById(R.id.openaccount);
		hint.setCurrentStep(MOpenAccountHint.Step.step1);
		loading = (MyLoadingBar)findViewById(R.id.loading);
		phoneEt = (EditText)findViewById(R.id.phone_et);
		phoneBtn = (Button)findViewById(R.id.phone_btn);
		// Setting a click listener also makes the button clickable, so until the checkbox is first
		// toggled the button works whatever the checkbox shows.
		phoneBtn.setOnClickListener(this);
		checkBox = (CheckBox)findViewById(R.id.protocol_radio);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Checked enables the button with the green selector; unchecked disables it with
				// the gray background, so no code can be requested without accepting the protocol.
				if(isChecked)
				{
					phoneBtn.setClickable(true);
					phoneBtn.setBackgroundResource(R.drawable.m_green_round_corner_selector);
				}
				else
				{
					phoneBtn.setClickable(false);
					phoneBtn.setBackgroundResource(R.drawable.m_gray_round_corner_unpressed);
				}
			}
		});
		
		btn_protocol = (TextView) findViewById(R.id.btn_protocol);
		
		btn_protocol.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Opens the disclaimer, records this screen on MGoBack, then plays the
				// right-to-left slide used by every forward move here.
				Intent intent = new Intent(MRegisterStepOneActivity.this, MDisclaimerActivity.class);
				startActivity(intent);
				setGoBack();
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
	}

	@Override
	protected void getIntentData()
	{
		
	}

	@Override
	protected void setIntentData()
	{
		
	}
	
	/**
	 * Sends phoneNum and the app version to the capcha endpoint; each callback below hides the
	 * loading bar first, so it never stays up after a reply.
	 */
	private void sendVerificationRequest(String phoneNum)
	{
		loading.startProgress();
		String urlString = MConst.HTTPINTERFACE.URL_SEND_CAPCHA;
		RequestParams params = new RequestParams();
		params.put("phoneNum", phoneNum);
		params.put("version", MSystemManager.getVersion(this));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler()
		{
			// All three failure overloads act the same: whatever form the error body takes, the
			// fixed network-error dialog is shown.
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable)
			{
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONArray errorResponse)
			{
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse)
			{
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}


			// An array reply is only logged and never navigates, so the server must answer with an
			// object for the flow to go on.
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONArray response)
			{
				loading.dismissProgress();
				Log.v("AAA", "bb;" + response.toString());
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response)
			{
				loading.dismissProgress();
				Log.v("AAA", "aa:" + response.toString());
				// optInt gives 0 when Status is missing, so only an explicit 1 counts as success;
				// any other reply shows Msg, or the network-error text when Msg is absent.
				if(response.optInt("Status") == 1)
				{
					Intent intent = new Intent(MRegisterStepOneActivity.this,MRegisterStepTwoActivity.class);
					// Step two reads this extra in getIntentData as its phoneNum.
					intent.putExtra("phoneNum", phoneEt.getText().toString());
					startActivity(intent);
					setGoBack();
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}else
				{
					showErrorTips(response.optString("Msg", "网络异常，请稍后重试"));
				}
				super.onSuccess(statusCode, headers, response);
			}
			
			
		});
	}
	
	/**
	 * Shows a one-button dialog only when MActivityManager.isTopActivity returns true for
	 * THIS_KEY; otherwise the message is dropped.
	 */
	private void showErrorTips(String errorTip){
		if(MActivityManager.isTopActivity(this, THIS_KEY))
		{
			createCustomDialog("", errorTip, new String[]{"确定"}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissCustomDialog();
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_btn:
		{
			// A number that fails checkPhoneNum gets the format dialog, and no request is sent.
			if(MFormattion.checkPhoneNum(phoneEt.getText().toString().trim()))
			{
				sendVerificationRequest(phoneEt.getText().toString().trim());
			}else
			{
				createCustomDialog(null,"电话号码格式有误",new String[]{"确定"},new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						dismissCustomDialog();
					}		
				});
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
	}
	
	/**
	 * Pushes a bundle whose back2 entry is this class name onto the MGoBack singleton; it runs
	 * right after each startActivity, so the entry names the screen being left.
	 */
	public void setGoBack(){
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName()); 
		MGoBack.getInstance().push(gobackBundle);
	}
}
