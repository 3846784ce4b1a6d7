package com.bravavel.financialmanagement.ui.handmark.pulltorefresh.library.internal;

import android.view.View;

/**
 * This allows access to setting the Empty View of the AdapterView. It is a
 * helper Interface so that when the setEmptyView method is called we can pass
 * the call to the correct empty-view.
 * 
 */
public interface EmptyViewMethodAccessor {
	/**
	 * Calls upto AdapterView.setEmptyView(View)
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyViewInternal(View emptyView);

	/**
	 * Should call PullToRefreshBase.setEmptyView() which will then
	 * automatically call through to setEmptyViewInternal()
	 * 
	 * @param emptyView - Empty View to be used
	 */
	public void setEmptyView(View emptyView);
}
