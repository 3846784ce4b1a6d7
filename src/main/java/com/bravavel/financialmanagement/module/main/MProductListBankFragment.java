/*
 * Shows bank products in a pull-to-refresh list and loads them from URL_GET_ALL_PRODUCT_RATE_LIST,
 * ten per page. A pull from the top calls getRefreshDataRequest and a pull from the bottom calls
 * getMoreDataRequest; their HTTP callbacks hand JSON arrays to parseData, which replaces or
 * extends productList and advances pageindex, and then post FINISH_REFRESH or STOP_REFRESH to
 * mHandler. obtainMsg acts on those codes: it gives productList to the adapter, clears
 * isRefreshing, closes the indicator and, when moreLoadSwitch is on, picks the pull mode from
 * wantLodingMore. Tapping a row opens MProductDetailThreeActivity with that product's pid.
 */
package com.bravavel.financialmanagement.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.adapter.MProductTwoListAdapter;
import com.bravavel.financialmanagement.entity.MProduct;
import com.bravavel.financialmanagement.module.detail.MProductDetailThreeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravavel.financialmanagement.util.MConst;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金融产品列表---TAB一级item银行下界面
 */
public class MProductListBankFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,MHandlerInterface {

    private static final String KEY_CONTENT = MProductListFundFragment.class.getName();

    /**
     * Saved in onSaveInstanceState and read back in onCreate under KEY_CONTENT.
     */
    private String mContent = "";

    //上拉加载更多
	private boolean moreLoadSwitch = false;
	//每页显示的条数
    private final int pageSize = 10;

    private MProductTwoListAdapter mAdapter;

    /**
     * Holds the rows on screen. parseData replaces it on refresh and appends to it on load-more,
     * and obtainMsg passes the current reference to the adapter, so the adapter sees a replaced
     * list only after that message.
     */
    private List<MProduct> productList = new ArrayList<MProduct>();

    private LinearLayout ll;

    private PullToRefreshListView mExpandList;

    private MHandlerManager.MyHandler mHandler;
    /**
     * True while a pull-started request is pending; onRefresh uses it to refuse a second request,
     * and each of the three message cases resets it.
     */
    private boolean isRefreshing;
    private static final int FINISH_REFRESH = 100;
    private static final int FINISH_LOAD_MORE = 101;
    private static final int STOP_REFRESH = 102;

    /**
     * Product category sent with each request; getIntent overwrites it from the "type" argument
     * when arguments exist.
     */
    private String type = "3";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragement_financial_product_list_2, container, false);
        initView();
        return view;
    }

    /**
     * Cleared after the first initView, so when onCreateView runs again for the same fragment
     * instance, the rebuilt view reuses productList with no placeholder row and no new automatic
     * fetch.
     */
    private boolean isInitView = true;
    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
        // The handler is fetched before any request can run, since every HTTP callback posts to
        // it.
        mHandler = MHandlerManager.getHandlerManager().getHandler(this);
        getIntent();
    }

    private void getIntent()
    {
    	Bundle args = getArguments();
    	if (args != null) {
    		// Arguments are read in onCreate, before onCreateView, so the first request already
    		// uses the passed type.
    		type = args.getString("type");
    	}
    }

    private void initView() {
    	ll = (LinearLayout) view.findViewById(R.id.ll);
    	mExpandList = (PullToRefreshListView) view.findViewById(R.id.product_expand_list);
    	// 去掉listview的分割线
    	mExpandList.getRefreshableView().setDivider(null);
		//不显示点击背景
    	mExpandList.getRefreshableView().setSelector(android.R.color.transparent);
		mExpandList.setOnRefreshListener(this);
		// With moreLoadSwitch false the list refreshes only from the top; BOTH also allows the
		// bottom pull that leads to getMoreDataRequest.
		if(moreLoadSwitch){
			mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
		}
		else{
			mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		
		// On the first build one empty MProduct stands in as a row until the first refresh
		// replaces productList.
		if (isInitView) {
			MProduct p = new MProduct();
			productList.add(p);
		}
		ListView actualListView = mExpandList.getRefreshableView();
		mAdapter = new MProductTwoListAdapter(getActivity(), productList, actualListView, "3");
		actualListView.setAdapter(mAdapter);
		mAdapter.onMyListItemClick(new MProductTwoListAdapter.OnMyListItemClickIn() {
			@Override
			public void onMyListItemClick(int position) {
				goDetail(position);
			}
		});
		// 取第一次数据
		if(isInitView){
			// The first page is fetched directly here while the indicator shows, instead of
			// waiting for the user to pull.
			mExpandList.onRefreshComplete();
			mExpandList.setRefreshing(true);
	        getRefreshDataRequest();
	        isInitView = false;
		}
    }


  //下拉刷新
  	@Override
  	public void onRefresh(PullToRefreshBase<ListView> refreshView) {

  		// A pull during a pending request only closes the indicator, and no second request is
  		// sent.
  		if (!isRefreshing){
  			isRefreshing = true;
  			// 在这里请求网络数据
  			if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
  				// 刷新时显示
  	    		String label = DateUtils.formatDateTime(
  						getActivity().getApplicationContext(),
  						System.currentTimeMillis(),
  						DateUtils.FORMAT_SHOW_TIME
  								| DateUtils.FORMAT_SHOW_DATE
  								| DateUtils.FORMAT_ABBREV_ALL);

  				// Update the LastUpdatedLabel
  				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
  				getRefreshDataRequest();
  			}
  			// 上拉 --mode为Mode..BOTH时会有这个事件
  			else if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
  				getMoreDataRequest();
  			}
  		} 
  		else
  			mExpandList.onRefreshComplete();
  	}
 
    
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }

	@Override
	public void obtainMsg(Message msg) 
	{
		// FINISH_REFRESH and FINISH_LOAD_MORE run the same steps, so getMoreDataRequest posting
		// FINISH_REFRESH still shows the appended rows.
		switch (msg.what) 
		{
		//刷新
		case FINISH_REFRESH:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
    			mExpandList.onRefreshComplete();	

    			//判断是否支持上拉下拉还是只有 只支持下拉
	    		if(moreLoadSwitch){
	    			// Bottom pulling is offered only when the measured rows fill ll; a shorter
	    			// list keeps top-only pulling.
	    			if(wantLodingMore()){
	    				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
	    			}
	    			else{
	    				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    			}
	    		}

			break;
		// Sent on any failure or an answer that is no list: stops the indicator and keeps the list
		// as it was.
		case STOP_REFRESH:
    			isRefreshing = false;
    			mExpandList.onRefreshComplete();	
    			//判断是否支持上拉下拉还是只有 只支持下拉
	    		if(moreLoadSwitch){
	    			if(wantLodingMore()){
	    				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
	    			}
	    			else{
	    				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    			}
	    		}
			break;
		case FINISH_LOAD_MORE:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
    			mExpandList.onRefreshComplete();
    			//判断是否支持上拉下拉
	    		if(moreLoadSwitch){	
	    			if(wantLodingMore()){
	    				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
	    			}
	    			else{
	    				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	    			}
	    		}
			break;
		default:
			break;
		}
	}
	//下拉刷新数据
	private void getRefreshDataRequest(){
		// Each refresh starts over at page 0; parseData then advances pageindex to 1, which is the
		// index the next load-more sends.
		pageindex = 0 ;
	    String urlString =MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
	    RequestParams params = new RequestParams();
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
	    // Today's local date, formatted as yyyy-MM-dd.
	    params.put("date", df.format(new Date()));
	    params.put("type", this.type);
	    params.put("pageSize", pageSize);
	    params.put("pageIndex",pageindex);
	    params.put("version", MSystemManager.getVersion(getActivity()));
	    // Each failure overload posts STOP_REFRESH, so the indicator closes whatever form the
	    // error body takes. Only an array body is parsed; an object body is logged and posts
	    // STOP_REFRESH too.
	    MHttpUtil.get(urlString,params, new JsonHttpResponseHandler(){
	        @Override
	        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
	            if (getActivity() != null) Toast.makeText(getActivity(),"网络异常，请稍后重试",Toast.LENGTH_LONG).show();
	            mHandler.sendEmptyMessage(STOP_REFRESH);
	            super.onFailure(statusCode, headers, responseString, throwable);
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
	            if (getActivity() != null) Toast.makeText(getActivity(),"网络异常，请稍后重试",Toast.LENGTH_LONG).show();
	            mHandler.sendEmptyMessage(STOP_REFRESH);
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
	            if (getActivity() != null) Toast.makeText(getActivity(),"网络异常，请稍后重试",Toast.LENGTH_LONG).show();
	            mHandler.sendEmptyMessage(STOP_REFRESH);
	            super.onFailure(statusCode, headers, throwable, errorResponse);
	        }

	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
	            Log.v("AAA","bb;"+response.toString());
	            parseData(response,0);
		    	// parseData runs before the message is posted, so obtainMsg already sees the new
		    	// productList.
		    	mHandler.sendEmptyMessage(FINISH_REFRESH);
	            super.onSuccess(statusCode, headers, response);
	        }


	        @Override
	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
	            Log.v("AAA", "aa:" + response.toString());

	            mHandler.sendEmptyMessage(STOP_REFRESH);
	            super.onSuccess(statusCode, headers, response);
	        }
	    });
	}
	//加载更多
	private void getMoreDataRequest() {
		// Same request as a refresh except that pageindex is sent as it stands, for example 1
		// after the first refresh and 2 after one load-more.
		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		params.put("date", df.format(new Date()));
		params.put("type", this.type);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG)
						.show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG)
						.show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG)
						.show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				// Mode 1 makes parseData append rather than replace.
				parseData(response,1);
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.v("AAA", "aa:" + response.toString());

				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	private int pageindex = 0;

	// 刷新或者更多数据
	private void parseData(JSONArray response,int mode) {
		try {
			List<MProduct> tmpList = new ArrayList<MProduct>();
			for (int i = 0; i < response.length(); i++) {
				MProduct p = new MProduct();
				p.setId(response.getJSONObject(i).optString("Id"));
				p.setpName(response.getJSONObject(i).optString("PName"));
				p.setChannelName(response.getJSONObject(i).optString("ChannelName"));
				p.setpId(response.getJSONObject(i).optString("Pid"));
				p.setDate(response.getJSONObject(i).optString("ProfitEndDate"));
				p.setExpectedProfitRate(response.getJSONObject(i).optString("ExpectedProfitRate"));
				p.setFlag(response.getJSONObject(i).optBoolean("Flag"));
				p.setInvestCycle(response.getJSONObject(i).optString("InvestCycle"));
				p.setLowestAmount(response.getJSONObject(i).optString("LowestAmount"));
				p.setLogoURL(response.getJSONObject(i).optString("Logo"));
				tmpList.add(p);
			}
			if (mode == 0) {
				productList = tmpList;
				pageindex++;
			} else {
				productList.addAll(tmpList);
				pageindex++;
			}

		} catch (JSONException e) {
			Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	// 是否要加载更多数据   LIST的总高度不小于LL的高度时，需要加载
		private boolean wantLodingMore() {
			boolean bResult = false;
			int totalHeight = 0;
			int len = mAdapter.getCount();
			for (int i = 0; i < len; i++) {
				View listItem = mAdapter.getView(i, null, mExpandList);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			if (ll.getMeasuredHeight() <= totalHeight) {
				bResult = true;
			}
			return bResult;
		}


	private void goDetail(int position){
	        Intent intent = new Intent(getActivity(), MProductDetailThreeActivity.class);
	        // position indexes productList directly, so it has to follow the adapter's row order;
	        // the extra carries that product's pid to the detail screen.
	        intent.putExtra("pid", productList.get(position).getpId());
	        startActivity(intent);

	        ((MMainActivity) getActivity()).setGoBack();
	        getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	 }
}
