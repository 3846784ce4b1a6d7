/*
 * Shows detail for one product by fetching it over HTTP. On creation it inflates the layout and
 * binds the title bar and text views. It then requests product detail for the id in pid, together
 * with today's date and the app version. A JSON object reply goes to parseInfoData, which fills
 * each view whose field is present, and failures hide the loading bar and show a toast. The back
 * key is routed through the MGoBack singleton, onto which setGoBack pushes this class's name.
 */
package com.bravavel.financialmanagement.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyLoadingBar;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MSystemManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MProductDetailThreeActivity extends MBaseActivity implements View.OnClickListener,MHandlerInterface{
	private MyTitleBar mTitleBar;
	private MyLoadingBar loading;
	private MHandlerManager.MyHandler mHandler;
	/**
	 * Product id sent as the id request parameter; it stays empty unless getIntentData finds a
	 * non-null pid extra.
	 */
	private String pid = "";
	private TextView detail_one,detail_two;
	private TextView value1,value2;
	private TextView tv_name,date_1,date_2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because the findViewById calls there would
		// otherwise find no views.
		this.setContentView(R.layout.activity_financial_product_detail_three);
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		// initView has to run before getProductInfo, since the request starts the loading bar and
		// its callbacks write into the views bound there.
		initView();
		getProductInfo();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_LEFT_BACK_RIGH_BTN_PIC, "", "2130837511");
		// The right button is set up as a picture button and then hidden, so the share listener
		// below runs only if the button is made visible again.
		mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a plain-text ACTION_SEND with a subject and fixed text, then lets the
				// user pick the target app through a chooser titled with the activity title.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "示例平台 http://www.baidu.com");
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(sendIntent, getTitle()));
			}
		});
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		date_1 = (TextView) findViewById(R.id.date_1);
		date_2 = (TextView) findViewById(R.id.date_2);
		value1 = (TextView) findViewById(R.id.value1);
		value2 = (TextView) findViewById(R.id.value2);
		detail_one = (TextView) findViewById(R.id.detail_one);
		detail_two = (TextView) findViewById(R.id.detail_two);
				
		loading = (MyLoadingBar) findViewById(R.id.loading);
	}
	
	
	@Override
	protected void getIntentData() {
		// The extra is copied only when non-null, so pid keeps its current value when the extra is
		// absent.
		if(getIntent().getStringExtra("pid")!=null){
			pid = getIntent().getStringExtra("pid");
		}
	}
	
	@Override
	protected void setIntentData() {
	}
	
	private void getProductInfo() {
		// The bar is started before the request and dismissed in each failure callback and in the
		// JSON object success callback.
		loading.startProgress();
		String url = MConst.HTTPINTERFACE.URL_GET_PRODUCT_DETAIL;
		RequestParams params = new RequestParams();
		// The date parameter is the current moment formatted as year-month-day, using the device's
		// default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间   
		params.put("date", formatter.format(curDate));
		params.put("id", pid);
		params.put("version", MSystemManager.getVersion(this));
		MHttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loading.dismissProgress();
				Toast.makeText(MProductDetailThreeActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				loading.dismissProgress();
				Toast.makeText(MProductDetailThreeActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				loading.dismissProgress();
				Toast.makeText(MProductDetailThreeActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				super.onSuccess(statusCode, headers, response);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loading.dismissProgress();
				Log.v("AAA", "aa;"+response.toString());
				// Only a JSON object body reaches parseInfoData; a JSON array body goes straight
				// to the library's default handling.
				parseInfoData(response,"0");
				super.onSuccess(statusCode, headers, response);
			}
		});
	}	
	
	private void parseInfoData(JSONObject jsobj, String flag) {
		// optString gives an empty string for a missing key and the text "null" for a JSON null,
		// so each check skips absent, null and blank fields and leaves that view's layout text
		// untouched.
		if (jsobj.optString("PName")!=null && !jsobj.optString("PName").toString().trim().equals("null") && !jsobj.optString("PName").toString().trim().equals("")) {
			tv_name.setText(jsobj.optString("PName"));
			// The title shows only the text before the first hyphen: a PName of "Fund A-Plan 2"
			// sets the title to "Fund A", while tv_name keeps the full name.
			if(jsobj.optString("PName").contains("-")){
				mTitleBar.getTitleNameView().setText(jsobj.optString("PName").split("-")[0]);
			}else{
				mTitleBar.getTitleNameView().setText(jsobj.optString("PName"));
			}
		}
		if (jsobj.optString("ProfitBeginDate")!=null && !jsobj.optString("ProfitBeginDate").toString().trim().equals("null") && !jsobj.optString("ProfitBeginDate").toString().trim().equals("")) {
			date_1.setText(jsobj.optString("ProfitBeginDate"));
		}
		if (jsobj.optString("ProfitEndDate")!=null && !jsobj.optString("ProfitEndDate").toString().trim().equals("null") && !jsobj.optString("ProfitEndDate").toString().trim().equals("")) {
			date_2.setText(jsobj.optString("ProfitEndDate"));
		}
		// InvestAmount and IncreaseAmount are shown exactly as received, with no number
		// formatting.
		if (jsobj.optString("InvestAmount")!=null && !jsobj.optString("InvestAmount").toString().trim().equals("null") && !jsobj.optString("InvestAmount").toString().trim().equals("")) {
			value1.setText(jsobj.optString("InvestAmount"));
		}
		if (jsobj.optString("IncreaseAmount")!=null && !jsobj.optString("IncreaseAmount").toString().trim().equals("null") && !jsobj.optString("IncreaseAmount").toString().trim().equals("")) {
			value2.setText(jsobj.optString("IncreaseAmount"));
		}
		// ProfitDesc and InvestRegion fill the two free-text detail views.
		if (jsobj.optString("ProfitDesc")!=null && !jsobj.optString("ProfitDesc").toString().trim().equals("null") && !jsobj.optString("ProfitDesc").toString().trim().equals("")) {
			detail_one.setText(jsobj.optString("ProfitDesc"));
		}	
		if (jsobj.optString("InvestRegion")!=null && !jsobj.optString("InvestRegion").toString().trim().equals("null") && !jsobj.optString("InvestRegion").toString().trim().equals("")) {
			detail_two.setText(jsobj.optString("InvestRegion"));
		}
	}

	@Override
	public void onClick(View arg0) {
	}
	
	// 定义back动作，在GoBackBundle中定义一个back键
	public void setGoBack() {
		// Records this activity's class name under the key back2 in a new bundle pushed onto the
		// shared MGoBack instance.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is taken over; auto-repeats from a held key have a
		// non-zero repeat count and fall through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Returning true consumes the press, so the default back behaviour does not run and
			// navigation is left to MGoBack.
			MGoBack.getInstance().goBack(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * No message codes are handled here; the method satisfies MHandlerInterface.
	 */
	@Override
	public void obtainMsg(Message msg) {
	}
	
}
