/*
 * Shows a static about-us page. onCreate inflates the layout and calls initView, which sets a
 * normal title bar and loads the about_us string resource. The text is run through
 * MFormattion.ToDBC and then stringFilter, and the result is rendered as HTML. A first back press,
 * without key repeat, goes through MGoBack instead of the default finish.
 */
package com.bravavel.financialmanagement.module.more;

import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MFormattion;
import com.bravavel.financialmanagement.util.MGoBack;

public class MAboutUsActivity extends MBaseActivity {
	public static final String THIS_KEY = MAboutUsActivity.class.getName();

	private MyTitleBar mTitleBar;
	private TextView content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_about_us);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar,
				MTitleFactory.TITLE_TYPE_NORMAL, "关于我们");

		content = (TextView) findViewById(R.id.content);

		String aboutText = getResources().getString(R.string.about_us);

		// ToDBC runs first, so stringFilter sees the converted text rather than the raw resource.
		aboutText = MFormattion.stringFilter(MFormattion.ToDBC(aboutText));

		// The four non-breaking entities survive HTML parsing and give a visible first-line
		// indent, where plain leading spaces would be collapsed by Html.fromHtml.
		content.setText(Html.fromHtml(" &nbsp;&nbsp;&nbsp;&nbsp;" + aboutText));
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first down event of a back press is consumed here; repeated events fall through
		// to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MGoBack.getInstance().goBack(MAboutUsActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
