/*
 * Shows the last registration step, a static screen marked as step 3 on the progress hint. The
 * title bar's left button and the hardware back key both leave it the same way: they set the
 * MGoBack back stack size to 1 and then call goBack, so the two exits stay consistent.
 */
package com.bravavel.financialmanagement.module.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MOpenAccountHint;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MGoBack;

public class MRegisterStepThreeActivity extends MBaseActivity implements View.OnClickListener{
	public final static String THIS_KEY = MRegisterStepThreeActivity.class.getName();
	
	private MyTitleBar mTitleBar;
	private MOpenAccountHint hint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_financial_register_step_three);
		
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(MRegisterStepThreeActivity.this, mTitleBar, MTitleFactory.TITLE_TYPE_NORMAL, "注册");
		// Replaces the left button's default handling with the same back path that onKeyDown uses.
		mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MGoBack.getInstance().setBackStackSize(1);
				MGoBack.getInstance().goBack(MRegisterStepThreeActivity.this);
			}
		});
		
		hint = (MOpenAccountHint)findViewById(R.id.openaccount);
		hint.setCurrentStep(MOpenAccountHint.Step.step3);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mKeyDown;
		// Only the first back press is handled here; repeats from a held key and all other keys go
		// to the superclass, and returning true consumes the press.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 )
		{
			MGoBack.getInstance().setBackStackSize(1);
			MGoBack.getInstance().goBack(this);
			mKeyDown = true;
		}
		else
		{
			mKeyDown = super.onKeyDown(keyCode, event);
		}
		return mKeyDown;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		
	}
}
