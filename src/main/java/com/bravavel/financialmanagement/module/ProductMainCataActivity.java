/*
 * Home screen with a sliding menu and a swipeable row of five category tabs, each page a
 * NewsFragment created with its title. The left title button toggles the menu, and the right one
 * opens the More screen and records a way back with MGoBack. Back asks for exit confirmation
 * through a MyCustomDialog held in this class's own dialog field, which hides the base class field
 * of the same name.
 */
package com.bravavel.financialmanagement.module;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.bravavel.financialmanagement.MFinancialApp;
import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.fragment.NewsFragment;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.ui.MHomeCategoryTabStrip;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyCustomDialog;
import com.bravavel.financialmanagement.ui.MySlidingMenu;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MGoBack;

import java.util.ArrayList;
import java.util.List;

public class ProductMainCataActivity extends MBaseActivity {
	
	/**
	 * Hides MBaseActivity.dialog. The createDialog and dismissDialog overrides below use this
	 * field, so the base field is never set from here.
	 */
	private MyCustomDialog dialog;
	private MyPagerAdapter adapter;
	private ViewPager pager;
	private MyTitleBar mTitleBar;
	private MHomeCategoryTabStrip tabs;
	/**
	 * Tab order and page count come from this array; each entry is both the tab title and the
	 * fragment argument.
	 */
	private static final String[] CONTENT = new String[] { "互联网理财", "P2P理财", "基金理财", "银行理财产品", "信托" };
	private MySlidingMenu mMenu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_main_cata);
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
		
		mMenu = (MySlidingMenu) findViewById(R.id.id_menu);
		// Clears any touch listener set on the menu view.
		mMenu.setOnTouchListener(null);
		
		
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		
		
		MTitleFactory.setTitlebar(this, mTitleBar, MTitleFactory.TITLE_TYPE_LEFT_BACK_RIGH_BTN_WORD, "大宝", "更多");
		
		mTitleBar.getRightButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductMainCataActivity.this, MMoreMainActivity.class);
				ProductMainCataActivity.this.startActivity(intent);
				setGoBack();
			}
		});
		
		
		mTitleBar.getLeftButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMenu.toggle();
			}
		});

		tabs = (MHomeCategoryTabStrip) findViewById(R.id.category_strip);
        pager = (ViewPager) findViewById(R.id.view_pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
	}

	@Override
	protected void setIntentData() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back opens a confirmation dialog instead of closing, and returning true consumes the
		// key. Confirm exits the client; cancel only closes the dialog.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			
			createDialog("温馨提示", "您确认要退出系统？", new String[]{"确定","取消"}, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MActivityManager.exitClient();
					finish();
					dismissDialog();
				}
			},new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismissDialog();
				}
			});
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	@Override
	public void createDialog(String title,String content,String[] btnNames,View.OnClickListener... listener){
		// Same steps as the base version, but the dialog is stored in this class's field. It is
		// not cancelable, so only its buttons close it.
		dialog = new MyCustomDialog(this,title,content,btnNames,listener);
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void dismissDialog(){
		// Must follow createDialog, since dialog is null until then.
		if(dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public class MyPagerAdapter extends FragmentPagerAdapter {

        private final List<String> catalogs;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            // Copies CONTENT into the title list. getItem still indexes CONTENT directly, so both
            // stay aligned by position.
            this.catalogs = new ArrayList<String>();
            for (int i = 0; i < CONTENT.length; i++) {
                catalogs.add(CONTENT[i]);
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return catalogs.get(position);
        }

        @Override
        public int getCount() {
            return catalogs.size();
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment for the position exists yet in
            // the FragmentManager, so a new NewsFragment is not built on every swipe.
            return NewsFragment.newInstance(CONTENT[position]);
        }

    }
	
	public void setGoBack() {
		// Records this class name under back2 on the MGoBack stack right after the More screen is
		// started.
		Bundle b = new Bundle();
		b.putString("back2", getClass().getName());
		
		MGoBack.getInstance().push(b);
	}

}
