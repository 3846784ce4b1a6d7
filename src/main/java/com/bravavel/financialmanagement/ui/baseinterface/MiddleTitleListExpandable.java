/*
 * Supplies product names for a title list and receives the index of the chosen one.
 */
package com.bravavel.financialmanagement.ui.baseinterface;

public interface MiddleTitleListExpandable {
    public String [] getProductList();
    public void onProductChose(int index);
}
