/*
 * Adapts a list of strings to one plain TextView row each. The list is held by reference, not
 * copied, so after changing it the caller has to call notifyDataSetChanged.
 */
package com.bravavel.financialmanagement.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 详情页的信息列表：每条信息一行文字
 */
public class MDetailInfoListAdapter extends BaseAdapter {
	private Context cxt;
	private List<String> data;

	public MDetailInfoListAdapter(Context cxt, List<String> data) {
		this.cxt = cxt;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is given. The cast holds only because every row this
		// adapter returns is a TextView.
		TextView tv = convertView == null ? new TextView(cxt) : (TextView) convertView;
		// Padding is in raw pixels and is applied again to recycled rows too.
		tv.setPadding(20, 10, 20, 10);
		tv.setText(data.get(position));
		return tv;
	}
}
