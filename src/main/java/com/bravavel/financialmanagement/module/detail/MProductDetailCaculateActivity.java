/*
 * Works out projected earnings from a rate passed in the "profit" intent extra and two numbers the
 * user types in. The calculate button, or the next action on the second field, multiplies both
 * inputs by the rate and writes the formatted result. Tapping the mask view closes the screen. A
 * handler message whose what is 0 checks whether a field would sit under a keyboard view. If it
 * would, the message shifts a block up by lowering its top padding, and moveDown undoes that
 * shift.
 */
package com.bravavel.financialmanagement.module.detail;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.MFinancialApp;
import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MCaculateKeyBoardView;
import com.bravavel.financialmanagement.util.MFormattion;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;

public class MProductDetailCaculateActivity extends MBaseActivity implements View.OnClickListener,TextView.OnEditorActionListener,MHandlerInterface{

	private TextView lastday_value;//最终收益
	private EditText et_1;
	private EditText et_2;
	private EditText etSum; 
	private Button cal_btn;
	/**
	 * This is a percentage, for example 5 for 5%. It is scaled by 0.01 at calculation time.
	 */
	private double profit = 0;//利润
	private MHandlerManager.MyHandler mHandler;
	private MCaculateKeyBoardView cBoardView;
	private RelativeLayout rlBlock;
	/**
	 * This holds how many pixels the block was raised. It stays at its previous value (0 at first)
	 * when the field already clears the keyboard.
	 */
	private int moveUp;
	private View mask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_product_detail_caculate);
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		// The rate is read before the views are wired, so it is set before the button can be
		// pressed.
		getIntentData();
		initView();
		
	}

	@Override
	protected void initView() {
		//遮罩        
		mask = findViewById(R.id.aa);
		mask.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MProductDetailCaculateActivity.this.finish();
			}
		});
		
		rlBlock = (RelativeLayout) findViewById(R.id.rl_block);
		lastday_value = (TextView) findViewById(R.id.lastday_value);
		cal_btn = (Button) findViewById(R.id.cal_btn);
		cal_btn.setOnClickListener(this);
		et_1 = (EditText) findViewById(R.id.et_1);
		et_2 = (EditText) findViewById(R.id.et_2);
		et_2.setOnEditorActionListener(this);
		
	}

	
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.cal_btn:
			// Both fields must hold numbers; otherwise the shown result stays as it was.
			if(!((et_1.getText().toString()).trim().equals("")) && !((et_2.getText().toString()).trim().equals(""))){
				try {
				    // This is the first field times the rate as a fraction times the second field,
				    // divided by 365. For example, 10000, a rate of 5 and 365 give
				    // 10000*5*0.01*365/365 = 500.
				    double earnings = (Double.parseDouble(et_1.getText().toString()))*profit*(0.01)*(Double.parseDouble(et_2.getText().toString()))/365;
				    lastday_value.setText(MFormattion.FormatDecData(earnings+"", 2));
				} catch (NumberFormatException e) {
					// A lone "." or "-" is no number.
				}
			}
			break;

		default:
			break;
		}
		
	}

	@Override
	protected void getIntentData() {
		// Without the extra, or with one that is no number (a product without a rate), profit
		// stays 0 and every result is 0.
		if(getIntent().getStringExtra("profit") != null){
			Log.v("BBB", "dfdf:::"+getIntent().getStringExtra("profit"));
			try {
				profit = Double.parseDouble(getIntent().getStringExtra("profit"));//传过来的是百分比，比如5%，就是5
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void setIntentData() {
		
	}
	

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onDestroy() {
		cBoardView = null;
		System.gc();
		super.onDestroy();
	}

	
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case 0:
			getWidthAndHeight();
			int screenHeight = MFinancialApp.HEIGHT;
			int keyboardHeight = cBoardView.getHeight();
			
			int xy[] = new int[2];
			etSum.getLocationOnScreen(xy);
			int y = xy[1];
			int fieldBottom = y + etSum.getHeight();
			Log.v("AAA", "差距："+(screenHeight - fieldBottom - keyboardHeight));
			// A negative gap means the keyboard covers the field. For example, screen 1920, field
			// bottom 1500 and keyboard 600 give -180, so moveUp becomes 180.
			if((screenHeight - fieldBottom - keyboardHeight) < 0){
			    moveUp = (screenHeight - fieldBottom - keyboardHeight)*-1;
			}
			
			moveUp();
			Log.v("AAA", "keyboardHeight："+"："+keyboardHeight);
			Log.v("AAA", "screenHeight："+"："+screenHeight);
			break;

		default:
			break;
		}
	}

	private void moveUp(){
		// Lowering the top padding lifts the block's content by moveUp pixels.
		rlBlock.setPadding(rlBlock.getPaddingLeft(), rlBlock.getPaddingTop()-moveUp, rlBlock.getPaddingRight(), rlBlock.getPaddingBottom());
	}
	
	private void moveDown(){
		// This restores the padding that moveUp removed, but only while moveUp still holds the
		// same value.
		rlBlock.setPadding(rlBlock.getPaddingLeft(), rlBlock.getPaddingTop()+moveUp, rlBlock.getPaddingRight(), rlBlock.getPaddingBottom());
	}
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (actionId) {
		case EditorInfo.IME_ACTION_NEXT:  //监听回车事件，计算后收起键盘
			// The enter key on the second field runs the same calculation as the button, then
			// hides the soft keyboard.
			cal_btn.performClick();
			InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(this.getCurrentFocus().getApplicationWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the default editor handling still runs.
		return false;
	}
	
	

}
