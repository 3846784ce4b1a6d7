/*
 * Callback for hosts that handle taps on the second-to-right title button.
 */
package com.bravavel.financialmanagement.ui.baseinterface;

public interface RightSecondButtonClickable {
	
	public void onRightSecondButtonClick();
}
