/*
 * Shows one centred line of text, the category name passed to newInstance.
 */
package com.bravavel.financialmanagement.module.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 分类页：显示创建时给定的分类名
 */
public class NewsFragment extends Fragment {

	public static NewsFragment newInstance(String type) {
		NewsFragment newFragment = new NewsFragment();
		Bundle bundle = new Bundle();
		// Stored in the arguments Bundle rather than a field, because the framework restores
		// arguments when it recreates the fragment.
		bundle.putString("type", type);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		// Null arguments here, as after a direct constructor call, would throw.
		text.setText(getArguments().getString("type"));
		return text;
	}
}
