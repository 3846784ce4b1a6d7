/*
 * Shows a pull-to-refresh list of sample products for one of four categories chosen in a pop menu.
 * First opening the screen, picking a category or pulling down starts GetRefreshDataTask, and
 * pulling up starts GetMoreDataTask. Each task only waits one second in the background. Then, on
 * the UI thread, it rebuilds or extends productList and posts a finish code through mHandler.
 * obtainMsg handles those codes by handing the list to the adapter, ending the refresh animation
 * and deciding whether pull-up stays enabled. The isRefreshing flag keeps a second pull from
 * starting another load while one is pending.
 */
package com.bravavel.financialmanagement.module;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravavel.financialmanagement.MFinancialApp;
import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.adapter.MProductOneListAdapter;
import com.bravavel.financialmanagement.entity.MProduct;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyPopMenu;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;

import java.util.ArrayList;
import java.util.List;

public class ProductCataActivity extends MBaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>, MHandlerInterface {
	
	/**
	 * Message codes posted by the two tasks and switched on in obtainMsg.
	 */
	public static final int FINISH_REFRESH = 100;
	public static final int FINISH_LOAD_MORE = 101;
	private MyTitleBar mTitleBar;
	private MyPopMenu popMenu;
	private PullToRefreshListView mExpandList;
	private MProductOneListAdapter mAdapter;
	/**
	 * Set when onRefresh starts a load and cleared in obtainMsg; while it is true, further pulls
	 * only close the indicator.
	 */
	private boolean isRefreshing;
	private List<MProduct> productList = new ArrayList<MProduct>();
	private List<String> itemList = new ArrayList<String>();
	private String[] cataStr = {"互联网理财产品","P2P理财产品", "银行理财产品", "信托理财产品"};
	private int currentCata = 0;	//0：互联网、1：p2p、2：银行、3：信托
	private LinearLayout ll;
	
	private boolean isInitView = true;
	private MHandlerManager.MyHandler mHandler;//Handler

	private int listVisibleItemCount = 100;	//listView可展示的item数
	
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_cata);

		// Handler obtained for this MHandlerInterface; the tasks post their finish codes through
		// it.
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		
		initApp();
		initView();
	}

	private void initApp() {
		if (MFinancialApp.isFirstRun) {
			MGoBack.getInstance().initialize();
		}
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void initView() {
		
		ll = (LinearLayout) findViewById(R.id.ll);
		
		mExpandList = (PullToRefreshListView) findViewById(R.id.product_expand_list);
		mExpandList.getRefreshableView().setDivider(null);
		mExpandList.getRefreshableView().setSelector(android.R.color.transparent);
		mExpandList.setOnRefreshListener(this);
		// BOTH lets the user pull down from the top to refresh and pull up from the bottom to load
		// more; obtainMsg may narrow this later.
		mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
		
		// The proxy with includeStart false and includeEnd true sets these labels only on the
		// bottom, load-more indicator.
		mExpandList.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.pull_to_load));
		mExpandList.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		mExpandList.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));

		// The adapter first gets a one-item placeholder list. Later code always hands it the
		// newest list through setList, because productList is replaced rather than cleared.
		clearProduct();
		ListView actualListView = mExpandList.getRefreshableView();
		mAdapter = new MProductOneListAdapter(this, productList, actualListView);
		actualListView.setAdapter(mAdapter);
		// Makes sure the initial load is started only once, on the first initView call.
		if (isInitView) {
			autoListRefresh();
			new GetRefreshDataTask().execute();
			isInitView = false;
		}

		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		
		
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_RIGH_BTN_WORD, "", "更多");
		
		
		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductCataActivity.this, MMoreMainActivity.class);
				ProductCataActivity.this.startActivity(intent);
				setGoBack();
			}
		});

		// Menu positions 0 to 3 are used directly as currentCata, so this order must match the
		// cases in getProduct and getNextProduct.
		itemList.add(cataStr[0]);
		itemList.add(cataStr[1]);
		itemList.add(cataStr[2]);
		itemList.add(cataStr[3]);
		popMenu = (MyPopMenu) findViewById(R.id.popmenu);
		popMenu.setPop(itemList);
		popMenu.setSelectedDataChange(new MyPopMenu.SelectedChange() {

			@Override
			public void dataChange(int position) {
				Log.v("AAA", itemList.get(position));
				currentCata = position;
				autoListRefresh();
				new GetRefreshDataTask().execute();
			}
		});
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			// Back shows an exit confirmation instead of closing, and returning true consumes the
			// key. Confirm exits the whole client; cancel only closes the dialog.
			createCustomDialog("温馨提示", "您确认要退出系统？", new String[] { "确定", "取消" }, new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MActivityManager.exitClient();
					finish();
					dismissCustomDialog();
				}
			}, new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissCustomDialog();
				}
			});
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void clearProduct(){
		// Assigns a fresh list holding one blank product, so an adapter still pointing at the old
		// list keeps its old rows until setList is called.
		productList = new ArrayList<MProduct>();
			MProduct p = new MProduct();
			p.setId("");
			p.setFundName("");
			productList.add(p);
	}
	
	private void autoListRefresh() {
		clearProduct();
		mAdapter.setList(productList);
		mAdapter.notifyDataSetChanged();

		// Ends any running refresh animation before showing the refreshing header again
		// programmatically.
		mExpandList.onRefreshComplete();
		mExpandList.setRefreshing(true);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(!isRefreshing){
			isRefreshing = true;
			// Update the LastUpdatedLabel
			if(mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				new GetRefreshDataTask().execute();
			}
			else if(mExpandList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)
				new GetMoreDataTask().execute();
		}else{
			mExpandList.onRefreshComplete();
		}
	}
	
	private class GetRefreshDataTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			try {
				// Only a one second delay happens off the UI thread. The data is built in
				// onPostExecute on the UI thread, so productList is only touched there.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			getProduct(currentCata);
			mHandler.sendEmptyMessage(FINISH_REFRESH);
			super.onPostExecute(result);
		}

	}
	
	private void getProduct(int postion){
		// Replaces the list with sample items for the category, 10, 20, 4 or 23 of them, with ids
		// from code0 upward; an unknown position leaves it empty.
		productList = new ArrayList<MProduct>();
		switch (postion) {	//0：互联网、1：p2p、2：银行、3：信托
		case 0:
			for(int i = 0; i < 10; i ++){
				MProduct p = new MProduct();
				p.setId("code"+i);
				p.setFundName("互联网n"+i);
				productList.add(p);
			}
			break;
		case 1:
			for(int i = 0; i < 20; i ++){
				MProduct p = new MProduct();
				p.setId("code"+i);
				p.setFundName("P2Pname"+i);
				productList.add(p);
			}
			break;
		case 2:
			for(int i = 0; i < 4; i ++){
				MProduct p = new MProduct();
				p.setId("code"+i);
				p.setFundName("银行n"+i);
				productList.add(p);
			}
			break;
		case 3:
			for(int i = 0; i < 23; i ++){
				MProduct p = new MProduct();
				p.setId("code"+i);
				p.setFundName("信托n"+i);
				productList.add(p);
			}
			break;
		default:
			break;
		}
	}
	
	private void getNextProduct(int postion){
		// Appends ten items to the current list whatever the category, with ids new code0 to new
		// code9 each time. For category 2, one call takes the list from 4 to 14 items.
		switch (postion) {	//0：互联网、1：p2p、2：银行、3：信托
		case 0:
			for(int i = 0; i < 10; i ++){
				MProduct p = new MProduct();
				p.setId("new code"+i);
				p.setFundName("互联网new"+i);
				productList.add(p);
			}
			pageIndex ++;
			break;
		case 1:
			for(int i = 0; i < 10; i ++){
				MProduct p = new MProduct();
				p.setId("new code"+i);
				p.setFundName("P2Pnew"+i);
				productList.add(p);
			}
			pageIndex ++;
			break;
		case 2:
			for(int i = 0; i < 10; i ++){
				MProduct p = new MProduct();
				p.setId("new code"+i);
				p.setFundName("银行new"+i);
				productList.add(p);
			}
			pageIndex ++;
			break;
		case 3:
			for(int i = 0; i < 10; i ++){
				MProduct p = new MProduct();
				p.setId("new code"+i);
				p.setFundName("信托new"+i);
				productList.add(p);
			}
			pageIndex ++;
			break;
		default:
			break;
		}
	}
	
	private class GetMoreDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			getNextProduct(currentCata);
			mHandler.sendEmptyMessage(FINISH_LOAD_MORE);
			super.onPostExecute(result);
		}
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case FINISH_REFRESH:
			// The task has replaced or extended productList, so the adapter must be given it again
			// before notifyDataSetChanged.
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			// Pull-up stays enabled only when the rows fill the layout; otherwise only pull-down
			// refresh remains.
			if(wantLodingMore()){
				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			break;
		case FINISH_LOAD_MORE:
			mAdapter.setList(productList);
			mAdapter.notifyDataSetChanged();
			isRefreshing = false;
			mExpandList.onRefreshComplete();
			if(wantLodingMore()){
				mExpandList.setMode(PullToRefreshBase.Mode.BOTH);
			}else{
				mExpandList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * listView中全部item总高度是否不小于布局高度
	 * @return
	 */
	private boolean wantLodingMore(){
		// Builds a fresh view for every row, measures it with an unspecified size (spec 0) and
		// sums the heights. For example, 4 rows of 120 px give 480, which is below a 1000 px
		// layout, so the method returns false.
		int totalHeight = 0;
		int len = mAdapter.getCount();
		for(int i=0;i<len;i++) {
			View listItem = mAdapter.getView(i, null, mExpandList);
			listItem.measure(0,0);
			totalHeight += listItem.getMeasuredHeight();
		}
		
		// If ll has not been measured yet its height is 0, so any list counts as filling it.
		return ll.getMeasuredHeight() <= totalHeight;
	}

	/**
	 * Records this class name under back2 on the MGoBack stack, called right after the More screen
	 * is started.
	 */
	public void setGoBack() {
		Bundle b = new Bundle();
		b.putString("back2", getClass().getName());

		MGoBack.getInstance().push(b);
	}

}
