/*
 * Binds MProduct entries to numbered rows with name, code, net worth, increase percent and a trend
 * icon, forwarding taps by position to the listener set through onMyListItemClick. A single entry
 * whose fund name is null is hidden as a placeholder.
 */
package com.bravavel.financialmanagement.adapter;

import android.content.Context;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MProduct;

import java.util.List;

public class MProductThreeListAdapter extends BaseAdapter {
	private OnMyListItemClickIn click;//监听item点击
	private List<MProduct> productData;
	private Context cxt;
	public interface OnMyListItemClickIn{
		public void onMyListItemClick(int postion);
	}
	public MProductThreeListAdapter(Context cxt,List<MProduct> productData) {
		this.productData=productData;
		this.cxt=cxt;
		
	}

	@Override
	public int getCount() {
		return productData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference without notifying; call notifyDataSetChanged afterwards.
	 */
	public void setList(List<MProduct> productData){
		
		this.productData=productData;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.item_product_cata_list_three, null);
			holder.root=(LinearLayout) convertView.findViewById(R.id.root);
			holder.tv_id=(TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_pname=(TextView) convertView.findViewById(R.id.tv_pname);
			holder.tv_pCode=(TextView) convertView.findViewById(R.id.tv_pid);
			holder.tv_profit=(TextView) convertView.findViewById(R.id.tv_profit);
			holder.tv_netchange=(TextView) convertView.findViewById(R.id.tv_netchange);
			holder.im_trend=(ImageView) convertView.findViewById(R.id.im_trend);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/**
		*数据
		**/
		if(productData.size()==1&&productData.get(0).getFundName()==null){
			holder.root.setVisibility(View.GONE);
			
		}else{
			holder.root.setVisibility(View.VISIBLE);
			MProduct pd=productData.get(position);
			// Rebound each time so the listener reports this row's current position; a tap before
			// a listener is set throws NullPointerException.
			holder.root.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					click.onMyListItemClick(position);
				}
			});
			
			// Numbering is one-based: position 0 shows "1.".
			holder.tv_id.setText((position+1)+".");
			String pname=pd.getpName();
			// Splits at the first hyphen, keeping it on line one and trimming only the second
			// part: "Alpha-  Beta Fund" becomes "Alpha-" and "Beta Fund".
			if(pname.contains("-")){
				int index=pd.getpName().indexOf("-");
				String p1=pname.substring(0, index+1);
				String p2=pd.getpName().substring(index+1, pname.length()).trim();
				pname=p1+"\n"+p2;
			}
			holder.tv_pname.setText(pname);
		//加粗
		TextPaint tp =holder.tv_pname.getPaint();
		tp.setFakeBoldText(true);
		
		// Code shown in parentheses, e.g. "(000001)".
		holder.tv_pCode.setText("("+pd.getpCode()+")");
		// Net worth goes into the profit view and the percent into the change view.
		holder.tv_profit.setText(pd.getNetWorth());
		holder.tv_netchange.setText(pd.getIncreasePercent());
		// Only the icon follows the flag here; text colors stay as the layout sets them. A null
		// flag throws.
		if(pd.getIncreaseFlag().trim().equals("up")){
			holder.im_trend.setImageResource(R.drawable.m_up);
					
		}else if(pd.getIncreaseFlag().trim().equals("down")){
			holder.im_trend.setImageResource(R.drawable.m_down);
		}else{
			holder.im_trend.setImageResource(R.drawable.m_flat);
		}
		
			}
		return convertView;
	}
	/**
	 * Views found once per inflated row and kept as its tag.
	 */
	private class ViewHolder {
		LinearLayout root;
		TextView tv_id;
		TextView tv_pname ;	
		TextView tv_pCode;
		TextView tv_profit;
		TextView tv_netchange ;
		ImageView im_trend ;	
		
	}
	public void onMyListItemClick(OnMyListItemClickIn click) {
		this.click = click;
		
	}

}
