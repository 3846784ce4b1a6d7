/*
 * Binds MProduct entries to numbered rows with name, channel, expected profit rate, invest cycle
 * and a third column whose content depends on the product type given at construction. Logos load
 * asynchronously through MAsyncImageLoader; the logo view is tagged with URL plus product name and
 * the callback finds it in the ListView by that tag, so a row rebound to another product is not
 * matched. Taps go by position to the listener set with onMyListItemClick.
 */
package com.bravavel.financialmanagement.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MProduct;
import com.bravavel.financialmanagement.util.MAsyncImageLoader;

import java.util.List;

public class MProductTwoListAdapter extends BaseAdapter {
	private OnMyListItemClickIn click;//监听item点击
	private List<MProduct> productData;
	private Context cxt;
	/**
	 * When "3", the third column shows a date labeled as stop-sale date instead of the lowest
	 * amount; it must not be null, since getView calls equals on it.
	 */
	private String productType;
	private MAsyncImageLoader imageLoder;
	private ListView lv;
	private Animation logoAnim;
	public interface OnMyListItemClickIn{
		public void onMyListItemClick(int postion);
	}
	public MProductTwoListAdapter(Context cxt,List<MProduct> productData,ListView lv,String productType) {
		logoAnim = AnimationUtils.loadAnimation(cxt, R.anim.alpha_in);
		this.productData=productData;
		this.cxt=cxt;
		this.imageLoder=new MAsyncImageLoader();
		this.lv=lv;
		this.productType=productType;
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

	public void setList(List<MProduct> productData){
		
		this.productData=productData;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.item_product_cata_list_two, null);
			holder.root=(LinearLayout) convertView.findViewById(R.id.root);
			holder.tv_id=(TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_pname=(TextView) convertView.findViewById(R.id.tv_pname);
			holder.tv_channel=(TextView) convertView.findViewById(R.id.tv_channel);
			holder.tv_expected=(TextView) convertView.findViewById(R.id.tv_expected);
			holder.tv_invest_cycle=(TextView) convertView.findViewById(R.id.tv_invest_cycle);
			holder.tv_lowest_amount=(TextView) convertView.findViewById(R.id.tv_lowest_amount);
			holder.im_logo=(ImageView) convertView.findViewById(R.id.im_logo);
			holder.tv_field_3=(TextView) convertView.findViewById(R.id.tv_field_3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/**
		*数据
		**/
		if(productData.size()==1&&productData.get(0).getFundName()==null){
			// A one-entry list whose fund name is null is a placeholder, so its row is hidden.
			holder.root.setVisibility(View.GONE);
			
		}else{
			holder.root.setVisibility(View.VISIBLE);
			MProduct pd=productData.get(position);
			holder.root.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					click.onMyListItemClick(position);
				}
				
			});
			holder.tv_id.setText((position+1)+".");
			String pname=pd.getpName();
			if(pname.contains("-")){
				int index=pd.getpName().indexOf("-");
				// Unlike the three-column adapter, both halves are trimmed: "Alpha -Beta" becomes
				// "Alpha -" on line one and "Beta" on line two.
				String p1=pname.substring(0, index+1).trim();
				String p2=pd.getpName().substring(index+1, pname.length()).trim();
				pname=p1+"\n"+p2;
			}
			holder.tv_pname.setText(pname);
			//加粗
			TextPaint tp =holder.tv_pname.getPaint();
			tp.setFakeBoldText(true);
			
			holder.tv_channel.setText(pd.getChannelName());
			holder.tv_expected.setText(pd.getExpectedProfitRate());
			holder.tv_expected.getPaint().setFakeBoldText(true);
			holder.tv_invest_cycle.setText(pd.getInvestCycle());
			holder.tv_invest_cycle.getPaint().setFakeBoldText(true);
			// productType is fixed per adapter, so all rows take the same branch.
			if(productType.equals("3")){
				holder.tv_field_3.setText("停售日期");
				holder.tv_lowest_amount.setText(pd.getDate());
				holder.tv_lowest_amount.getPaint().setFakeBoldText(true);				
			}else{
				holder.tv_lowest_amount.setText(pd.getLowestAmount());
				holder.tv_lowest_amount.getPaint().setFakeBoldText(true);
			}
			// String.valueOf turns a null URL into "null", so the tag is still a plain string; the
			// callback looks the view up by this same combination.
			holder.im_logo.setTag(String.valueOf(pd.getLogoURL()).trim()+pd.getpName());
			// Placeholder logo first, replaced by the cached or loaded drawable.
			holder.im_logo.setImageResource(R.drawable.default_logo);
			
					
			// Only null and blank URLs are skipped here.
			if(pd.getLogoURL()!= null && !pd.getLogoURL().trim().equals("")){
				Drawable cachedImage = imageLoder.loadDrawable(pd.getLogoURL().trim(), pd.getpName(),new MAsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl,String id) {
						// Null when no visible row carries this tag any more, e.g. because it was
						// rebound to another product.
						ImageView imageViewByTag = (ImageView) lv.findViewWithTag(imageUrl.trim()+id);
						if(imageViewByTag!=null){
							imageViewByTag.setImageDrawable(imageDrawable);
							imageViewByTag.startAnimation(logoAnim);
						}
					}

				});
				if(cachedImage!=null)
					holder.im_logo.setImageDrawable(cachedImage);
			}
		}
			
		return convertView;
	}
	private class ViewHolder {
		LinearLayout root;
		TextView tv_id;
		TextView tv_pname ;	
		TextView tv_channel;
		TextView tv_expected ;
		TextView tv_invest_cycle;
		TextView tv_lowest_amount;
		TextView tv_field_3;
		ImageView im_logo;	
		
	}
	/**
	 * Must be called before rows can be tapped; clicks call this listener directly.
	 */
	public void onMyListItemClick(OnMyListItemClickIn click) {
		this.click = click;
		
	}

}
