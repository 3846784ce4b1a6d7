/*
 * Shows detail for a fund-style product. On creation it binds the title bar, three text views and
 * a linear list, then requests product detail for pid with today's date and the app version. On a
 * JSON object reply, parseInfoData puts the platform name in the title, fills the name and two
 * value views, and appends labelled lines to infoList. A REFRESH_INFO_LIST message is then sent,
 * and obtainMsg wraps infoList in an MDetailInfoListAdapter and sets it on the list. Failures hide
 * the loading bar and show a network-error toast, and the back key defers to MGoBack.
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
import com.bravavel.financialmanagement.adapter.MDetailInfoListAdapter;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyLoadingBar;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.ui.linearlistview.MLinearListView;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MSystemManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MProductDetailTwoActivity extends MBaseActivity implements View.OnClickListener,MHandlerInterface{
	private MyTitleBar mTitleBar;
	private MyLoadingBar loading;
	private MHandlerManager.MyHandler mHandler;
	/**
	 * Message code that obtainMsg answers by building the info list adapter.
	 */
	private final static int REFRESH_INFO_LIST = 101;
	private MDetailInfoListAdapter infoAdapter;
	private MLinearListView lsInfo;
	private String pid = "";
	private TextView tv_value1,tv_value2,tv_name;
	/**
	 * Lines built by parseInfoData for the list; they are only appended here, so entries keep the
	 * order in which they were added.
	 */
	private List<String> infoList = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because its findViewById calls need the inflated
		// views.
		this.setContentView(R.layout.activity_financial_product_detail_two);
		// The handler must exist before getProductInfo runs, since the success callback sends
		// REFRESH_INFO_LIST through it.
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		initView();
		getProductInfo();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_LEFT_BACK_RIGH_BTN_PIC, "", "2130837511");
		// The share button is hidden right after setup, so its listener runs only if the button is
		// made visible again.
		mTitleBar.getRightButton().setVisibility(View.INVISIBLE);
		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Builds a plain-text ACTION_SEND with a subject and fixed text, shown through a
				// chooser titled with the activity title.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "你好 http://www.baidu.com");
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(sendIntent, getTitle()));
			}
		});
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_value1 = (TextView) findViewById(R.id.tv_value1);
		tv_value2 = (TextView) findViewById(R.id.tv_value2);
		lsInfo = (MLinearListView)findViewById(R.id.ls_info);
		loading = (MyLoadingBar) findViewById(R.id.loading);
	}

	@Override
	protected void getIntentData() {
		// pid is replaced only by a non-null extra; otherwise it keeps its current value.
		if(getIntent().getStringExtra("pid")!=null){
			pid = getIntent().getStringExtra("pid");
		}
	}
	
	@Override
	protected void setIntentData() {
	}
	
	private void getProductInfo() {
		// The bar is shown before the request and dismissed in each failure callback and in the
		// JSON object success callback.
		loading.startProgress();
		String url = MConst.HTTPINTERFACE.URL_GET_PRODUCT_DETAIL;
		RequestParams params = new RequestParams();
		// The date parameter is the current moment as year-month-day, in the device's default time
		// zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		Date curDate =  new Date(System.currentTimeMillis());//获取当前时间   
		params.put("date", formatter.format(curDate));
		params.put("id", pid);
		Log.v("AAA","id="+pid);
		params.put("version", MSystemManager.getVersion(this));
		MHttpUtil.get(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loading.dismissProgress();
				// This overload receives a body that was not parsed as JSON; it logs the raw text
				// and the throwable's message before the toast.
				Log.v("AAA", "错误：：："+responseString+"*"+throwable.getMessage());
				Toast.makeText(MProductDetailTwoActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				loading.dismissProgress();
				Log.v("AAA", String.valueOf(errorResponse));
				Toast.makeText(MProductDetailTwoActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				loading.dismissProgress();
				Log.v("AAA", String.valueOf(errorResponse));
				Toast.makeText(MProductDetailTwoActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {	
				loading.dismissProgress();
				Log.v("AAA", "aa;"+response.toString());
				// parseInfoData runs before the message is sent, so infoList is already filled
				// when obtainMsg builds the adapter; sending the message queues the adapter step
				// rather than running it inside this callback.
				parseInfoData(response,"0");
				mHandler.sendEmptyMessage(REFRESH_INFO_LIST);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}	
	
	private void parseInfoData(JSONObject jsobj, String flag) {
		// optString returns an empty string for a missing key and the text "null" for a JSON null,
		// so each check skips absent, null and blank fields. InvestPlatform is used for the title
		// here and also becomes a list line below.
		if (jsobj.optString("InvestPlatform")!=null && !jsobj.optString("InvestPlatform").toString().trim().equals("null") && !jsobj.optString("InvestPlatform").toString().trim().equals("")) {
			mTitleBar.getTitleNameView().setText(jsobj.optString("InvestPlatform"));
		}
		if (jsobj.optString("PName")!=null && !jsobj.optString("PName").toString().trim().equals("null") && !jsobj.optString("PName").toString().trim().equals("")) {
			tv_name.setText(jsobj.optString("PName"));
		}
		// ExpectProfite and InvestCycle fill the two headline values exactly as received, with no
		// number formatting.
		if (jsobj.optString("ExpectProfite")!=null && !jsobj.optString("ExpectProfite").toString().trim().equals("null") && !jsobj.optString("ExpectProfite").toString().trim().equals("")) {
			tv_value1.setText(jsobj.optString("ExpectProfite"));
		}
		if (jsobj.optString("InvestCycle")!=null && !jsobj.optString("InvestCycle").toString().trim().equals("null") && !jsobj.optString("InvestCycle").toString().trim().equals("")) {
			tv_value2.setText(jsobj.optString("InvestCycle"));
		}
		if (jsobj.optString("InvestCycle")!=null && !jsobj.optString("InvestCycle").toString().trim().equals("null") && !jsobj.optString("InvestCycle").toString().trim().equals("")) {
			tv_value2.setText(jsobj.optString("InvestCycle"));
		}
		
		
		// Each present field adds one "label:value" line with a Chinese label; for example, a
		// FundName of "Alpha" adds "基金名称:Alpha" (fund name). Up to ten lines are added in this
		// fixed order, and absent fields leave no gap.
		if (jsobj.optString("FundName")!=null && !jsobj.optString("FundName").toString().trim().equals("null") && !jsobj.optString("FundName").toString().trim().equals("")) {
			infoList.add("基金名称:"+ jsobj.optString("FundName"));
		}
		if (jsobj.optString("FundCompany")!=null && !jsobj.optString("FundCompany").toString().trim().equals("null") && !jsobj.optString("FundCompany").toString().trim().equals("")) {
			infoList.add("基金公司:"+ jsobj.optString("FundCompany"));
		}
		if (jsobj.optString("Principal")!=null && !jsobj.optString("Principal").toString().trim().equals("null") && !jsobj.optString("Principal").toString().trim().equals("")) {
			infoList.add("基金委托人名称:"+ jsobj.optString("Principal"));
		}
		if (jsobj.optString("ChargeType")!=null && !jsobj.optString("ChargeType").toString().trim().equals("null") && !jsobj.optString("ChargeType").toString().trim().equals("")) {
			infoList.add("收费方式:"+ jsobj.optString("ChargeType"));
		}
		// The label here reads "risk level"; the value is shown unchanged.
		if (jsobj.optString("RiskLevel")!=null && !jsobj.optString("RiskLevel").toString().trim().equals("null") && !jsobj.optString("RiskLevel").toString().trim().equals("")) {
			infoList.add("风险等级:"+ jsobj.optString("RiskLevel"));
		}		
		if (jsobj.optString("CreateDate")!=null && !jsobj.optString("CreateDate").toString().trim().equals("null") && !jsobj.optString("CreateDate").toString().trim().equals("")) {
			infoList.add("成立时间:"+ jsobj.optString("CreateDate"));
		}
		if (jsobj.optString("InvestPlatform")!=null && !jsobj.optString("InvestPlatform").toString().trim().equals("null") && !jsobj.optString("InvestPlatform").toString().trim().equals("")) {
			infoList.add("投资平台:"+ jsobj.optString("InvestPlatform"));
		}
		if (jsobj.optString("InvestPlatformDesc")!=null && !jsobj.optString("InvestPlatformDesc").toString().trim().equals("null") && !jsobj.optString("InvestPlatformDesc").toString().trim().equals("")) {
			infoList.add("产品特点:"+ jsobj.optString("InvestPlatformDesc"));
		}
		if (jsobj.optString("InvestRegion")!=null && !jsobj.optString("InvestRegion").toString().trim().equals("null") && !jsobj.optString("InvestRegion").toString().trim().equals("")) {
			infoList.add("投资领域:"+ jsobj.optString("InvestRegion"));
		}
		// The last line, labelled as the minimum starting investment, shows InvestAmount as
		// received.
		if (jsobj.optString("InvestAmount")!=null && !jsobj.optString("InvestAmount").toString().trim().equals("null") && !jsobj.optString("InvestAmount").toString().trim().equals("")) {
			infoList.add("起投金额:"+ jsobj.optString("InvestAmount"));
		}
	}

	@Override
	public void onClick(View arg0) {
		// The switch has only a default branch, so every click that reaches this method is
		// ignored.
		switch (arg0.getId()) {
		default:
			break;
		}
	}
	
	// 定义back动作，在GoBackBundle中定义一个back键
	public void setGoBack() {
		// Stores this activity's class name under back2 in a new bundle pushed onto the shared
		// MGoBack instance.
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled here; held-key repeats have a non-zero repeat
		// count and go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Returning true consumes the press, leaving navigation to MGoBack instead of the
			// default back behaviour.
			MGoBack.getInstance().goBack(this);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	public void obtainMsg(Message msg) {
		// REFRESH_INFO_LIST replaces any earlier adapter with a new one over the same infoList, so
		// the list shows every line added so far; other codes are ignored.
		switch (msg.what) {
		case REFRESH_INFO_LIST:
			infoAdapter = new MDetailInfoListAdapter(MProductDetailTwoActivity.this, infoList);
			lsInfo.setAdapter(infoAdapter);
			break;
		default:
			break;
		}
	}
	
}
