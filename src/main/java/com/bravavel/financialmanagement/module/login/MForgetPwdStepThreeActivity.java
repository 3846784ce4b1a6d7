/*
 * Final success screen of the forgotten-password flow: it shows a reset-complete message, marks
 * step three in the progress hint and takes an optional "title" extra for the title bar. Both the
 * title bar's left button and the back key set the MGoBack back-stack size to 1 before calling
 * goBack, so both exits behave the same.
 */
package com.bravavel.financialmanagement.module.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MOpenAccountHint;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MGoBack;

/**
 * 忘记密码，重置密码第三步，成功
 *  
 */
public class MForgetPwdStepThreeActivity extends MBaseActivity implements View.OnClickListener{

	public static final String THIS_KEY = MForgetPwdStepThreeActivity.class.getName();
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		setContentView(R.layout.activity_financial_register_step_three);
		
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
	 * 开户进度
	 */
	private MOpenAccountHint hint;
	/**
	 * 提示
	 */
	private TextView tips;
	
	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_NORMAL, titleName);
		tips = (TextView) findViewById(R.id.tips);
		tips.setText("恭喜您已重置密码");
		// The left button repeats the steps in onKeyDown; changing one exit path without the other
		// would make them differ.
		mTitleBar.getLeftButton()
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MGoBack.getInstance().setBackStackSize(1);
						MGoBack.getInstance().goBack(
								MForgetPwdStepThreeActivity.this);
					}
				});
		
		hint = (MOpenAccountHint) findViewById(R.id.openaccount);
		hint.setCurrentStep(MOpenAccountHint.Step.step3);
	}

	@Override
	protected void getIntentData() {
		if(getIntent() == null )
			return;
		if(getIntent().getStringExtra("title") != null)
			titleName = getIntent().getStringExtra("title");
	}

	@Override
	protected void setIntentData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back-key event is handled and consumed here; repeats and other keys fall
		// through to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			MGoBack.getInstance().setBackStackSize(1);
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
