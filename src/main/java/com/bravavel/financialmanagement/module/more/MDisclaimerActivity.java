/*
 * Shows the usage agreement, reusing the about-us layout. initView opens the bundled asset
 * disclaimer.txt and reads all of it through readText. The text is normalised with
 * MFormattion.ToDBC and then stringFilter and rendered as HTML. Any exception while opening or
 * reading the asset is only printed, so the content view keeps whatever text the layout gave it.
 * Back presses without repeat go through MGoBack.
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MDisclaimerActivity extends MBaseActivity {
	public static final String THIS_KEY = MDisclaimerActivity.class.getName();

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
				MTitleFactory.TITLE_TYPE_NORMAL, "使用协议");

		content = (TextView) findViewById(R.id.content);
		// One try covers opening, reading, filtering and setText, so a failure at any step skips
		// setting the text entirely.
		try {
			InputStream is = getAssets().open("disclaimer.txt");
			String aboutText = readText(is);
			aboutText = MFormattion.stringFilter(MFormattion.ToDBC(aboutText));
			content.setText(Html.fromHtml(aboutText));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MGoBack.getInstance().goBack(MDisclaimerActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the stream line by line and appends "\n" after each line, so a last line without a
	 * terminator still gets one. An empty file gives "". No charset is passed, so the platform
	 * default decodes the bytes. Once the text is parsed as HTML these newlines act only as
	 * whitespace, so visible line breaks must come from tags in the file. The reader is closed
	 * only when reading completes without an exception.
	 */
	private String readText(InputStream is) throws Exception {
		InputStreamReader reader = new InputStreamReader(is);
		BufferedReader bufferedReader = new BufferedReader(reader);
		StringBuffer buffer = new StringBuffer("");
		String str;
		while ((str = bufferedReader.readLine()) != null) {
			buffer.append(str);
			buffer.append("\n");
		}
		bufferedReader.close();
		return buffer.toString();
	}
}
