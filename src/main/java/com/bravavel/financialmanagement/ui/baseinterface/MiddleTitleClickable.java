/*
 * Callback for hosts whose middle title text responds to taps.
 */
package com.bravavel.financialmanagement.ui.baseinterface;

/**    
 * 实现这个接口的 Activity或者Fragment 中间TitleTextView能被点击    
 */
public interface MiddleTitleClickable {
	void onTitleClick();
}
