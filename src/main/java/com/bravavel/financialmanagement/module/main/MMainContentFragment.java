/*
 * Builds the main screen's content: a ViewPager of five category pages fed by MMainPagerAdapter, a
 * tab strip bound to that pager, and a title bar whose left image toggles the SlidingMenu and
 * whose right button opens MMoreMainActivity. The tab strip reports page changes back through
 * onPageSelected, which changes the SlidingMenu's mode and touch mode so the side menu follows the
 * current page. The menu has to come in through the one-argument constructor before the view is
 * built, since both the left button and onPageSelected call it.
 */
package com.bravavel.financialmanagement.module.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.adapter.MMainPagerAdapter;
import com.bravavel.financialmanagement.module.more.MMoreMainActivity;
import com.bravavel.financialmanagement.ui.MHomeCategoryTabStrip;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.ui.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;

/**
 * MMainActivity builds this fragment with its SlidingMenu. The system re-creates a saved one
 * through the no-argument constructor, and MMainActivity then replaces it with a new one.
 */
@SuppressLint("ValidFragment")
public class MMainContentFragment extends Fragment implements MHomeCategoryTabStrip.OnPageSelected,MHandlerInterface{

	/**
	 * Tab titles, one per page; the array is handed to MMainPagerAdapter in onCreateView.
	 */
	private String[] title = { "互联网", "P2P ", "基金", "银行", "信托" };
	private MMainPagerAdapter adapter;
	public static final int FINISH_REFRESH = 100;

	
	private SlidingMenu menu;

	public MMainContentFragment() {
		super();
	}

	/**
	 * MMainActivity uses this constructor; it stores the menu that the left title button and
	 * onPageSelected both drive.
	 */
	public MMainContentFragment(SlidingMenu menu) {
		super();
		this.menu = menu;
	}
	private MyTitleBar mTitleBar;
	
	private MHandlerManager.MyHandler mHandler;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		view = inflater.inflate(R.layout.layout_content, null);
		viewPager = (ViewPager) view.findViewById(R.id.first_pager);
		adapter = new MMainPagerAdapter(this, getFragmentManager(), title);      
		viewPager.setAdapter(adapter);
		tabs = (MHomeCategoryTabStrip) view.findViewById(R.id.category_strip);
		// The strip is bound to the pager only after the adapter is set, and is then registered
		// with this fragment as listener so onPageSelected runs on each page change.
		tabs.setViewPager(viewPager);
	    tabs.setOnPageSelected(this);
	    
	    
		mTitleBar = (MyTitleBar) view.findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(getActivity(), mTitleBar, MTitleFactory.TITLE_TYPE_LEFT_IMAGE_RIGHT_WORD, "拇指金融", "");
		TextView rightBtn =  mTitleBar.getRightButton();
		rightBtn.setBackgroundResource(R.drawable.setting);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent0 = new Intent(getActivity(),MMoreMainActivity.class);
				startActivity(intent0);
				((MMainActivity) getActivity()).setGoBack();
				// overridePendingTransition comes right after startActivity so the slide animation
				// applies to this launch.
				getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});
		
		
		ImageView left =  mTitleBar.getSpecialLeftButton();
		left.setImageResource(R.drawable.m_user_title);
		left.setBackgroundResource(R.drawable.m_user_title);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menu.toggle(true);
			}
		});
		
		return view;
	}
	public ViewPager viewPager;

	private MHomeCategoryTabStrip tabs;

	private View view;

	@Override
	public void onPageSelected(int position) {
		
		if(adapter!=null){
			// With one page or fewer the menu settings are left as they are.
			if(adapter.getCount()>1){	
				Log.v("AAA", "页数"+ position);
				// 只有第一页允许滑出侧边菜单
				if(position ==0){
					menu.setMode(0);
					menu.setTouchModeAbove(1);
				}else{
					menu.setMode(2);
					menu.setTouchModeAbove(2);
				}
			}
		}
	}
	@Override
	public void obtainMsg(Message msg) {
	}

}
