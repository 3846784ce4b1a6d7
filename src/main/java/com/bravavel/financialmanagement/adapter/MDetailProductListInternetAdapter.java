/*
 * List adapter that binds a list of string maps to rows inflated from m_detail_product_item,
 * reusing views through a ViewHolder stored as the row's tag. Each row shows the Desc, Value and
 * Sort entries, and the sign of Value picks the profit text color.
 */
package com.bravavel.financialmanagement.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MDetailProductListInternetAdapter extends BaseAdapter {
	private List<? extends Map<String,?>> data;
	private LayoutInflater mInflater;
	private Context cxt;

	public MDetailProductListInternetAdapter(Context context,List<HashMap<String,String>> data) {
		this.cxt=context;
		this.data = data;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the row map, so callers must index the data list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mInflater.inflate(R.layout.m_detail_product_item,null);

			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_profit = (TextView) convertView.findViewById(R.id.tv_profit);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);

			convertView.setTag(holder);
			convertView.setId(position);
		} else {
			// Recycled row: reuse the TextViews found when it was inflated instead of searching
			// the view tree again.
			holder = (ViewHolder) convertView.getTag();
		}
		/**
		*
		*数据
		**/
		if(data.get(position).get("Desc")!=null){
			holder.tv_time.setText(data.get(position).get("Desc").toString());
		}
		// Skips the profit field when Value is missing, blank, or the literal text "null".
		if(data.get(position).get("Value")!=null&&!data.get(position).get("Value").toString().trim().equals("") 
				&&!data.get(position).get("Value").toString().trim().equals("null")){
			// Parses the text before the first percent sign, e.g. "3.25%" gives 3.25 and turns
			// red, "-1.2%" green, "0%" gray; non-numeric text throws NumberFormatException.
			double tmpValue=Double.parseDouble(data.get(position).get("Value").toString().split("%")[0]);
			if(tmpValue>0)
				holder.tv_profit.setTextColor(cxt.getResources().getColor(R.color.red));
			else if(tmpValue<0)
				holder.tv_profit.setTextColor(cxt.getResources().getColor(R.color.green));
			else
				holder.tv_profit.setTextColor(cxt.getResources().getColor(R.color.gray));
			holder.tv_profit.setText(data.get(position).get("Value").toString());
		}
		if(data.get(position).get("Sort")!=null){
			holder.tv_rank.setText(data.get(position).get("Sort").toString());
		}
		
		return convertView;
	}

	public class ViewHolder {
		public TextView tv_time,tv_profit,tv_rank;
	}
}
