/*
 * Binds MProduct entries to ranked rows showing name, channel, fund name, rate and pmf, with a
 * trend icon and text color chosen from the increase flag. Logos load through an
 * MAsyncImageLoader: each logo view is tagged with URL plus product name, and the load callback
 * finds the view in the ListView by that tag, so the image lands only on a row still showing that
 * product. Taps are forwarded by position to the listener set with onMyListItemClick, which must
 * be set before any row is tapped.
 */
package com.bravavel.financialmanagement.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.Log;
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

public class MProductOneListAdapter extends BaseAdapter {
	private OnMyListItemClickIn click;//监听item点击
	private List<MProduct> productData;
	private Context cxt;
	private MAsyncImageLoader imageLoder;
	/**
	 * Searched by tag when an image arrives, since the row that asked for it may have been
	 * recycled.
	 */
	private ListView lv;
	private Animation logoAnim;
	public interface OnMyListItemClickIn{
		public void onMyListItemClick(int postion);
	}
	public MProductOneListAdapter(Context cxt,List<MProduct> productData,ListView lv) {
		// One fade-in animation shared by every logo.
		logoAnim = AnimationUtils.loadAnimation(cxt, R.anim.alpha_in);
		this.productData=productData;
		this.cxt=cxt;
		this.imageLoder=new MAsyncImageLoader();
		this.lv=lv;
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
	 * Swaps the list reference only; the ListView shows it after notifyDataSetChanged is called.
	 */
	public void setList(List<MProduct> productData){
		this.productData=productData;
	}	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(cxt).inflate(R.layout.item_product_cata_list, null);
			holder.root=(LinearLayout) convertView.findViewById(R.id.root);
			holder.tv_count=(TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
			holder.txtPlatform=(TextView) convertView.findViewById(R.id.tv_plateform);
			holder.tv_resource=(TextView) convertView.findViewById(R.id.tv_resource);
			holder.txtProfit=(TextView) convertView.findViewById(R.id.tv_profit);
			holder.txtSharesProfit=(TextView) convertView.findViewById(R.id.tv_shareprofit);
			holder.imTrend=(ImageView) convertView.findViewById(R.id.im_trend);
			holder.im_logo=(ImageView) convertView.findViewById(R.id.im_logo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/**
		*数据
		**/
		if(productData.size()==1&&productData.get(0).getFundName()==null){
			// A one-entry list whose fund name is null is treated as an empty placeholder, and its
			// row is hidden.
			holder.root.setVisibility(View.GONE);
			
		}else{
			// A new listener is set on each bind so the tap reports the position the recycled row
			// now shows.
			holder.root.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					click.onMyListItemClick(position);
				}
				
			});
			holder.root.setVisibility(View.VISIBLE);
			MProduct pd=productData.get(position);
		holder.tv_count.setText((position+1)+"");
		holder.tv_name.setText(pd.getpName());
		//加粗
		TextPaint tp =holder.tv_name.getPaint();
		tp.setFakeBoldText(true);
		
		holder.txtPlatform.setText(pd.getChannelName());
		holder.tv_resource.setText(pd.getFundName());
		holder.txtProfit.setText(pd.getRate());
		holder.txtSharesProfit.setText(pd.getPmf());
		// Flag "up" gives the up icon and red text, "down" the down icon and green, anything else
		// flat and gray; a null flag throws.
		if(pd.getIncreaseFlag().trim().equals("up")){
			holder.imTrend.setImageResource(R.drawable.m_up);
			holder.txtProfit.setTextColor(cxt.getResources().getColor(R.color.red));
			holder.txtSharesProfit.setTextColor(cxt.getResources().getColor(R.color.red));
			
			
		}else if(pd.getIncreaseFlag().trim().equals("down")){
			holder.imTrend.setImageResource(R.drawable.m_down);
			holder.txtProfit.setTextColor(cxt.getResources().getColor(R.color.green));
			holder.txtSharesProfit.setTextColor(cxt.getResources().getColor(R.color.green));
		}else{
			holder.imTrend.setImageResource(R.drawable.m_flat);
			holder.txtProfit.setTextColor(cxt.getResources().getColor(R.color.gray));
			holder.txtSharesProfit.setTextColor(cxt.getResources().getColor(R.color.gray));
		}
		
		holder.im_logo.setTag(String.valueOf(pd.getLogoURL()).trim()+pd.getpName());
		// Placeholder first so a recycled row doesn't show the previous product's logo while
		// loading.
		holder.im_logo.setImageResource(R.drawable.default_logo);
				
		// Null, blank and the literal "null" URLs skip loading and keep the placeholder.
		if(pd.getLogoURL()!= null && !pd.getLogoURL().trim().equals("null")&&!pd.getLogoURL().trim().equals("")){
			Drawable cachedImage = imageLoder.loadDrawable(pd.getLogoURL().trim(), pd.getpName(),new MAsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable,String imageUrl,String id) {
					Log.v("BBB", (position+1)+":::url:::"+imageUrl);
					// Matches only if the loader passes back the URL and id it was given; a null
					// result means the row scrolled away or was rebound.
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
		TextView tv_count;
		TextView tv_name ;	
		TextView txtPlatform;
		TextView tv_resource ;
		TextView txtProfit;
		TextView txtSharesProfit;
		ImageView imTrend ;	
		ImageView im_logo ;	

	}
	public void onMyListItemClick(OnMyListItemClickIn click) {
		this.click = click;
		
	}
}
