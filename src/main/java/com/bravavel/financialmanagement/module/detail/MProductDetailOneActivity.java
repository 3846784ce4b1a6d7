/*
 * Shows one product's detail screen. On creation it sends two GET requests keyed by the product
 * id, one for descriptive info and one for a profit list, each carrying today's date and the app
 * version. A successful response is parsed into infoList or profitList; info fields also go
 * straight into the header text views. The parser then posts a message to the handler, whose
 * obtainMsg builds a fresh adapter for the matching list view. Both requests share one loading bar
 * through the loadingState counter, so it closes only after the second callback arrives. The
 * calculate button passes the displayed rate to MProductDetailCaculateActivity, and the back key
 * is routed through MGoBack.
 */
package com.bravavel.financialmanagement.module.detail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.adapter.MDetailInfoListAdapter;
import com.bravavel.financialmanagement.adapter.MDetailProductListInternetAdapter;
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
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MProductDetailOneActivity extends MBaseActivity implements View.OnClickListener ,MHandlerInterface {
	
	private Button caculateBtn;
	private TextView value1;
	private TextView value2;
	private TextView value3;
	private TextView value4;
	private TextView value5;
	private TextView tv_pid;
	private TextView tv_name;
	private TextView show1;
	/**
	 * Product id from the "pid" extra, sent as the "id" parameter of both requests; stays empty if
	 * the extra is absent.
	 */
	private String pid="";
	/**
	 * Product type from the "ptype" extra. The value "2" switches initView to the net-value layout
	 * and makes parseInfoData show YearProfite and Worth in place of Rate and PMF.
	 */
	private String type="";
	private MLinearListView lsDetail;
	private MLinearListView lsInfo;
	private MyTitleBar mTitleBar;
	private MDetailInfoListAdapter infoAdapter;
	private MDetailProductListInternetAdapter productAdapter;
	private MyLoadingBar loading;
	/**
	 * Counts finished request callbacks, moving between 0 and 1; both requests share it through
	 * isFinishLoading.
	 */
	private int loadingState = 0;
	/**
	 * Handler for this activity; messages sent to it come back through obtainMsg.
	 */
	private MHandlerManager.MyHandler mHandler;
	/**
	 * Message codes for obtainMsg: rebuild the profit list adapter or the info list adapter.
	 */
	private final static int REFRESH_PROFIT_LIST = 100;
    private final static int REFRESH_INFO_LIST = 101;
	
	
	
    /**
     * Labeled info lines appended by parseInfoData and shown in lsInfo.
     */
    private List<String> infoList = new ArrayList<String>();
    /**
     * One map per profit row with keys Value, Desc and Sort, filled by parseProductProfitData and
     * shown in lsDetail.
     */
    private List<HashMap<String, String>> profitList = new ArrayList<HashMap<String, String>>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_product_detail);
		// The handler is taken before the requests start, so success callbacks have somewhere to
		// post refresh messages.
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		getIntent();
		// Views are bound before the requests because the callbacks write into them and dismiss
		// the loading bar.
		initView();
		// Only the info request starts the loading bar; the profit request uses the same bar and
		// counter.
		getProductInfo();
		getProductProfitList();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_LEFT_BACK_RIGH_BTN_PIC, "基金", "2130837511");
		// The right button is hidden but still gets the share listener below, so making it visible
		// again enables sharing.
		mTitleBar.getRightButton().setVisibility(View.INVISIBLE);

		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Builds a plain-text ACTION_SEND intent with a fixed subject and text, and lets
				// the user pick the target app through a chooser titled with the activity title.
				Intent it = new Intent(
						Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
				it.putExtra(android.content.Intent.EXTRA_TEXT,
						"你好 http://www.baidu.com");
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(it, getTitle()));
			}
		});
		lsInfo = (MLinearListView) findViewById(R.id.ls_info);
		lsDetail = (MLinearListView) findViewById(R.id.ls_product);
		tv_pid = (TextView) findViewById(R.id.tv_pid);
		tv_name = (TextView) findViewById(R.id.tv_name);
		caculateBtn = (Button) findViewById(R.id.caculate_btn);
		caculateBtn.setOnClickListener(this);
		value1 = (TextView) findViewById(R.id.value1);
		value2 = (TextView) findViewById(R.id.value2);
		value3 = (TextView) findViewById(R.id.value3);
		value4 = (TextView) findViewById(R.id.value4);
		value5 = (TextView) findViewById(R.id.value5);
		show1=(TextView) findViewById(R.id.show1);
		loading = (MyLoadingBar) findViewById(R.id.loading);
		// This branch only takes effect if type is already set here. With "2" the show1 label
		// changes, and the date field value4 and the calculate button are hidden.
		if(type.equals("2")){
			show1.setText("最新净值(元)");
			value4.setVisibility(View.GONE);
			caculateBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getIntentData() {
		// Each extra is copied only when present, so a missing extra keeps the empty-string
		// default and the later equals calls never see null.
		if (getIntent().getStringExtra("pid") != null) {
			pid = getIntent().getStringExtra("pid");
		}
		if (getIntent().getStringExtra("ptype") != null) {
			type = getIntent().getStringExtra("ptype");
		}
	}

	@Override
	protected void setIntentData() {
		
	}

	private void getProductInfo() {
		loading.startProgress();
		String urlString = MConst.HTTPINTERFACE.URL_GET_PRODUCT_DETAIL;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Today's date in yyyy-MM-dd form, taken from the device clock.
		params.put("date", df.format(new Date()));
		params.put("id", pid);
        params.put("version", MSystemManager.getVersion(this));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// Every callback, failure or success, calls isFinishLoading once, so each request
				// advances the shared counter by one step.
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			// An array body for the info request is only logged and counted; nothing is parsed and
			// no refresh message is sent.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.v("AAA", "aa;" + response.toString());
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				// Parsing fills infoList and sets header texts directly; the message then makes
				// obtainMsg attach a new adapter over infoList.
				parseInfoData(response,type);
				mHandler.sendEmptyMessage(REFRESH_INFO_LIST);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	private void parseInfoData(JSONObject response,String type) {
		
		// optString returns an empty string for a missing key and the text "null" for a JSON null.
		// Each block below writes its field only when the trimmed text is neither, e.g. PCode
		// "000001" makes tv_pid show "(000001)".
		if (response.optString("PCode") != null
				&& !response.optString("PCode").toString().trim()
						.equals("null")
                && !response.optString("PCode").toString().trim()
                .equals("")) {
            tv_pid.setText("("+response.optString("PCode")+")");
        }
        if (response.optString("FundName") != null
                && !response.optString("FundName").toString().trim()
                .equals("null")
                && !response.optString("FundName").toString().trim()
                .equals("")) {
            // infoList lines are appended in a fixed order: name, company, principal, charge type,
            // risk level, creation date. A skipped field simply leaves no line.
            infoList.add("基金名称:" + response.optString("FundName"));
        }
        if (response.optString("FundCompany") != null
                && !response.optString("FundCompany").toString().trim()
                .equals("null") && !response.optString("FundCompany").toString().trim()
                .equals("")) {
            infoList.add("基金公司:"+response.optString("FundCompany"));
        }
        if (response.optString("Principal") != null
                && !response.optString("Principal").toString().trim()
                .equals("null")
                && !response.optString("Principal").toString().trim()
                .equals("")) {
            infoList.add("基金委托人名称:"+response.optString("Principal"));
        }
        if (response.optString("ChargeType") != null
                && !response.optString("ChargeType").toString().trim()
                .equals("null")
                && !response.optString("ChargeType").toString().trim()
                .equals("")) {
            infoList.add("收费方式:"+response.optString("ChargeType"));    
        }
        if (response.optString("RiskLevel") != null
                && !response.optString("RiskLevel").toString().trim()
                .equals("null")
                && !response.optString("RiskLevel").toString().trim()
                .equals("")) {
            infoList.add("风险等级:"+response.optString("RiskLevel"));
        }
        if (response.optString("CreateDate") != null
                && !response.optString("CreateDate").toString().trim()
                .equals("null")
                && !response.optString("CreateDate").toString().trim()
                .equals("")) {
            infoList.add("成立时间:"+response.optString("CreateDate"));
        }
        if (response.optString("PName") != null
                && !response.optString("PName").toString().trim()
                .equals("null")
                && !response.optString("PName").toString().trim()
                .equals("")) {
            // The product name fills both the header text and the title bar, replacing the initial
            // title.
            tv_name.setText(response.optString("PName"));
            mTitleBar.getTitleNameView().setText(response.optString("PName"));
        }
        if (response.optString("FundType") != null
                && !response.optString("FundType").toString().trim()
                .equals("null")
                && !response.optString("FundType").toString().trim()
                .equals("")) {
            // value1 to value3 receive the FundType, Rate and PMF strings exactly as sent.
            value1.setText(response.optString("FundType"));
        }
        if (response.optString("Rate") != null
                && !response.optString("Rate").toString().trim()
                .equals("null")
                && !response.optString("Rate").toString().trim()
                .equals("")) {
            value2.setText(response.optString("Rate"));
        }
        if (response.optString("PMF") != null
                && !response.optString("PMF").toString().trim()
                .equals("null")
                && !response.optString("PMF").toString().trim()
                .equals("")) {
            value3.setText(response.optString("PMF"));
        }
        if (response.optString("Date") != null
                && !response.optString("Date").toString().trim()
                .equals("null")
                && !response.optString("Date").toString().trim()
                .equals("")) {
            // The same Date string fills value4 and, wrapped with an update label, value5; value4
            // is hidden for type "2" but value5 is not.
            value4.setText(response.optString("Date"));
            value5.setText("(更新："+response.optString("Date")+")");
        }
        Log.v("AAA","type::"+type);
        // These checks run after the general fields. For type "2", a present YearProfite replaces
        // Rate in value2 and Worth replaces PMF in value3; when absent, the earlier values stay.
        if(type.equals("2")){
            if (response.optString("YearProfite") != null
                    && !response.optString("YearProfite").toString().trim()
                    .equals("null")
                    && !response.optString("YearProfite").toString().trim()
                    .equals("")) {
                value2.setText(response.optString("YearProfite"));
            }
            if (response.optString("Worth") != null
                    && !response.optString("Worth").toString().trim()
                    .equals("null")
                    && !response.optString("Worth").toString().trim()
                    .equals("")) {
                value3.setText(response.optString("Worth"));
            }
        }
	}

	private void getProductProfitList() {
		String urlString = MConst.HTTPINTERFACE.URL_GET_PRODUCT_PROFIT_LIST;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("date", df.format(new Date()));
		params.put("id", pid);
        params.put("version", MSystemManager.getVersion(this));
		// Failure handling matches the info request, but this request never starts the loading bar
		// itself.
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			// Only an array body is parsed here; an object body is just logged and counted.
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "cc;" + response.toString());
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				// The refresh message is sent even when parsing stopped early, so obtainMsg shows
				// whatever rows were collected.
				parseProductProfitData(response, "0");
				mHandler.sendEmptyMessage(REFRESH_PROFIT_LIST);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.v("AAA", "dd;" + response.toString());
				if(isFinishLoading()){
					loading.dismissProgress();
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * Reads each array element as an object and copies its Value, Desc and Sort strings into a new
	 * map appended to profitList.
	 */
	private void parseProductProfitData(JSONArray response, String string) {
		try {
			for(int i=0;i<response.length();i++){
				HashMap<String, String> tmp = new HashMap<String, String>();
				// getString throws JSONException when a key is missing, and the catch ends the
				// whole loop but keeps rows already added. For example, if element 2 of 5 lacks
				// Sort, rows 0 and 1 stay and a network-error toast appears.
				tmp.put("Value", response.optJSONObject(i).getString("Value"));
				tmp.put("Desc", response.optJSONObject(i).getString("Desc"));
				tmp.put("Sort", response.optJSONObject(i).getString("Sort"));
				profitList.add(tmp);
			}
		} catch (JSONException e) {
	        Toast.makeText(MProductDetailOneActivity.this, "网络异常，请稍后重试",
	                Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

    /**
     * Time of the last accepted click. It is static, so all instances of this activity share it.
     */
    private static long lastClickTime;
    
    /**
     * Returns true when the last accepted click was under 800 ms ago, and rejected clicks do not
     * update the time. For clicks at 1000, 1500 and 1900 ms, the second is rejected (500 ms) and
     * the third accepted (900 ms after 1000). A zero or negative gap counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 800) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.caculate_btn:
			if (isFastDoubleClick()) 
		    {
		        return ;
		    }
			Intent it = new Intent(MProductDetailOneActivity.this,MProductDetailCaculateActivity.class);
            // The displayed rate is sent as "profit" with everything from the first percent sign
            // on dropped, e.g. "4.25%" becomes "4.25". Text without a percent sign passes through
            // unchanged, including a value never set by a response.
            if(value2.getText().toString().contains("%")){
                String[] sums = value2.getText().toString().split("%");
                it.putExtra("profit", sums[0]);
            }else{
                it.putExtra("profit", value2.getText().toString());
            }
			startActivity(it);
			break;
		
		default:
			break;
		}
	}

	/**
	 * Pushes a bundle that names this class under "back2" onto the MGoBack stack.
	 */
	public void setGoBack() {
		Bundle bundle = new Bundle();
		bundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(bundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press is consumed and handed to MGoBack.goBack; repeats from holding the
		// key fall through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			MGoBack.getInstance().goBack(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void obtainMsg(Message msg) {
		// Each refresh builds a new adapter over the shared list, so the view shows the list's
		// full contents at that moment.
		switch (msg.what) {
		case REFRESH_PROFIT_LIST:
			productAdapter = new MDetailProductListInternetAdapter(MProductDetailOneActivity.this, profitList);
			lsDetail.setAdapter(productAdapter);
			break;
		case REFRESH_INFO_LIST:
            infoAdapter = new MDetailInfoListAdapter(MProductDetailOneActivity.this, infoList);
            lsInfo.setAdapter(infoAdapter);
			break;
		default:
			break;
		}
	}

	// Returns true on every second call, i.e. once both requests have finished.
	private boolean isFinishLoading() {
		// Example: if the profit list answers first, loadingState goes from 0 to 1 and the call
		// returns false. The info answer then finds 1, resets it to 0 and returns true, which
		// dismisses the bar. The reset lets a later pair of callbacks count again.
		boolean result;
		if (loadingState == 1) {
			loadingState = 0;
			result = true;
		} else {
			loadingState++;
			result = false;
		}
		return result;
	}

}
