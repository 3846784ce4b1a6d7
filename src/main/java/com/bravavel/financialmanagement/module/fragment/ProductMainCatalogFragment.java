/*
 * Shows a pull-to-refresh list of products for one type string, which newInstance puts in the
 * fragment arguments and onCreate reads back. Pulling down or up starts a one-second background
 * task. Its onPostExecute posts FINISH_REFRESH or FINISH_LOAD_MORE on mHandler. obtainMsg then
 * rebuilds or extends productList with generated items, hands the list to the adapter and ends the
 * refresh indicator. onRefresh and obtainMsg share isRefreshing so that only one task is pending
 * at a time. After each update, wantLodingMore decides whether pulling up stays enabled.
 */
package com.bravavel.financialmanagement.module.fragment;

import android.os.AsyncTask;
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

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.adapter.MProductOneListAdapter;
import com.bravavel.financialmanagement.entity.MProduct;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品 Fragment
 */
public class ProductMainCatalogFragment extends Fragment 
implements PullToRefreshBase.OnRefreshListener<ListView>, MHandlerInterface {
	
	private static final String KEY_CONTENT = "TestFragment:Content";
	
	private static final int FINISH_REFRESH = 100;
	private static final int FINISH_LOAD_MORE = 101;
	private String mContent = "";
	private View view;
	private PullToRefreshListView mExpandList;
	private List<MProduct> productList = new ArrayList<MProduct>();
	private MProductOneListAdapter mAdapter;
	private String type = "";
	/**
	 * True only until the first initView has run. It gates the placeholder row and the automatic
	 * first load, so a view that is recreated later reuses productList without reloading it.
	 */
	private boolean isInitView = true;
	private int pageIndex = 1;
	private LinearLayout contentLayout;
	private MHandlerManager.MyHandler mHandler;
	
	/**
	 * Set in onRefresh when a task starts and cleared in obtainMsg when that task's message is
	 * handled. Until then, any further pull is only dismissed.
	 */
	private boolean isRefreshing;
	
	/**
	 * 创建对象
	 * @param type
	 * @return
	 */
	public static ProductMainCatalogFragment newInstance(String type) {
		ProductMainCatalogFragment newFragment = new ProductMainCatalogFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		
		return newFragment;
	}

	/**
	 * 产品 Fragment 重写方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
		// The handler is obtained for this fragment, which implements MHandlerInterface; the tasks
		// post their codes to it. getIntent runs here, before onCreateView, because initView and
		// the generated names use type.
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		getIntent();
	}

	/**
	 * 产品 Fragment 重写方法 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		Log.v("AAA", type + "create view");
		
		view = inflater.inflate(R.layout.activity_main_product_cata,container,false);

		initView();
		
		return view;
	}

	/**
	 * 产品 Fragment 重写方法
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}
	
	/**
	 * 获取跳转对象
	 */
	private void getIntent() {
		Bundle args = getArguments();
		if(args!=null){
			type = args.getString("type");
		}
	}
	
	/**
	 * 初始化视图
	 */
	private void initView(){
		
		contentLayout = (LinearLayout) view.findViewById(R.id.ll);
		
		mExpandList = (PullToRefreshListView)view.findViewById(R.id.product_expand_list);
		mExpandList.getRefreshableView().setDivider(null);//取消分隔线
		mExpandList.getRefreshableView().setSelector(android.R.color.transparent);//选中项背景色
		mExpandList.setOnRefreshListener(this);
		// BOTH enables pull-down to refresh and pull-up to load more, and obtainMsg may later
		// narrow it to PULL_FROM_START. The footer proxy (false, true) gets the load-more labels.
		mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		
		// On first creation, one item with an empty id and name gives the list a row before data
		// arrives; getProduct later replaces the whole list.
		if (isInitView) {
			MProduct p = new MProduct();
			p.setId("");
			p.setFundName("");
			productList.add(p);
		}
		ListView actualListView = mExpandList.getRefreshableView();
		//adapter
		mAdapter = new MProductOneListAdapter(getActivity(), productList, actualListView);
		actualListView.setAdapter(mAdapter);
		
		if (isInitView) {
			Log.v("AAA", type+ "获取数据");
			// Any leftover refresh state is ended before setRefreshing(true) shows the header
			// indicator for the automatic first load. That load finishes through the same
			// FINISH_REFRESH path as a pull.
			mExpandList.onRefreshComplete();
			mExpandList.setRefreshing(true);
			new GetRefreshDataTask().execute();
			isInitView = false;
		}
		
	}

	@Override
	public void onRefresh(
			PullToRefreshBase<ListView> refreshView) {
		
		// The current mode tells which end was pulled. PULL_FROM_START stamps the last-updated
		// label with the current date and time and reloads, while PULL_FROM_END appends a page. If
		// a task is already pending, the new gesture is simply closed with onRefreshComplete.
		if (!isRefreshing) {
			isRefreshing = true;
			if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
				        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				//下拉刷新
				new GetRefreshDataTask().execute();
			} else if (mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
				//加载更多
				new GetMoreDataTask().execute();
			}
		} else {
			//正在刷新，取消
			mExpandList.onRefreshComplete();
		}
		
		
	}
	
	private class GetRefreshDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String tag) {
			mHandler.sendEmptyMessage(FINISH_REFRESH);
			super.onPostExecute(tag);
		}
	}
	
	private class GetMoreDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
			return null;
		}
		@Override
		protected void onPostExecute(String tag) {
			mHandler.sendEmptyMessage(FINISH_LOAD_MORE);
			super.onPostExecute(tag);
		}
	}
	
	/**
	 * Replaces productList with a new list of ten items (ids code0 to code9) and resets pageIndex
	 * to 1. Because the list object changes, the caller must hand it to the adapter again with
	 * setList.
	 */
	private void getProduct() {
		productList = new ArrayList<MProduct>();
		pageIndex = 1;
		for (int i = 0; i < 10; i++) {
			MProduct p = new MProduct();
			p.setId("code"+i);
			p.setFundName(type + " name"+i);
			productList.add(p);
		}
	}

	/**
	 * Appends ten items, then advances pageIndex. For example, with type fund, the first call
	 * after a refresh names them 1fund new name0 to 1fund new name9 and leaves pageIndex at 2. The
	 * ids new code0 to new code9 repeat on every page.
	 */
	private void getNextProduct() {
		for (int i = 0; i < 10; i++) {
			MProduct p = new MProduct();
			p.setId("new code"+i);
			p.setFundName(pageIndex + type + " new name"+i);
			productList.add(p);
		}
		pageIndex++;
	}
	
	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		//下拉刷新
		case FINISH_REFRESH:
			getProduct();
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
		
			mExpandList.onRefreshComplete();

			if (wantLodingMore()) {
				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			
			break;

		//加载更多
		case FINISH_LOAD_MORE:
			getNextProduct();
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			
			mExpandList.onRefreshComplete();

			if (wantLodingMore()) {
				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}

			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Measures every adapter row with unspecified size, sums the heights and compares the total
	 * with contentLayout's measured height. For example, a 900-pixel area with ten 100-pixel rows
	 * gives 1000 >= 900, so true, while four such rows give 400, so false. Before contentLayout's
	 * first layout its measured height is 0, so the result is true.
	 */
	private boolean wantLodingMore() {
		boolean result = false;
		int totalHeight = 0;
		int len = mAdapter.getCount();
		for (int i = 0; i < len; i++) {  
	        View listItem = mAdapter.getView(i, null, mExpandList);
	        listItem.measure(0, 0);  
	        totalHeight += listItem.getMeasuredHeight();  
	    }  
		if (contentLayout.getMeasuredHeight() <= totalHeight) {
			result = true;
		}
		
		return result;
	}

}
