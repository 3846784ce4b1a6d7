/*
 * Pager adapter for five product-list tabs: titles come from the array given to the constructor,
 * and each page position maps to one fragment class.
 */
package com.bravavel.financialmanagement.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bravavel.financialmanagement.module.main.MProductListBankFragment;
import com.bravavel.financialmanagement.module.main.MProductListFundFragment;
import com.bravavel.financialmanagement.module.main.MProductListInternetFragment;
import com.bravavel.financialmanagement.module.main.MProductListP2PFragment;
import com.bravavel.financialmanagement.module.main.MProductListTrustFragment;

import java.util.ArrayList;
import java.util.List;

public class MMainPagerAdapter extends FragmentPagerAdapter {
	private final List<String> catalogs = new ArrayList<String>();
	private Fragment f ;
	public MMainPagerAdapter(Fragment f,FragmentManager fm, String[] list) {
		super(fm);
		this.f=f;
		// Copies the titles so later changes to the caller's array don't alter the tab titles.
		for (int i = 0; i < list.length; i++) {
			catalogs.add(list[i]);
		}
	}


	@Override
	public CharSequence getPageTitle(int position) {
		return catalogs.get(position);
	}

	@Override
	public int getCount() {
		return catalogs.size();
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Page order is fixed as Internet, P2P, Fund, Bank, Trust for positions 0 to 4, and other
		// positions return null; the titles array has to follow this order for labels to match
		// pages.
		switch (position) {
		case 0:
			fragment = new MProductListInternetFragment();
			break;
		case 1:
				fragment = new MProductListP2PFragment();
			break;
		case 2:
			fragment = new MProductListFundFragment();
			break;
		case 3:		
			fragment = new MProductListBankFragment();
			break;	
		case 4:
			fragment = new MProductListTrustFragment();
			break;
		}
		return fragment;
	}
}
