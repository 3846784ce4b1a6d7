/*
 * Shows a pull-to-refresh list of products fetched from the product rate-list HTTP endpoint,
 * filtered by the "type" fragment argument. onCreate restores mContent, reads the arguments and
 * gets a handler bound to this fragment. onCreateView then runs initView, which wires the adapter
 * and starts the first refresh. Each request callback fills productList through parseData and
 * posts a message code to mHandler; obtainMsg hands the list to the adapter and closes the refresh
 * indicator. isRefreshing blocks overlapping requests, and pageindex counts the pages loaded so
 * far.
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
import com.bravavel.financialmanagement.adapter.MProductThreeListAdapter;
import com.bravavel.financialmanagement.adapter.MProductThreeListAdapter.OnMyListItemClickIn;
import com.bravavel.financialmanagement.entity.MProduct;
import com.bravavel.financialmanagement.module.detail.MProductDetailOneActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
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

public class MProductListFundFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, MHandlerInterface {
	/**
	 * Message codes posted to mHandler by the request callbacks and dispatched in obtainMsg.
	 */
	private static final int FINISH_REFRESH = 100;
	private static final int FINISH_LOAD_MORE = 101;
	private static final int STOP_REFRESH = 102;
	private static final String KEY_CONTENT = MProductListBankFragment.class
			.getName();
	private View view;
	private PullToRefreshListView mExpandList;
	private MProductThreeListAdapter mAdapter;
	private String mContent = "";
	/**
	 * While false, initView sets PULL_FROM_START and obtainMsg never changes the mode, so
	 * onRefresh never reaches getMoreDataRequest.
	 */
	private boolean moreLoadSwitch = false;// 上拉加载更多 打开：true 关闭：false
	/**
	 * Set in onRefresh and cleared by every message obtainMsg handles, so a request's outcome must
	 * always post a message or pulls stay blocked.
	 */
	private boolean isRefreshing;
	private MHandlerManager.MyHandler mHandler;
	private List<MProduct> productList = new ArrayList<MProduct>();
	private final int pageSize = 10;
	private String type = "2";
	private LinearLayout ll;
	/**
	 * Cleared at the end of the first initView, so the placeholder row and the automatic refresh
	 * happen once per fragment instance, not each time the view is recreated.
	 */
	private boolean isInitView = true;
	/**
	 * Reset to 0 by a refresh and incremented after each parsed page, then sent as pageIndex by
	 * load-more; after one refresh it is 1, so the next load-more asks for page 1.
	 */
	private int pageindex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_main_product_cata_three,
				container, false);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// Must be obtained before any request is started, since every callback posts to it.
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		getIntent();
	}

	private void getIntent() {
		Bundle args = getArguments();
		if (args != null) {
			// Replaces the default "2"; if the bundle holds no "type" key, Bundle.getString
			// returns null and that is what is sent.
			type = args.getString("type");
		}
	}

	// ---初始化数据---
	private void initView() {
		ll = (LinearLayout) view.findViewById(R.id.ll);
		mExpandList = (PullToRefreshListView) view
				.findViewById(R.id.product_expand_list);
		// Removes row dividers and the pressed highlight of the inner ListView.
		mExpandList.getRefreshableView().setDivider(null);
		mExpandList.getRefreshableView().setSelector(
				android.R.color.transparent);

		mExpandList.setOnRefreshListener(this);

		if (moreLoadSwitch) {
			mExpandList.setMode(Mode.BOTH);
		} else {
			mExpandList.setMode(Mode.PULL_FROM_START);
		}
		// The labels go only to the end (footer) loading layout, the one shown for pull-from-end
		// loads.
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		// An empty MProduct gives the list one row before data arrives; a successful refresh
		// replaces the whole list, removing it.
		if (isInitView) {
			MProduct p = new MProduct();
			productList.add(p);
		}
		
		// The adapter gets the current list object; parseData may later assign a new one, which is
		// why obtainMsg calls setList.
		mAdapter = new MProductThreeListAdapter(getActivity(), productList);
		ListView actualListView = mExpandList.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		mAdapter.onMyListItemClick(new OnMyListItemClickIn() {

			@Override
			public void onMyListItemClick(int position) {
				// The position indexes productList, which goDetail reads.
				goDetail(position);

			}
		});

		if (isInitView) {
			// Resets the widget, then shows the header spinner for the request started next.
			mExpandList.onRefreshComplete();
			mExpandList.setRefreshing(true);
			getRefreshDataRequest();

			isInitView = false;
		}
		

	}

	// ---上拉下拉---
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull made while a request is running only closes the indicator, so at most one request
		// is in flight.
		if (!isRefreshing) {
			isRefreshing = true;
			if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				// Stamps the header with the current date and time before reloading.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 下拉刷新
				getRefreshDataRequest();
			} else if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// 上拉拖动
				getMoreDataRequest();
			}
		} else {
			mExpandList.onRefreshComplete();
		}

	}

	// ---状态保存---
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	// ---handler---
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case FINISH_REFRESH:
			// setList is required because a refresh assigns a new list object that the adapter
			// would not otherwise see.
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			// Pull-from-end is offered only when the rows fill the container, as judged by
			// wantLodingMore.
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(Mode.BOTH);
				} else {
					mExpandList.setMode(Mode.PULL_FROM_START);
				}
			}
			break;
		// Leaves the shown list unchanged and only releases the refresh state.
		case STOP_REFRESH:
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(Mode.BOTH);
				} else {
					mExpandList.setMode(Mode.PULL_FROM_START);
				}
			}
			break;
		// Handled the same way as FINISH_REFRESH.
		case FINISH_LOAD_MORE:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(Mode.BOTH);
				} else {
					mExpandList.setMode(Mode.PULL_FROM_START);
				}
			}
			break;
		default:
			break;
		}

	}

	// ---请求下拉刷新---
	private void getRefreshDataRequest() {
		// A refresh always restarts at the first page and sends no pageIndex.
		pageindex = 0;
		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		RequestParams params = new RequestParams();
		// Today's date in the device's default time zone, e.g. 2024-03-05.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		params.put("version", MSystemManager.getVersion(getActivity()));

		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// getActivity is null once the fragment is detached, so the toast is skipped then.
				if (getActivity() != null) Toast.makeText(getActivity(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				// STOP_REFRESH clears isRefreshing so that later pulls work again.
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				// The list is parsed before the message is posted, so obtainMsg sees the new data.
				parseData(response, 0);
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.v("AAA", "aa:" + response.toString());
				// A JSON object reply is treated as carrying no products; the list stays as it
				// was.
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
		});

	}

	// ---请求更多---
	private void getMoreDataRequest() {
		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		// Asks for the page after the ones already loaded.
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));

		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This failure path shows no toast, unlike the other two.
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(),
						"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				parseData(response, 1);
				// Posts FINISH_REFRESH, whose handling matches FINISH_LOAD_MORE.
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

	// ---解析data---
	private void parseData(JSONArray response, int mode) {
		try {
			List<MProduct> tmpList = new ArrayList<MProduct>();
			// getJSONObject throws for a non-object element, while the opt calls give "" or false
			// for missing keys; net worth is read from the key "NewWorth".
			for (int i = 0; i < response.length(); i++) {
				MProduct p = new MProduct();
				p.setId(response.getJSONObject(i).optString("Id"));
				p.setpName(response.getJSONObject(i).optString("PName"));
				p.setpId(response.getJSONObject(i).optString("Pid"));
				p.setpCode(response.getJSONObject(i).optString("PCode"));
				p.setIncreasePercent(response.getJSONObject(i).optString(
						"IncreasePercent"));
				p.setNetWorth(response.getJSONObject(i).optString("NewWorth"));
				p.setIncreaseFlag(response.getJSONObject(i).optString(
						"IncreaseFlag"));
				p.setFlag(response.getJSONObject(i).optBoolean("Flag"));
				tmpList.add(p);
			}

			// Mode 0 replaces the list and mode 1 appends to it, and both advance pageindex; a
			// refresh of 10 items gives size 10 and index 1, then a load of 10 more gives 20 and
			// 2.
			if (mode == 0) {
				productList = tmpList;
				pageindex++;
			} else if (mode == 1) {
				productList.addAll(tmpList);
				pageindex++;
			}

		} catch (JSONException e) {
			// On a parse error tmpList is dropped, so productList and pageindex stay unchanged,
			// and the caller still posts its message.
			Toast.makeText(getActivity(),
							"\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
							Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	// ---判断：是否需要加载更多---
	private boolean wantLodingMore() {
		// Builds a fresh view for every adapter row and measures it unconstrained (spec 0 is
		// UNSPECIFIED), summing the heights. With ll 800 px tall and 10 rows of 100 px, 800 <=
		// 1000 gives true.
		int totalHeight = 0;
		int len = mAdapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = mAdapter.getView(i, null, mExpandList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		return ll.getMeasuredHeight() <= totalHeight;
	}

	// ---到详情页---
	private void goDetail(int position) {
		Intent intent2 = new Intent(getActivity(),
				MProductDetailOneActivity.class);
		// The product id comes from the tapped row, and ptype is fixed at "2" whatever the type
		// field holds.
		intent2.putExtra("pid", productList.get(position).getpId());
		intent2.putExtra("ptype", "2");
		startActivity(intent2);
		((MMainActivity) getActivity()).setGoBack();
		// Slides the detail screen in from the right while this one leaves to the left.
		getActivity().overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_left);
	}

}
