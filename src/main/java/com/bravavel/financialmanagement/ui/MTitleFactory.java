/*
 * Configures a shared title bar for a screen from an integer type code and one or more title
 * strings. setTitlebar first wires the left and right button clicks according to which callback
 * interfaces the context implements. It then resets button visibility to a default, fills the
 * title and optional subtitle, and lets the switch adjust buttons, text size and widths for the
 * given type. setDoubleLineTitle and its helper lay out two strings on two lines in one TextView.
 * Only visibility is reset on each call, so text sizes, backgrounds and widths set by one type
 * stay on the bar if it is configured again with another type.
 */
package com.bravavel.financialmanagement.ui;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.ui.baseinterface.LeftButtonClickable;
import com.bravavel.financialmanagement.ui.baseinterface.RightButtonClickable;
import com.bravavel.financialmanagement.ui.baseinterface.RightSecondButtonClickable;
import com.bravavel.financialmanagement.util.MDisplayUtil;
import com.bravavel.financialmanagement.util.MGoBack;

/**
 * 构造标准标题栏
 *
 */
public class MTitleFactory {

	public static final int TITLE_TYPE_NORMAL = 10;
	
	/**
	 * 分享按钮
	 */
	public static final int TITLE_TYPE_SHARE_STYLE = 99;

	public static final int TITLE_NO_BUTTON = 12;
	
	/**
	 * 带有刷新按钮的标题栏
	 */
	public static final int TITLE_TYEP_REFRESH = 11;

	/**
	 * 申请完成时候的title
	 */
	public static final int TITLE_APPLY_ACCEPTED = 31;

	/**
	 * 隐藏左侧按钮，显示右侧按钮
	 */
	public static final int TITLE_TYPE_RIGHT_REG_BTN = 16;
	
	/**
	 * 基金详情等的标题栏
	 */
	public static final int TITLE_TYPE_ASSERTDETAIL = 66;
	
	/**
	 * Home标题栏
	 */
	public static final int TITLE_TYPE_HOME = 22;
	

	/**
	 * 自选基金标题栏
	 */
	public static final int TITLE_TYPE_SELFFUND = 23;
	/**
	 * 资讯主页
	 */
	public static final int TITLE_TYPE_INFONEWMAIN = 20;
	
	/**
	 * 热点排行主页
	 */
	public static final int TITLE_TYPE_FUNDRANKING = 30;
	
	/**
	 * 资讯页面
	 */
	public static final int TITLE_TYPE_INFONEWCONTENT = 21;
	
	/**
	 * 2级标题栏，我要发表等
	 */
	public static final int TITLE_TYPE_ARTICLE = 9999;
	
	/**
	 * 发表帖子
	 */
	public static final int TITLE_TYPE_PUB_ARTICLE = 111;

	/**
	 * 左侧返回按钮，右侧全文字
	 */
	public static final int TITLE_TYPE_LEFT_BACK_RIGH_BTN_WORD = 77;

	/**
	 * 右侧全文字
	 */
	public static final int TITLE_TYPE_RIGH_BTN_WORD = 78;

	/**
	 * 左侧图标右侧文字
	 */
	public static final int TITLE_TYPE_LEFT_IMAGE_RIGHT_WORD = 79;

	/**
	 * 左侧返回按钮，右侧背景图片
	 */
	public static final int TITLE_TYPE_LEFT_BACK_RIGH_BTN_PIC = 88;
	
	public static void setDoubleLineTitle(String title1,String title2,TextView tv)
	{
		// Titles of 8 or more characters are left-aligned and shorter ones centered; title1 must
		// be non-null because its length is read.
		int maxSize = 8;
		if(title1.length()>=maxSize)
		{
			tv.setGravity(Gravity.LEFT);
		}else
		{
			tv.setGravity(Gravity.CENTER);
		}
		tv.setText(getTitleContent(title1, title2));
	}

	/**
	 * Joins title1, two carriage returns and title2, then inserts a line break after at most the
	 * first 8 characters of title1. For "ABC" and "XY" the result is "ABC\n\r\rXY". For a
	 * 10-character title1 the break falls after its 8th character, so its last 2 characters start
	 * the second line ahead of title2.
	 */
	private static String getTitleContent(String title1,String title2)
	{
		StringBuilder titleContent = new StringBuilder();
		titleContent.append(title1);
		titleContent.append("\r\r");
		titleContent.append(title2);
		int N = title1.length()<8 ? title1.length(): 8;
		titleContent.insert(N, "\n");
		return titleContent.toString();
	}


	/**
	 * 设置leftbutton，rightbutton，logo的显示和隐藏
	 * @param context
	 * @param mTitleBar
	 * @param type
	 */
	public static void setTitlebar(final Context context,MyTitleBar mTitleBar,int type,String ...title )
	{
		// title must hold at least one string, since title[0] is read unconditionally below. A
		// second string becomes the subtitle or, for some types, the right button's text or
		// background resource.
		final TextView tvTitle = mTitleBar.getTitleNameView();
		final TextView tvSubTitle = mTitleBar.getSubTitleNameView();
		final TextView leftButton = mTitleBar.getLeftButton();
		final TextView rigthButton = mTitleBar.getRightButton();
		final TextView rigthSecondButton = mTitleBar.getRightSecondButton();
		
		//实现titlebar接口
		if(context instanceof LeftButtonClickable)
		{
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					((LeftButtonClickable)context).onLeftButtonClick();
				}
			});
		}else
		{
			// When the context does not implement LeftButtonClickable, the left button relabels
			// itself and goes back through MGoBack; the cast requires the context to be an
			// Activity.
			leftButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					leftButton.setText("返回") ;
					MGoBack.getInstance().goBack((Activity)context);
				}
			});
		}
		// The right-side buttons get no listener here unless the context implements the matching
		// interface.
		if(context instanceof RightButtonClickable)
		{
			rigthButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {					
					((RightButtonClickable)context).onRightButtonClick();
				}
			});
		}

		if(context instanceof RightSecondButtonClickable)
		{
		    rigthSecondButton.setOnClickListener(new View.OnClickListener() {
		        public void onClick(View v) {
		            ((RightSecondButtonClickable)context).onRightSecondButtonClick();
		        }
		    });
		}

		//默认显示
		leftButton.setVisibility(View.VISIBLE);
		rigthButton.setVisibility(View.GONE);
		rigthSecondButton.setVisibility(View.GONE);
		mTitleBar.setLogoInVisible();
		
		tvTitle.setText(title[0]);
		
		if(title.length>1)
		{
			tvSubTitle.setVisibility(View.VISIBLE);
			tvSubTitle.setText(title[1]);
		}
		
		//按类型设置显示和隐藏
		switch(type)
		{

	  	    case TITLE_APPLY_ACCEPTED:  //申请基金完成
			leftButton.setVisibility(View.GONE);
			break;

		// Hides the subtitle and shows title[1] as the right button's text instead; background
		// resource 0 clears the button's image so only the text shows.
		case TITLE_TYPE_LEFT_BACK_RIGH_BTN_WORD://左侧返回按钮，右侧全文字
			tvSubTitle.setVisibility(View.GONE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(0);
			if(title.length>1)
				rigthButton.setText(title[1]);
			break;

			case TITLE_TYPE_LEFT_BACK_RIGH_BTN_PIC://左侧返回按钮，右侧背景图片
	                tvSubTitle.setVisibility(View.GONE);
	                rigthButton.setVisibility(View.VISIBLE);
	                // Here title[1] must be the decimal form of a drawable resource id, parsed
	                // with Integer.parseInt, and a non-numeric string throws
	                // NumberFormatException. Without a second string the refresh drawable is used.
	                if(title.length>1)
	                    rigthButton.setBackgroundResource(Integer.parseInt(title[1]));
				else
					rigthButton.setBackgroundResource(R.drawable.mainrefresh);
			break;
			case TITLE_TYPE_LEFT_IMAGE_RIGHT_WORD://左侧图标，右侧文字
			leftButton.setVisibility(View.GONE);
			mTitleBar.getSpecialLeftButton().setVisibility(View.VISIBLE);
			tvSubTitle.setVisibility(View.GONE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(0);
			if(title.length>1)
				rigthButton.setText(title[1]);
			break;
			case TITLE_TYPE_RIGH_BTN_WORD:
			//右侧按钮全文字
			tvSubTitle.setVisibility(View.GONE);
			rigthButton.setVisibility(View.VISIBLE);
			rigthButton.setBackgroundResource(0);

			leftButton.setVisibility(View.GONE);
			if(title.length>1)
				rigthButton.setText(title[1]);
			break;
			case TITLE_TYPE_ARTICLE:
				rigthSecondButton.setVisibility(View.VISIBLE);
				tvTitle.setTextSize(17);
				break;
			case TITLE_TYPE_SHARE_STYLE:
			rigthSecondButton.setVisibility(View.VISIBLE);
			rigthSecondButton.setBackgroundResource(R.drawable.btn_zt_share);
			break;	
			case TITLE_TYPE_ASSERTDETAIL://标题过长时缩小字号
			// A title longer than 10 characters drops to size 15: 11 characters give 15, and 10
			// give 18.
			if(title[0].length()>10)
			{
				tvTitle.setTextSize(15);
			}else
			{
				tvTitle.setTextSize(18);
			}
			break;								
			case TITLE_TYPE_HOME:
				rigthButton.setVisibility(View.VISIBLE);
				// INVISIBLE, unlike GONE, keeps the left button's space in the layout while hiding
				// it.
				leftButton.setVisibility(View.INVISIBLE);			
				rigthSecondButton.setVisibility(View.GONE);

				break;
			case TITLE_TYPE_SELFFUND:
				leftButton.setVisibility(View.VISIBLE);
				rigthButton.setVisibility(View.VISIBLE);
				rigthSecondButton.setVisibility(View.VISIBLE);
				break;
			case TITLE_TYPE_INFONEWMAIN://资讯首页
				rigthSecondButton.setVisibility(View.VISIBLE);
				break;
			case TITLE_TYPE_FUNDRANKING://热点排行首页
				rigthButton.setVisibility(View.VISIBLE);
				rigthSecondButton.setVisibility(View.VISIBLE);
				break;
			case TITLE_TYPE_INFONEWCONTENT://资讯正文页面
				rigthButton.setVisibility(View.VISIBLE);
				rigthButton.setBackgroundResource(0);
				LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) rigthButton.getLayoutParams();
				float density = context.getResources().getDisplayMetrics().density;
				//右侧按钮宽度为40dp
				layoutParams1.width = (int)(40*density+0.5f);
				rigthButton.setGravity(Gravity.CENTER);
				rigthButton.setLayoutParams(layoutParams1);
				if(title.length>1 && title[1]!=null)
					rigthButton.setText(title[1]);
				rigthButton.setEms(2);

				if(tvSubTitle.getText().equals("A+")||tvSubTitle.getText().equals("A-"))
				{
					tvSubTitle.setVisibility(View.GONE);
				}
				break;
			case TITLE_TYPE_PUB_ARTICLE:
				rigthButton.setBackgroundResource(0);
				LinearLayout.LayoutParams layout_11 = (LinearLayout.LayoutParams) rigthButton.getLayoutParams();
				int w = MDisplayUtil.dip2px(context, R.dimen.dip_50);
				layout_11.width = w;
				rigthButton.setGravity(Gravity.CENTER);
				rigthButton.setTextSize(16.0F);
				rigthButton.setLayoutParams(layout_11);
				rigthButton.setVisibility(View.VISIBLE);
				break;
			// Keeps the defaults set above: left button shown and both right buttons hidden.
			case TITLE_TYPE_NORMAL:
				break;	
			case TITLE_NO_BUTTON:
				leftButton.setVisibility(View.GONE);
				break;
			case TITLE_TYEP_REFRESH:
				rigthSecondButton.setVisibility(View.VISIBLE);
				break;				
			case TITLE_TYPE_RIGHT_REG_BTN:
				leftButton.setVisibility(View.GONE);
				rigthButton.setVisibility(View.VISIBLE);
				break;
		}
	}
}
