/*
 * Shows a rotating loading image inside a layout inflated from XML. The constructor reads two
 * custom attributes, an optional image and a rotation speed. startProgress shows the image and
 * runs a rotate animation whose duration is that speed, and dismissProgress hides the image and
 * clears the animation.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravavel.financialmanagement.R;

/**
 * 新的loadingbar
 * 
 */
public class MyLoadingBar extends LinearLayout
{
	/**
	 * Animation duration in milliseconds, replaced by the rotateSpeed attribute or by its default
	 * of 500.
	 */
	private long speed = 500 ;

	private ImageView loadingIv ;

	private LayoutInflater inflater ;

	private Context cxt ;

	private Drawable drawable ;
	
	private Animation animation;

	public MyLoadingBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		cxt = context ;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		inflater.inflate(R.layout.ui_my_loading_bar, this);

		loadingIv = (ImageView) findViewById(R.id.loading_iv);
			
		setCustomAttributes(attrs) ;
	}

	private void setCustomAttributes(AttributeSet attrs)
	{
		TypedArray a = cxt.obtainStyledAttributes(attrs, R.styleable.myLoadingBar);
		drawable = a.getDrawable(R.styleable.myLoadingBar_loadingImage);
		speed = a.getInteger(R.styleable.myLoadingBar_rotateSpeed, 500);
		if (drawable != null)
		{
			loadingIv.setImageDrawable(drawable);
		}
		// The TypedArray must be recycled after reading. Without a loadingImage attribute, the
		// image from the layout stays.
		a.recycle();
	}

	/**
	 * 开始loading,调用动画
	 */
	public void startProgress()
	{
		loadingIv.setVisibility(View.VISIBLE);
		// Each call loads a new animation instance from the rotate_anim resource.
		Animation animation = AnimationUtils.loadAnimation(cxt, R.anim.rotate_anim);
		animation.setDuration(speed);
		loadingIv.startAnimation(animation);
	}

	/**
	 * 隐藏loading控件并清除动画
	 */
	public void dismissProgress()
	{
		loadingIv.setVisibility(View.GONE);
		loadingIv.setAnimation(null);
	}
}
