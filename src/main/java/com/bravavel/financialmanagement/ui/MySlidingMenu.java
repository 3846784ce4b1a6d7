/*
 * Shows or hides its first child on each toggle call; the other children stay as they are.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 侧滑菜单：第一个子View是菜单，第二个是内容；toggle() 打开或收起菜单。
 */
public class MySlidingMenu extends LinearLayout {

	public MySlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void toggle() {
		// Needs at least one child; with none this is null.
		View menu = getChildAt(0);
		menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
