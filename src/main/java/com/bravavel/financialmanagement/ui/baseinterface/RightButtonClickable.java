package com.bravavel.financialmanagement.ui.baseinterface;

/**
 * 右边按钮 点击事件<br>
 */
public interface RightButtonClickable {
	/** 右边的按钮被点击了 */
    public void onRightButtonClick();
}
