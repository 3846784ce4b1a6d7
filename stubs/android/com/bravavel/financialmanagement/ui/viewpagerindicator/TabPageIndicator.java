/*
 * Stand-in for ViewPagerIndicator's TabPageIndicator: the served library does not compile against
 * this Android API. It is the project's own tab strip (a tab per page title, a tap changes the page,
 * the page shown is marked) behind the project's PageIndicator interface, and it passes the page
 * events on to the listener given to setOnPageChangeListener.
 */
package com.bravavel.financialmanagement.ui.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.bravavel.financialmanagement.ui.MHomeCategoryTabStrip;

public class TabPageIndicator extends MHomeCategoryTabStrip implements PageIndicator {

	private ViewPager.OnPageChangeListener listener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		pager.setCurrentItem(item);
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
