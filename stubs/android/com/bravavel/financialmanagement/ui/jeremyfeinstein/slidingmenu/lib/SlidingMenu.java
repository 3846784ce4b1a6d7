/*
 * Stand-in for the SlidingMenu library, which no package registry serves. It keeps only what this
 * app calls: a menu view behind a content view; toggle shows the menu by sliding the content
 * aside (to the right for a left menu, to the left for a right one) and hides it again. The mode
 * and touch mode are kept as given; this stand-in has no swipe gesture for them to govern.
 */
package com.bravavel.financialmanagement.ui.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	private static final int RIGHT = 1;

	private View menu;
	private View content;
	private boolean menuShowing;
	private int mode;
	private int touchModeAbove;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMenu(View view) {
		menu = view;
		menu.setVisibility(View.INVISIBLE);
		addView(menu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content = view;
		addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void toggle(boolean animate) {
		menuShowing = !menuShowing;
		menu.setVisibility(menuShowing ? View.VISIBLE : View.INVISIBLE);
		int offset = getWidth() * 3 / 4;
		content.setTranslationX(menuShowing ? (mode == RIGHT ? -offset : offset) : 0);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}
}
