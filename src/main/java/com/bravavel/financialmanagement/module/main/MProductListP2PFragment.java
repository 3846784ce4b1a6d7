/*
 * Shows a pull-to-refresh list of products of one type, fetched a page at a time from the server
 * and opening a detail screen when an item is tapped. onCreate reads the type and gets a handler,
 * then onCreateView builds the list and starts the first refresh. Requests from
 * getRefreshDataRequest and getMoreDataRequest run parseData, which fills productList, and then
 * post a message code to mHandler. obtainMsg handles those codes on the handler side: it rebinds
 * the adapter, clears isRefreshing and closes the spinner. The isRefreshing flag and pageindex are
 * shared across these steps, so only one request is let through at a time.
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
import com.bravavel.financialmanagement.module.detail.MProductDetailTwoActivity;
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

public class MProductListP2PFragment extends Fragment
		implements PullToRefreshBase.OnRefreshListener<ListView>, MHandlerInterface{
	private static final String KEY_CONTENT = MProductListP2PFragment.class.getName();
	/**
	 * Message codes 100, 101 and 102, told apart in obtainMsg's switch.
	 */
	private static final int FINISH_REFRESH = 100;
	private static final int FINISH_LOAD_MORE = FINISH_REFRESH + 1;
	private static final int STOP_REFRESH = FINISH_REFRESH + 2;
	
	private PullToRefreshListView mExpandList;
	private MProductTwoListAdapter mAdapter;
	private String mContent = "";
	/**
	 * When true, the list may also be pulled from the end to load another page; obtainMsg and
	 * initView pick the mode from it.
	 */
	private boolean moreLoadSwitch = false;
	private MHandlerManager.MyHandler mHandler;
	private LinearLayout ll;
	private List<MProduct> productList = new ArrayList<MProduct>();
	private final int pageSize = 10;
	private View view;
	private String type = "1";
	/**
	 * Set by onRefresh and cleared in obtainMsg, so a second pull while a request is in flight
	 * only closes its indicator.
	 */
	private boolean isRefreshing;
	/**
	 * Cleared after the first initView, so a recreated view reuses productList instead of adding
	 * another placeholder and refreshing again.
	 */
	private boolean isInitView = true;
	/**
	 * Zero-based page to ask for next; reset to 0 on refresh and raised by each successful parse.
	 */
	private int pageindex = 0;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		view = inflater.inflate(R.layout.fragement_financial_product_list_2, container, false);
		initView();
		return view;
	}
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		getIntent();
    }
    
    /**
     * Takes the "type" argument if arguments exist; a bundle without that key sets type to null.
     */
    private void getIntent() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			type = bundle.getString("type");
		}
	}
	
	/**
	 * 初始化控件
	 */
	private void initView(){
		ll = (LinearLayout) view.findViewById(R.id.ll);
		mExpandList = (PullToRefreshListView) view.findViewById(R.id.product_expand_list);
		// Removes the divider and the highlight colour on press.
		mExpandList.getRefreshableView().setDivider(null);
		mExpandList.getRefreshableView().setSelector(android.R.color.transparent);
		mExpandList.setOnRefreshListener(this);
		if (moreLoadSwitch) {
			mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
		}else{
			mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// These labels go on the end (footer) indicator, the one used for loading more.
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		// An empty MProduct gives the list one row until the first refresh; parseData with mode 0
		// replaces the whole list, which drops it.
		if (isInitView) {
			MProduct p = new MProduct();
			productList.add(p);
		}
		ListView actualListView = mExpandList.getRefreshableView();
		// The adapter holds this list object, so a replaced productList reaches it only through
		// setList in obtainMsg.
		mAdapter = new MProductTwoListAdapter(getActivity(), productList, actualListView, "1");
		actualListView.setAdapter(mAdapter);
		mAdapter.onMyListItemClick(new MProductTwoListAdapter.OnMyListItemClickIn() {
			
			@Override
			public void onMyListItemClick(int position) {
				goDetail(position);
			}
		});
		if (isInitView) {
			// Resets any pending indicator state, then shows the spinner before the first request
			// goes out.
			mExpandList.onRefreshComplete();
			mExpandList.setRefreshing(true);
			getRefreshDataRequest();
			isInitView = false;
		}
	}
	
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (!isRefreshing) {
			isRefreshing = true;
			// The current mode tells which end was pulled: the start reloads page 0 and stamps the
			// last-updated label, the end asks for the next page.
			if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getRefreshDataRequest();
			} else if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				getMoreDataRequest();
			}
		} else {
			mExpandList.onRefreshComplete();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	@Override
	public void obtainMsg(Message msg) {
		// The three codes differ only in that the first two rebind the adapter to productList;
		// every case clears isRefreshing and closes the spinner.
		switch (msg.what) {
		case FINISH_REFRESH:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			// The end-pull mode is switched on only when the items fill the container, as judged
			// by wantLodingMore.
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;
		case FINISH_LOAD_MORE:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;
		case STOP_REFRESH:
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
				}else{
					mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;

		default:
			break;
		}
	}
	
    private void getRefreshDataRequest(){
		// Starting again at page 0 means a refresh always shows the first pageSize (10) items.
		pageindex = 0;
		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// Sends today's date as a four-digit year, month and day joined by hyphens.
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// getActivity may be null once the fragment is detached, so the toast is skipped
				// then; the spinner is still stopped through the handler.
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.v("AAA", "bb;"+response.toString());
				// Mode 0 replaces the list; the handler message then rebinds the adapter.
				parseData(response,0);
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.v("AAA", "aa:"+response.toString());
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	private void getMoreDataRequest(){
		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		// Uses pageindex as left by the last parse: after a refresh it is 1, so this asks for the
		// second page of 10.
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler(){
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.v("AAA", "bb;"+response.toString());
				// Mode 1 appends the new page to the current list; the message posted next is
				// FINISH_REFRESH, which rebinds the adapter the same way.
				parseData(response,1);
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.v("AAA", "aa:"+response.toString());
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}
	
	/**
	 * Builds products from each element of the array using optString and optBoolean, so a missing
	 * field gives an empty string or false instead of an exception. Only getJSONObject can throw,
	 * when an element is not an object; the list and pageindex are then left as they were.
	 */
	private void parseData(JSONArray response, int mode){
		try{
			List<MProduct> tmpList = new ArrayList<MProduct>();
			// An empty array still counts as a page: in mode 0 it leaves the list empty, and in
			// either mode pageindex goes up by one.
			for (int i=0; i<response.length(); i++) {
				MProduct p = new MProduct();
				p.setId(response.getJSONObject(i).optString("Id"));
				p.setpName(response.getJSONObject(i).optString("PName"));
				p.setChannelName(response.getJSONObject(i).optString("ChannelName"));
				p.setpId(response.getJSONObject(i).optString("Pid"));
				p.setDate(response.getJSONObject(i).optString("Date"));
				p.setExpectedProfitRate(response.getJSONObject(i).optString("ExpectedProfitRate"));
				p.setFlag(response.getJSONObject(i).optBoolean("Flag"));
				p.setInvestCycle(response.getJSONObject(i).optString("InvestCycle"));
				p.setLowestAmount(response.getJSONObject(i).optString("LowestAmount"));
				p.setLogoURL(response.getJSONObject(i).optString("Logo"));
				tmpList.add(p);
			}
			// A mode of 0 swaps in a new list object, so the adapter only sees it after setList in
			// obtainMsg. Any other value appends to the current list. Both paths advance pageindex,
			// so after a refresh (page 0) the next load-more asks for page 1.
			if (mode == 0) {
				productList = tmpList;
				pageindex++;
			}else{
				productList.addAll(tmpList);
				pageindex++;
			}
		}catch (JSONException e) {
			Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Tells whether the rows overflow the container by adding up each row's measured height. For
	 * example, with the container at 800 and ten rows of 120 each, the total of 1200 gives true;
	 * three rows give 360, which is less than 800, so it gives false.
	 */
	private boolean wantLodingMore(){
		boolean isLaodingMore = false;
		int len = mAdapter.getCount();
		int totalHeight = 0;
		for (int i=0; i<len; i++) {
			// Each row is inflated anew with no recycled view and measured unconstrained, so this
			// costs one view per item on every call.
			View listItem = mAdapter.getView(i, null, mExpandList);
			listItem.measure(0,0);
			totalHeight = totalHeight + listItem.getMeasuredHeight();
		}
		// ll must have been laid out already; before layout its measured height is 0, so any list
		// gives true.
		int linearLayoutHeight = ll.getMeasuredHeight();
		if (linearLayoutHeight > totalHeight) {
			isLaodingMore = false;
		}else{
			isLaodingMore = true;
		}
		return isLaodingMore;
	}
	/**
	 * position indexes productList, so it must be within the current list; the product's pId is
	 * passed as "pid".
	 */
	private void goDetail(int position){
		Intent intent = new Intent(getActivity(), MProductDetailTwoActivity.class);
		intent.putExtra("pid", productList.get(position).getpId());
		startActivity(intent);
		((MMainActivity)this.getActivity()).setGoBack();
		// Called right after startActivity so the slide-in and slide-out animations apply to this
		// transition.
		getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
}
