/*
 * A green title bar view that inflates the ui_my_title_bar layout into itself, caches its child
 * views, and then offers setters and getters for the title texts, the left, right and
 * second-to-right buttons, and a refresh indicator. The progress indicator works in one of two
 * modes, chosen by isProgressBarInTitle: a refresh icon and progress bar pair beside the title, or
 * a standalone progress bar that takes the place of the second-to-right button. Call one of the
 * setProgressBarInTitle overloads before startProgressbar or stopProgressbar for the in-title mode
 * to apply; until then, those methods use the standalone bar. Screen density and width, read once
 * at construction, decide button height and whether extra padding is added.
 */
package com.bravavel.financialmanagement.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.util.MFormattion;

public class MyTitleBar extends LinearLayout {
	private TextView titleName;
	private TextView subTitleName;
	protected ImageView logo;
	private TextView mRightButton;
	private TextView leftButton;
	private ImageView leftSpecialBtn;
	private TextView mSecondToRightButton;
	private RelativeLayout rlSecondToRight;
	private ProgressBar mProgressBar;
	/**
	 * Both defaults are replaced in init from the display metrics; density turns dp into pixels in
	 * setCustomRightButton, and width (in pixels) decides whether buttons get extra padding.
	 */
	private float density = 1;
	private int width = 480;
	private RelativeLayout title_right_refresh;
	private ProgressBar title_progress_bar;
	private LinearLayout llTitle;
	private RelativeLayout rl_title_refresh;
	/**
	 * Decides which indicator startProgressbar, stopProgressbar and isProgressBarInvisible act on;
	 * false means the standalone bar that swaps with the second-to-right button.
	 */
	private boolean isProgressBarInTitle = false;

	public MyTitleBar(Context context) {
		super(context);
		init(context);
	}

	public MyTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@SuppressWarnings("deprecation")
	private void init(Context context) {
		Resources resource = getResources();
		density = resource.getDisplayMetrics().density;
		width = resource.getDisplayMetrics().widthPixels;
		setMeasuredDimension(ViewGroup.LayoutParams.MATCH_PARENT, (int) resource.
				getDimension(R.dimen.titlebar_height));
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(getResources().getColor(R.color.green));
		// With a weight sum of 1, any child layout weights in the inflated layout are read as
		// fractions of the bar width.
		this.setWeightSum(1);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout's views directly to the bar, so
		// InitViews can only find them after this call.
		inflater.inflate(R.layout.ui_my_title_bar, this);
		InitViews();
	}

	private void InitViews() {
		titleName = (TextView) findViewById(R.id.titleName);
		subTitleName = (TextView) findViewById(R.id.subTitleName);
		mRightButton = (TextView) findViewById(R.id.query);
		leftButton = (TextView) findViewById(R.id.leftButton);
		rlSecondToRight = (RelativeLayout) findViewById(R.id.fl);
		logo = (ImageView) findViewById(R.id.logo);
		leftSpecialBtn = (ImageView) findViewById(R.id.leftSpecialBtn);
		// Starting states: the special left button and the standalone bar are gone, while the
		// second-to-right button is INVISIBLE, so it still holds its layout space.
		leftSpecialBtn.setVisibility(View.GONE);
        mSecondToRightButton = (TextView) this.findViewById(R.id.second_to_right);
        mSecondToRightButton.setVisibility(View.INVISIBLE);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        mProgressBar.setVisibility(View.GONE);
        title_right_refresh = (RelativeLayout) this.findViewById(R.id.title_right_refresh);
        title_progress_bar = (ProgressBar) this.findViewById(R.id.title_progress_bar);
        llTitle = (LinearLayout) this.findViewById(R.id.llTitle);
        rl_title_refresh = (RelativeLayout) this.findViewById(R.id.rl_title_refresh);
	}
	
	//返回键
	public TextView getLeftButton(){
		return leftButton;
	}
	//查询按钮
	public TextView getRightButton(){
		return mRightButton;
	}

	public ImageView getSpecialLeftButton(){
		return leftSpecialBtn;
	}
	/**
	 * 设置title的背景，默认为绿色背景
	 */
	public void setSelfBackground(int resid) {
		// resid must name a color resource, because it is resolved to a color value rather than
		// used as a drawable.
		this.setBackgroundColor(this.getResources().getColor(resid));
	}
	
	/**
	 * 1） mode为title中只有一行文本 <br>
	 * 2） mode为title中有两行文本 <br>
	 */
	public void setTitleMode(int mode){
		Resources resource = getResources();
		// Modes 1 and 3 both allow one line but read different size dimensions; any other value
		// leaves the title unchanged.
		if(mode == 1){
			titleName.setMaxLines(1);	
			// getDimension already returns pixels, so the size is applied in PX units to avoid
			// scaling it a second time.
			titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimension(R.dimen.titlebar_textsize_singleLine));
		}else if(mode == 2){
			titleName.setMaxLines(2);	
			titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimension(R.dimen.titlebar_textsize_doubleLine));
		}else if(mode == 3){		
			titleName.setMaxLines(1);	
			titleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, resource.getDimension(R.dimen.titlebar_textsize_smalls));
		}
	}
	
	public void setRightButtonEnabled(boolean isEnabled){
		this.getRightButton().setEnabled(isEnabled);
		// A disabled button gets opaque grey text; an enabled one gets white.
		this.getRightButton().setTextColor(isEnabled?Color.WHITE:0xFFAAAAAA);
	}
	
	/**
	 * In-title mode: the second-to-right button is hidden, but a tap on the title area forwards to
	 * it with performClick, so its listener still runs; the refresh icon shows and its progress
	 * bar stays gone until startProgressbar.
	 */
	public void setProgressBarInTitle(){
		this.isProgressBarInTitle = true;
		this.mProgressBar.setVisibility(View.GONE);
		this.setSecondToRightButtonVisibility(View.GONE);
		llTitle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSecondToRightButton.performClick();
			}
		});
		rl_title_refresh.setVisibility(View.VISIBLE);
		title_right_refresh.setVisibility(View.VISIBLE);
		title_progress_bar.setVisibility(View.GONE);
	}
	
	/**
	 * Same in-title mode, but the title area uses the given listener and the second-to-right
	 * button stays visible.
	 */
	public void setProgressBarInTitle(OnClickListener l){
		this.isProgressBarInTitle = true;
		this.mProgressBar.setVisibility(View.GONE);
		this.setSecondToRightButtonVisibility(View.VISIBLE);
		llTitle.setOnClickListener(l);
		rl_title_refresh.setVisibility(View.VISIBLE);
		title_right_refresh.setVisibility(View.VISIBLE);
		title_progress_bar.setVisibility(View.GONE);
	}
	
	public void setProgressBarInTitle(boolean isProgressBarInTitle){
		this.isProgressBarInTitle = isProgressBarInTitle;
		if(this.isProgressBarInTitle){
			setProgressBarInTitle();
		}else{
			this.mProgressBar.setVisibility(View.GONE);
			this.setSecondToRightButtonVisibility(View.VISIBLE);
			rl_title_refresh.setVisibility(View.GONE);
			title_right_refresh.setVisibility(View.GONE);
			title_progress_bar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows the same views as the listener overload but never sets isProgressBarInTitle, so start
	 * and stop keep using whichever mode was set before.
	 */
	public void setProgressBarInTitleSelfund(OnClickListener l){
		this.mProgressBar.setVisibility(View.GONE);
		this.setSecondToRightButtonVisibility(View.VISIBLE);
		llTitle.setOnClickListener(l);
		rl_title_refresh.setVisibility(View.VISIBLE);
		title_right_refresh.setVisibility(View.VISIBLE);
		title_progress_bar.setVisibility(View.GONE);
	}
	
	public void setLogoInVisible(){
		logo.setVisibility(View.GONE);
	}
	
	/**
	 * Clears the right button's listener without touching progress state or the title.
	 */
	public void reset(){
		mRightButton.setVisibility(View.VISIBLE);
		mSecondToRightButton.setVisibility(View.INVISIBLE);
		mRightButton.setOnClickListener(null);
	}

	/**
	 * rightMargin is in pixels and is written into the button's existing params; the cast requires
	 * its parent to be a RelativeLayout.
	 */
	public void setSecondToRightButtonAppearence(int resid, String text, int rightMargin) {
		mSecondToRightButton.setBackgroundResource(resid);
		mSecondToRightButton.setText(text);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSecondToRightButton.
                getLayoutParams();
		lp.rightMargin = rightMargin;
	}
	
	public void setSecondToRightButtonRightMargin(int rightMargin) {
		
        // The cast requires rlSecondToRight's parent to be a LinearLayout; the margin is in
        // pixels.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rlSecondToRight.
                getLayoutParams();
		lp.rightMargin = rightMargin;
	}
	
	public void setSecondToRightButtonListener(OnClickListener l) {
		// Setting a listener also makes the button INVISIBLE; setSecondToRightButtonVisibility
		// must be called to show it.
		mSecondToRightButton.setVisibility(View.INVISIBLE);
		mSecondToRightButton.setOnClickListener(l);
	}
	
	public void setSecondToRightButtonClickable(boolean isClickable) {
		mSecondToRightButton.setClickable(isClickable);
	}
	
	// 停止刷新并显示RightButton
	public void stopProgressbar() {
	    // Each branch acts only while its progress bar is showing, so repeated calls do nothing;
	    // stopping puts back the view that startProgressbar hid.
	    if (isProgressBarInTitle) {
	        if (title_progress_bar.getVisibility() != View.GONE) {
                title_right_refresh.setVisibility(View.VISIBLE);
                title_progress_bar.setVisibility(View.GONE);
            }
	    } else if (mProgressBar.getVisibility() != View.GONE) {
	        mSecondToRightButton.setVisibility(View.VISIBLE);
	        mProgressBar.setVisibility(View.GONE);
	    }
	}
	
	public void stopProgressbarAndHideRightButtons() {
	    // Only delegates, so the buttons end in the same state as after stopProgressbar.
	    stopProgressbar();
	}

	/**
	 * Returns true when the active mode's bar is anything but VISIBLE, so both INVISIBLE and GONE
	 * count.
	 */
	public boolean isProgressBarInvisible() {
	    boolean isVisible = false;
	    if(isProgressBarInTitle){
	    	isVisible = isProgressBarInvisibleInTitleBar();
	    } else {
	    	isVisible = isProgressBarInvisibleNotInTitleBar();
	    }
	    return isVisible;
	}
	/** 进度条在Title中隐藏的检测逻辑 */
	private boolean isProgressBarInvisibleInTitleBar() {
	    boolean isInvisible = false;
	    if (title_progress_bar.getVisibility() != View.VISIBLE)
	        isInvisible = true;
	    return isInvisible;
	}
	/** 进度条不在Title中隐藏的检测逻辑 */
	private boolean isProgressBarInvisibleNotInTitleBar() {
	    boolean isInvisible = false;
	    if (mProgressBar.getVisibility() != View.VISIBLE)
	        isInvisible = true;
	    return isInvisible;
	}
	
	/**
	 * Mirrors stopProgressbar: in-title mode swaps the refresh icon for the bar, while standalone
	 * mode makes the second-to-right button INVISIBLE so the layout does not shift.
	 */
	public void startProgressbar() {
	    if(isProgressBarInTitle){
	        if (title_progress_bar.getVisibility() != View.VISIBLE) {
	            title_right_refresh.setVisibility(View.GONE);
	            title_progress_bar.setVisibility(View.VISIBLE);
	        }
	    }else{
	        if (mProgressBar.getVisibility() != View.VISIBLE) {
	            mSecondToRightButton.setVisibility(View.INVISIBLE);
	            mProgressBar.setVisibility(View.VISIBLE);
	        }
	    }
	}
    /**
     * 左特殊按键
     */
	public void setLeftSpecialButton(int resid, OnClickListener l, int visibility ) {
	    // A non-positive id, such as 0 for no resource, falls back to the white color resource.
	    if(resid <= 0){
	    	resid = R.color.white;
		}
	    leftSpecialBtn.setBackgroundResource(resid);
	    // Padding of 20 raw pixels, not scaled by density, is added only on screens wider than 320
	    // pixels; for example, a 480-pixel screen gets it.
	    if(width > 320 ){
	        leftSpecialBtn.setPadding(20, 0, 20, 0);
	    }
	    leftSpecialBtn.setVisibility(visibility);
		leftSpecialBtn.setOnClickListener(l);
	}

	public TextView getRightSecondButton() {
		return mSecondToRightButton;
	}
	
	public void setSecondToRightButtonVisibility(int visibility) {
		mSecondToRightButton.setVisibility(visibility);
	}
	
	public void setDropDownSwitchVisibility(int visibility){
	}

	public void setSearchButtonListener(OnClickListener iListener) {
		mRightButton.setOnClickListener(iListener);
	}
	
	public void setTitleName(String string){
		titleName.setText(string);		
	}

	public void setTitleFundName(String string1, String string2){		
		subTitleName.setVisibility(View.VISIBLE);
		// The helper receives string2 first, then string1; elements 0 and 1 of its result fill the
		// title and the subtitle.
		String[] titile = MFormattion.getTitleContent6(string2, string1);
		titleName.setText(titile[0]);
		subTitleName.setText(titile[1]);		
	}
	
	public void setTitleNameListener(OnClickListener c){
		titleName.setOnClickListener(c);
	}
	public String getTitleName(){
		return titleName.getText().toString();
	}
	public TextView getTitleNameView(){
		return titleName;
	}

	public TextView getSubTitleNameView(){
		return subTitleName;
	}
	
	/**
	 * The single-argument setTextSize uses sp units, unlike setTitleMode, which sets pixels.
	 */
	public void setNameSize(float size){
		titleName.setTextSize(size);
	}
	
	public void setCustomRightButton(int resid, String string, OnClickListener listener){
		mRightButton.setBackgroundResource(resid);
		mRightButton.setGravity(Gravity.CENTER);
		mRightButton.setText(string);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRightButton.
        		getLayoutParams();
		// 31dp converted to pixels and rounded: at density 1.5, 31 × 1.5 + 0.5 = 47, which
		// truncates to 47 px; the cast requires a LinearLayout parent.
		lp.height = (int) (31.0f * density + 0.5f);
		mRightButton.setGravity(Gravity.CENTER);
		mRightButton.setLayoutParams(lp);
		if(width > 320 ){
			mRightButton.setPadding(20, 0, 20, 0);
		}
		mRightButton.setOnClickListener(listener);
	}
	
	/**
	 * Keeps the background, size and padding already set by the layout or an earlier call.
	 */
	public void setCustomRightButton(String string, OnClickListener listener) {
	    mRightButton.setText(string);
	    mRightButton.setOnClickListener(listener);
	}
	
	public void performClickRightButton(){
	    // Runs whichever listener setSearchButtonListener or setCustomRightButton last installed,
	    // if any.
	    mRightButton.performClick();
	}

	public void setOnTitleLongClickListener(OnLongClickListener l){
		titleName.setOnLongClickListener(l);
	}
	
	public TextView getTitleTextView() {
		return titleName;
	}

	public TextView getQueryButton() {
		return mRightButton;
	}

	public TextView getSecondRightBtn() {
		return mSecondToRightButton;
	}
	
}
