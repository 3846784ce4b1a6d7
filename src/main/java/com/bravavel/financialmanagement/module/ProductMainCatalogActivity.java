/*
 * Shows four product categories as swipeable pages with a tab strip above them, and a title bar
 * whose right button opens the more screen. The adapter builds one ProductMainCatalogFragment per
 * entry of CONTENT, and the TabPageIndicator takes its tab labels from the same adapter through
 * the shared ViewPager. Pressing back asks for confirmation before the app is exited. Opening the
 * more screen records this activity in MGoBack.
 */
package com.bravavel.financialmanagement.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.bravavel.financialmanagement.MFinancialApp;
import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.fragment.ProductMainCatalogFragment;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyCustomDialog;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.ui.viewpagerindicator.TabPageIndicator;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MGoBack;

public class ProductMainCatalogActivity extends MBaseActivity{
	
	private MyTitleBar mTitleBar;
	private MyCustomDialog dialog;
	
	/**
	 * The order of these titles is the page order, and getCount uses the array length, so adding a
	 * title adds a page and a tab.
	 */
	private static final String[] CONTENT = new String[] {"互联网理财产品","P2P网贷产品","银行理财产品","信托理财产品"};
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_main_catalog);
		FragmentPagerAdapter adapter = new ProductMainAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);

        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        // The indicator must be bound after the adapter is set, because it reads the titles and
        // page count from the pager's adapter.
        indicator.setViewPager(pager);

		initApp();
		initView();
	}
	
	private void initApp(){
		// MGoBack is reset only on a first run.
		if(MFinancialApp.isFirstRun){
			MGoBack.getInstance().initialize();
		}
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar)findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_RIGH_BTN_WORD, "大宝", "更多");
		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到更多列表
				Intent intent = new Intent(ProductMainCatalogActivity.this,MMoreMainActivity.class);
				ProductMainCatalogActivity.this.startActivity(intent);
				// This runs after the new activity is started and stores this class name under
				// "back2".
				setGoBack();
			}
		});
	}

	@Override
	protected void getIntentData() {
		
	}

	@Override
	protected void setIntentData() {
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			createDialog("温馨提示", "您确认要退出系统？",
					new String[]{"确定","取消"}, 
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MActivityManager.exitClient();
							ProductMainCatalogActivity.this.finish();
							dismissDialog();
						}
					},
					new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dismissDialog();
						}
					});
			// Returning true consumes the back key, so the activity is not finished by default;
			// only the confirm button ends it.
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void createDialog(String titleString, String msgString,
			String[] btnString, View.OnClickListener ... listeners) {
		dialog = new MyCustomDialog(this, titleString, msgString, btnString, listeners);
		// A non-cancelable dialog ignores the back key and outside touches, so the user must pick
		// one of the two buttons.
		dialog.setCancelable(false);
		dialog.show();
		
	}

	@Override
	public void dismissDialog() {
		// This acts on whichever dialog createDialog built last, because each back press replaces
		// the field.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/** 记录返回链 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}
	
	
	class ProductMainAdapter extends FragmentPagerAdapter {
        public ProductMainAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	// FragmentPagerAdapter calls this only when no fragment for that position exists yet
        	// in the FragmentManager.
        	Log.v("AAA", CONTENT[position]+"new了一下");
            return ProductMainCatalogFragment.newInstance(CONTENT[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index within the four titles.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }
}
