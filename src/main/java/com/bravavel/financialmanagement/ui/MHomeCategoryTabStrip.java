/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager registers the strip as the pager's
 * page listener and builds one tab per page title. A tap sets the pager's page, and the pager's
 * page-selected callback recolours the tabs and forwards the position. Call notifyDataSetChanged
 * again whenever the adapter's pages change.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;

/**
 * 分类标签栏：ViewPager 的每一页一个标签，点击标签切换页面，当前页的标签以绿色标出并通知 OnPageSelected。
 */
public class MHomeCategoryTabStrip extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	public interface OnPageSelected {
		public void onPageSelected(int position);
	}

	protected ViewPager pager;
	private LinearLayout tabsContainer;
	private OnPageSelected onPageSelected;

	public MHomeCategoryTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the container to the full width when the tabs are narrower than the strip.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// Takes the pager's single page-change listener slot and replaces any listener set before.
		pager.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	public void setOnPageSelected(OnPageSelected onPageSelected) {
		this.onPageSelected = onPageSelected;
	}

	/**
	 * 按适配器的页标题重建标签
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		// The pager needs its adapter before setViewPager; otherwise this is null and the loop
		// throws.
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setPadding(12, 0, 12, 0);
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// Weight 1 shares the spare width equally among the tabs.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		markTab(pager.getCurrentItem());
	}

	private void markTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			// A position with no tab, such as -1, leaves every tab unselected and gray.
			tab.setSelected(i == position);
			tab.setTextColor(getResources().getColor(i == position ? R.color.green : R.color.gray));
		}
	}

	@Override
	public void onPageSelected(int position) {
		markTab(position);
		if (onPageSelected != null) {
			onPageSelected.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
