/*
 * Builds the main screen in code. A SlidingMenu gets two empty frames, one as menu and one as
 * content, and a single fragment transaction fills both. setGoBack records this screen on the
 * MGoBack stack.
 */
package com.bravavel.financialmanagement.module.main;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bravavel.financialmanagement.util.MGoBack;

/**
 * 主页面：侧滑菜单(MMainMenuFragment)在后，产品列表(MMainContentFragment)在前
 */
public class MMainActivity extends MBaseActivity {

	private SlidingMenu menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	@Override
	protected void initView() {
		menu = new SlidingMenu(this);
		FrameLayout menuFrame = new FrameLayout(this);
		// Ids are set before the transaction, which finds each container by id once the menu is
		// the content view.
		menuFrame.setId(R.id.menu_frame);
		menu.setMenu(menuFrame);
		FrameLayout contentFrame = new FrameLayout(this);
		contentFrame.setId(R.id.content_frame);
		menu.setContent(contentFrame);
		setContentView(menu);

		// One transaction fills both frames, and the content fragment is handed the menu itself as
		// a constructor argument.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new MMainMenuFragment())
				.replace(R.id.content_frame, new MMainContentFragment(menu))
				.commit();
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	/** 记录返回链 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}
}
