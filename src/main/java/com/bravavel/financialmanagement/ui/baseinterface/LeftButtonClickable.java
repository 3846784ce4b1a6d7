package com.bravavel.financialmanagement.ui.baseinterface;

/**
 * 左边返回键 点击事件<br>
 */
public interface LeftButtonClickable {
	/** 左边的按钮被点击了 */
	public void onLeftButtonClick();
}
