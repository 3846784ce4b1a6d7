/*
 * Shows a themed dialog with a title, a message and one or two buttons. The five-argument
 * constructor stores the texts, button names and listeners. onCreate sets the layout, and
 * initializeView binds the stored values; the number of listeners decides whether the second
 * button is shown.
 */
package com.bravavel.financialmanagement.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;

/**
 * 自定义的对话框，要求必须在有1个或2个按钮，如果只有一个按钮，储存数组长度为1，否则为2 为了2个固定按钮不动，
 * 默认列表中第一个值永远对应按钮一 的内容，第二个值永远对应按钮二
 * 
 */
public class MyCustomDialog extends Dialog {

	private String title;
	private String content;
	private View.OnClickListener[] onClickListeners;
	private String[] btnNames;
	private Button btnTwo;
	
     /**
	 * @param context
	 */
	public MyCustomDialog(Context context) {
		super(context);
	}

	/**
	 * @param context
	 * @param theme 表示自定义dialog使用的样式
	 */
	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 使用R.style.dialog_theme样式，指定标题、内容、按钮名称和按钮点击事件
	 */
	public MyCustomDialog(Context context, String title, String content,
			String[] btnNames,
			View.OnClickListener[] onClickListeners) {
		super(context,R.style.dialog_theme);
		this.title=title;
		this.content=content;
		this.onClickListeners=onClickListeners;
		this.btnNames=btnNames;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/*
		 * 指定布局
		 */
		this.setContentView(R.layout.ui_dialog_layout);
		/*
		 * 初始化页面控件
		 */
		initializeView();
	}

	/**
	 * Requires onClickListeners and btnNames to be set, which only the five-argument constructor
	 * does, each with at least one entry. btnNames needs as many entries as there are listeners.
	 */
	private void initializeView()
	{
		TextView tvTitle=(TextView)this.findViewById(R.id.dialog_title);
		TextView tvContent=(TextView)this.findViewById(R.id.dialog_content);
		Button btnOne=(Button)this.findViewById(R.id.dialog_btn_one);
		 btnTwo=(Button)this.findViewById(R.id.dialog_btn_two);
		
		tvTitle.setText(title);
		tvContent.setText(content);
		
		btnOne.setOnClickListener(onClickListeners[0]);
		btnOne.setText(btnNames[0]);
		
		if(!isOnlyOneButton())
		{
			btnTwo.setOnClickListener(onClickListeners[1]);
			btnTwo.setText(btnNames[1]);	
		}
	}
	
	/**
	 * @return 判断是否有两个按钮，如果只有1个就返回true 如果有两个返回false
	 */
	public boolean isOnlyOneButton()
	{
		// Besides returning the answer, this sets the second button's visibility, so btnTwo must
		// already have been found in initializeView. Only the listener count is checked: an array
		// of length 2 returns false and shows the button.
		boolean flag=false;
	    if(onClickListeners.length>1)
	    {
	    	btnTwo.setVisibility(View.VISIBLE);
	    }else
	    {
	    	flag=true;
	    	btnTwo.setVisibility(View.GONE);
	    }
		return flag;
	}

}
