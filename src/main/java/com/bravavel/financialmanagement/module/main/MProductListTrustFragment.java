/*
 * Shows a pull-to-refresh list of products fetched page by page from a rate-list HTTP endpoint,
 * and opens a detail screen when a row is tapped. The first view creation adds a blank placeholder
 * row and starts a refresh at once. Later pulls go through onRefresh, where isRefreshing lets only
 * one request run at a time. Each request callback turns the JSON array into MProduct objects via
 * parseData, which replaces or extends productList and advances pageindex, then posts a message
 * code to the handler. obtainMsg takes that code, hands productList to the adapter, clears
 * isRefreshing and closes the refresh indicator.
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

/**
 * Acts as its own refresh listener and as the MHandlerInterface target, so request callbacks
 * report back through obtainMsg rather than touching the list directly.
 */
public class MProductListTrustFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>,
		MHandlerInterface {
	/**
	 * The class name serves as the Bundle key, so mContent is restored in onCreate under the same
	 * key written in onSaveInstanceState.
	 */
	private static final String KEY_CONTENT = MProductListTrustFragment.class
			.getName();
	private View view = null;
	private String mContent = "";
	/**
	 * Obtained in onCreate, before onCreateView runs, so it exists before any request can post a
	 * message.
	 */
	private MHandlerManager.MyHandler mHandler = null;

	private static final int FINISH_REFRESH = 100;
	private static final int FINISH_LOAD_MORE = 101;
	private static final int STOP_REFRESH = 102;

	private PullToRefreshListView mExpandList = null;

	private LinearLayout ll;

	private boolean moreLoadSwitch = false; // 是否允许加载更多
	private boolean isRefreshing = false; // 是否正在加载
	/**
	 * Its reference is swapped on each successful refresh, so the adapter must be handed the new
	 * list again (see obtainMsg) rather than only notified.
	 */
	private List<MProduct> productList = new ArrayList<MProduct>();
	private MProductTwoListAdapter mAdapter;

	private final int pageSize = 10;
	/**
	 * Zero-based page of the next load-more request: a successful refresh sends 0 and leaves 1, a
	 * following load-more sends 1 and leaves 2.
	 */
	private int pageindex = 0;
	private String type = "4";
	/**
	 * True only until the first initView finishes, so a recreated view reuses the loaded
	 * productList with no placeholder and no automatic request.
	 */
	private boolean isInitView = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragement_financial_product_list_2,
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

		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		getIntent();
	}

	/**
	 * If arguments exist but hold no "type" key, Bundle.getString returns null, which replaces the
	 * default "4" and is then sent as the request's type.
	 */
	private void getIntent() {
		Bundle args = getArguments();
		if (args != null) {
			this.type = args.getString("type");
		}

	}

	private void initView() {

		ll = (LinearLayout) view.findViewById(R.id.ll);
		mExpandList = (PullToRefreshListView) view
				.findViewById(R.id.product_expand_list);
		// NO divider
		mExpandList.getRefreshableView().setDivider(null);
		// No selector
		mExpandList.getRefreshableView().setSelector(
				android.R.color.transparent);
		// 设置刷新事件
		mExpandList.setOnRefreshListener(this);
		// moreLoadSwitch starts false, so the list opens with only pull-from-start enabled.
		if (moreLoadSwitch) {
			// 允许上拉和下拉
			mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// 设置label
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		// The empty MProduct gives the list one row before the first response; a successful
		// refresh replaces the whole list and removes it.
		if (isInitView) {
			MProduct p = new MProduct();
			productList.add(p);
		}

		ListView actualListView = mExpandList.getRefreshableView();
		// The adapter keeps the productList reference current at this point, which is why
		// obtainMsg calls setList after a refresh swaps the list.
		mAdapter = new MProductTwoListAdapter(getActivity(), productList,
				actualListView, "4");
		actualListView.setAdapter(mAdapter);

		mAdapter.onMyListItemClick(new MProductTwoListAdapter.OnMyListItemClickIn() {

			@Override
			public void onMyListItemClick(int position) {
				goDetail(position);
			}

		});

		if (isInitView) {
			// Clears any leftover refresh state before showing the refreshing indicator for the
			// first request sent on the next line.
			mExpandList.onRefreshComplete();
			mExpandList.setRefreshing(true);
			getRefreshDataRequest();
			isInitView = false;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull that arrives while a request is in flight is closed at once instead of sending a
		// second request.
		if (!isRefreshing) {
			isRefreshing = true;
			// The library's current mode tells which end was pulled: the start means reload from
			// page 0, the end means fetch the page in pageindex.
			if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				// 刷新
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getRefreshDataRequest();
			} else if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				// 加载更多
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
		// The three codes share one tail: clear isRefreshing, close the indicator and, only when
		// moreLoadSwitch is set, pick BOTH or PULL_FROM_START from wantLodingMore.
		switch (msg.what) {
		case FINISH_REFRESH:
			// setList is needed because parseData may have replaced productList with a new object
			// the adapter does not hold.
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					// 允许上拉和下拉
					mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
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
					// 允许上拉和下拉
					mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;
		case STOP_REFRESH:
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					// 允许上拉和下拉
					mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
			}
			break;
		}
	}

	private void getRefreshDataRequest() {
		// Resetting here means a refresh always asks for the first page, whatever was loaded
		// before.
		pageindex = 0;

		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		Log.v("AAA", urlString);
		RequestParams params = new RequestParams();
		// The request date is today's local date in yyyy-MM-dd form, built fresh per call.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The activity null check covers a response arriving after the fragment has left
				// its activity; STOP_REFRESH is still sent so isRefreshing is cleared.
				if (getActivity() != null) Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				// Mode 0 makes parseData replace productList and set pageindex to 1.
				parseData(response, 0);
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Log.v("AAA", "aa:" + response.toString());
				// An object-shaped body is not a product list, so the data stays as it is and only
				// the refresh state is ended.
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	private void getMoreDataRequest() {

		String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		RequestParams params = new RequestParams();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		// Unlike a refresh, pageindex is not reset, so this requests the page after the last one
		// parsed.
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));

		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() != null) Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				// Mode 1 appends the new page to productList; FINISH_REFRESH is handled in
				// obtainMsg the same way as FINISH_LOAD_MORE.
				parseData(response, 1);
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

	/**
	 * A mode of 0 replaces the list and any other value appends to it. Missing keys become "" or
	 * false through opt*. tmpList is filled before productList is touched, so a JSONException
	 * leaves both the list and pageindex unchanged.
	 */
	private void parseData(JSONArray response, int mode) {
		try {
			List<MProduct> tmpList = new ArrayList<MProduct>();
			// An empty array still counts as success: with mode 0 the list becomes empty and
			// pageindex still advances.
			for (int i = 0; i < response.length(); i++) {
				MProduct p = new MProduct();
				p.setId(response.getJSONObject(i).optString("Id"));
				p.setpName(response.getJSONObject(i).optString("PName"));
				p.setChannelName(response.getJSONObject(i).optString(
						"ChannelName"));
				p.setpId(response.getJSONObject(i).optString("Pid"));
				p.setDate(response.getJSONObject(i).optString("Date"));
				p.setExpectedProfitRate(response.getJSONObject(i).optString(
						"ExpectedProfitRate"));
				p.setFlag(response.getJSONObject(i).optBoolean("Flag"));
				p.setInvestCycle(response.getJSONObject(i).optString(
						"InvestCycle"));
				p.setLowestAmount(response.getJSONObject(i).optString(
						"LowestAmount"));
				p.setLogoURL(response.getJSONObject(i).optString("Logo"));
				tmpList.add(p);
			}
			if (mode == 0) {
				this.productList = tmpList;
				pageindex++;
			} else {
				this.productList.addAll(tmpList);
				pageindex++;
			}
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5",
					Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Returns whether the rows fill the list's container, to decide if pull-from-end is offered.
	 * Each row is built fresh with no recycled view and measured with an unspecified spec, then
	 * heights are summed. Example: ll measured at 800px and ten rows of 90px give 900, so the
	 * result is true; four such rows give 360, so false.
	 */
	private boolean wantLodingMore() {
		int totalHeight = 0;
		for (int i = 0, len = mAdapter.getCount(); i < len; i++) { // mAdapter.getCount()返回数据项的数目
			View listItem = mAdapter.getView(i, null, mExpandList);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}
		if ((ll.getMeasuredHeight()) <= totalHeight) {
			return true;
		} else {
			return false;
		}
	}

	private void goDetail(int position) {
		Intent intent = new Intent(getActivity(), MProductDetailTwoActivity.class);
		// position indexes productList directly, so it must match the adapter's row order; the
		// placeholder row yields an empty pid.
		intent.putExtra("pid",productList.get(position).getpId());
		startActivity(intent);
		((MMainActivity) getActivity()).setGoBack();
		getActivity().overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

}
