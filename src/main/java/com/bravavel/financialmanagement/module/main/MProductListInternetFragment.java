/*
 * Shows a pull-to-refresh list of products fetched page by page over HTTP and opens a detail
 * screen when a row is clicked. The first view creation shows a placeholder row and starts a
 * page-0 request; later pulls from the top reload page 0 and pulls from the bottom fetch the next
 * page. The HTTP callbacks parse the reply into productList and post FINISH_REFRESH or
 * STOP_REFRESH through mHandler, and obtainMsg switches on those codes to rebind the adapter and
 * close the indicator. isRefreshing is set when a pull starts a request and is cleared only in
 * obtainMsg, which keeps a second pull from starting a request while one is running.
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
import com.bravavel.financialmanagement.adapter.MProductOneListAdapter;
import com.bravavel.financialmanagement.adapter.MProductOneListAdapter.OnMyListItemClickIn;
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

public class MProductListInternetFragment extends Fragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, MHandlerInterface {

	private PullToRefreshListView mExpandList;

	private MProductOneListAdapter mAdapter;

	private View view;

	private LinearLayout ll;

	/**
	 * Request filter sent as "type"; onCreate overwrites it with the "type" argument when
	 * arguments exist, so it becomes null if that key is absent.
	 */
	private String type = "0";

	/**
	 * True until the first initView call; that call adds the placeholder row and starts the first
	 * load.
	 */
	private boolean isInitView = true;

	private static final int FINISH_REFRESH = 100;

	private static final int FINISH_LOAD_MORE = 101;

	private static final int STOP_REFRESH = 102;

	/**
	 * Set in onRefresh when a request starts and cleared by every obtainMsg case.
	 */
	private boolean isRefreshing;

	/**
	 * Next page to request: reset to 0 by a refresh and incremented by parseData after each parsed
	 * reply.
	 */
	private int pageindex = 0;

	/**
	 * true表示可以“加载更多”, false表示不能“加载更多”
	 */
	private boolean moreLoadSwitch = false;

	private List<MProduct> productList = new ArrayList<MProduct>();

	/**
	 * Bundle key for restoring productList in onCreate.
	 */
	private static final String KEY_CONTENT = MProductListInternetFragment.class
			.getName();

	private MHandlerManager.MyHandler mHandler;

	private final int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_main_product_cata, container,
				false);
		initView();
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			// Replaces the empty default list only when the saved state holds this key.
			productList = (List<MProduct>) savedInstanceState.get(KEY_CONTENT);
		}
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		getIntent();
	}

	private void getIntent() {
		final Bundle args = getArguments();
		if (args != null) {
			type = args.getString("type");
		}
	}

	private void initView() {
		ll = (LinearLayout) view.findViewById(R.id.ll);
		mExpandList = (PullToRefreshListView) view
				.findViewById(R.id.product_expand_list);
		// Removes row dividers and the selection highlight from the inner ListView.
		mExpandList.getRefreshableView().setDivider(null);
		mExpandList.getRefreshableView().setSelector(R.color.transparent);
		mExpandList.setOnRefreshListener(this);
		if (moreLoadSwitch) {
			mExpandList.setMode(Mode.BOTH);
		} else {
			mExpandList.setMode(Mode.PULL_FROM_START);
		}
		// The (false, true) proxy selects the bottom loading layout, so these labels apply to the
		// load-more footer.
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		// Adds one empty MProduct so the list shows a row before data arrives; a page-0 parse
		// replaces the whole list and drops it.
		if (isInitView) {
			MProduct p = new MProduct();
			productList.add(p);
		}
		ListView actualListView = mExpandList.getRefreshableView();
		// The adapter receives the current productList object; parseData may later replace that
		// object, which is why obtainMsg calls setList before notifying.
		mAdapter = new MProductOneListAdapter(getActivity(), productList,
				actualListView);

		actualListView.setAdapter(mAdapter);

		mAdapter.onMyListItemClick(new OnMyListItemClickIn() {
			@Override
			public void onMyListItemClick(int position) {
				goDetail(position);
			}
		});
		// On first creation only, it shows the refreshing header and requests page 0. isRefreshing
		// stays false here, so a pull before the reply can start a second request.
		if (isInitView) {
			mExpandList.onRefreshComplete();
			mExpandList.setRefreshing(true);
			getRefreshDataRequest();
			isInitView = false;
		}

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// A pull during a running request only dismisses the new indicator and starts nothing.
		if (!isRefreshing) {
			isRefreshing = true;
			// Top pull stamps a last-updated label with the current date and time and reloads from
			// page 0; bottom pull requests the page at the current pageindex.
			if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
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
	}

	/**
	 * Runs for the codes posted through mHandler. Both FINISH codes rebind the adapter to the
	 * possibly replaced productList. STOP_REFRESH leaves the rows untouched and only closes the
	 * indicator.
	 */
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case FINISH_REFRESH:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			// The mode is re-evaluated only when load-more is enabled: BOTH when the rows fill the
			// container, otherwise top pull only.
			if (moreLoadSwitch) {
				if (wantLodingMore()) {
					mExpandList.setMode(Mode.BOTH);
				} else {
					mExpandList.setMode(Mode.PULL_FROM_START);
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
					mExpandList.setMode(Mode.BOTH);
				} else {
					mExpandList.setMode(Mode.PULL_FROM_START);
				}
			}
			break;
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
		}
	}

	/**
	 * Requests the first page: date is today as yyyy-MM-dd, pageSize 10, pageIndex 0. A JSONArray
	 * reply replaces the list.
	 */
	private void getRefreshDataRequest() {
		pageindex = 0;
		final String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		final RequestParams params = new RequestParams();
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				// Failure still posts FINISH_REFRESH, so the adapter is rebound to the unchanged
				// list and isRefreshing is cleared.
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				parseData(response, 0);
				mHandler.sendEmptyMessage(FINISH_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// An object reply is not parsed; STOP_REFRESH only ends the refresh state.
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onSuccess(statusCode, headers, response);
			}

		});
	}

	/**
	 * Requests the page at the current pageindex without resetting it. After one refresh pageindex
	 * is 1, so this asks for rows 11–20 at pageSize 10, and a parsed reply moves it to 2.
	 */
	private void getMoreDataRequest() {
		final String urlString = MConst.HTTPINTERFACE.URL_GET_ALL_PRODUCT_RATE_LIST;
		final RequestParams params = new RequestParams();
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		params.put("date", df.format(new Date()));
		params.put("type", type);
		params.put("pageSize", pageSize);
		params.put("pageIndex", pageindex);
		params.put("version", MSystemManager.getVersion(getActivity()));
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				// Failures post STOP_REFRESH, leaving the list and pageindex as they were.
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				if (getActivity() != null) Toast.makeText(getActivity(), "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(STOP_REFRESH);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				Log.v("AAA", "bb;" + response.toString());
				parseData(response, 1);
				// Posts FINISH_REFRESH, which obtainMsg handles the same way as FINISH_LOAD_MORE.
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
	 * Mode 0 replaces productList and mode 1 appends to it; both increment pageindex. Rows are
	 * built in tmpList first, so a JSONException on any element leaves productList and pageindex
	 * unchanged. Missing keys become "" through optString, and false for Flag. An empty array in
	 * mode 0 empties the list but still moves pageindex to 1.
	 */
	private void parseData(JSONArray response, int mode) {
		try {
			List<MProduct> tmpList = new ArrayList<MProduct>();
			for (int i = 0; i < response.length(); i++) {
				MProduct p = new MProduct();
				p.setId(response.getJSONObject(i).optString("Id"));
				p.setpName(response.getJSONObject(i).optString("PName"));
				p.setFundName(response.getJSONObject(i).optString("FundName"));
				p.setChannelName(response.getJSONObject(i).optString(
						"ChannelName"));
				p.setpId(response.getJSONObject(i).optString("Pid"));
				p.setDate(response.getJSONObject(i).optString("Date"));
				p.setRate(response.getJSONObject(i).optString("Rate"));
				p.setFlag(response.getJSONObject(i).optBoolean("Flag"));
				p.setPmf(response.getJSONObject(i).optString("PMF"));
				p.setIncreaseFlag(response.getJSONObject(i).optString(
						"IncreaseFlag"));
				p.setLogoURL(response.getJSONObject(i).optString("Logo"));
				tmpList.add(p);
			}
			if (mode == 0) {
				productList = tmpList;
				pageindex++;
			} else if (mode == 1) {
				productList.addAll(tmpList);
				pageindex++;
			}
		} catch (JSONException e) {
			Toast.makeText(getActivity(), "网络异常，请稍后重试", Toast.LENGTH_LONG)
					.show();
			e.printStackTrace();
		}
	}

	/**
	 * Inflates a fresh view for every adapter row, measures it with unspecified constraints (0, 0)
	 * and sums the heights. Returns true when the rows are at least as tall as ll. Example: ll
	 * measured at 800 px with ten 90 px rows gives 900, so true; five rows give 450, so false.
	 */
	private boolean wantLodingMore() {
		int totalHeight = 0;
		final int len = mAdapter.getCount();
		for (int i = 0; i < len; i++) {
			final View listItem = mAdapter.getView(i, null, mExpandList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Uses ll's last measured height; before ll is laid out that height is 0, so the check
		// returns true.
		if (ll.getMeasuredHeight() <= totalHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Opens the detail screen for the clicked row's pid with ptype "0". The cast requires the host
	 * activity to be MMainActivity. overridePendingTransition comes right after startActivity so
	 * the slide animation applies to this transition.
	 */
	private void goDetail(int position) {
		Intent intent = new Intent(getActivity(),
				MProductDetailOneActivity.class);
		intent.putExtra("pid", productList.get(position).getpId());
		intent.putExtra("ptype", "0");
		startActivity(intent);
		((MMainActivity) getActivity()).setGoBack();
		getActivity().overridePendingTransition(
				R.anim.in_from_right, R.anim.out_to_left);
	}
}
