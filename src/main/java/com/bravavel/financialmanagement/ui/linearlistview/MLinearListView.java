/*
 * Builds a fresh view for every adapter row on each setAdapter call and keeps no link to the
 * adapter, so later data changes show only after another setAdapter call.
 */
package com.bravavel.financialmanagement.ui.linearlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;
import android.widget.LinearLayout;

/**
 * 不滚动的列表：把适配器的每一行竖直排在 LinearLayout 里，可放进 ScrollView。
 */
public class MLinearListView extends LinearLayout {

	public MLinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		// Clearing first keeps a second call from appending rows.
		removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			addView(adapter.getView(i, null, this));
		}
	}
}
