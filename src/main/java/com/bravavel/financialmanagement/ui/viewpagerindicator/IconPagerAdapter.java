/*
 * Supplies an icon resource for each page index, plus the total page count.
 */
package com.bravavel.financialmanagement.ui.viewpagerindicator;

public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	public int getCount();
}
