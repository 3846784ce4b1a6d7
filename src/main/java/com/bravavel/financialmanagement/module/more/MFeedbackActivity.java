/*
 * Lets the user type feedback of at most 140 characters and submit it to the server. initView
 * wires a TextWatcher that updates a remaining-character counter, enables or greys the title bar's
 * right button, and trims input past the limit. A touch listener stops the enclosing ScrollView
 * from taking scroll gestures meant for the EditText. Pressing submit reads the session user's id,
 * if any, and sendFeedbackRequest sends a GET with the content, the app version and an optional
 * uid. A Status of 1 shows the server message and goes back through MGoBack; every other outcome
 * shows a message.
 */
package com.bravavel.financialmanagement.module.more;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MUser;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyLoadingBar;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MSessionManager;
import com.bravavel.financialmanagement.util.MSystemManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MFeedbackActivity extends MBaseActivity implements View.OnClickListener {
	public static final String THIS_KEY = MFeedbackActivity.class.getName();

	private MyTitleBar mTitleBar;
	private MyLoadingBar loading;
	private EditText feedBackContent;
	private ScrollView scroll;
	private TextView tvWordCount;
	private Button submit_btn;
	/**
	 * Text length last seen by the watcher; it is written and read only in afterTextChanged.
	 */
	private int wordCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_financial_feedback);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar,
				MTitleFactory.TITLE_TYPE_NORMAL, "在线留言");
		loading = (MyLoadingBar) findViewById(R.id.loading);
		scroll = (ScrollView) findViewById(R.id.scroll);
		feedBackContent = (EditText) findViewById(R.id.feedBackContent);
		feedBackContent.addTextChangedListener(mTextWatcher);
		// While a finger is down on the edit box, the parent ScrollView is told not to intercept,
		// so the EditText can scroll its own text. On ACTION_UP, interception is allowed again.
		// Returning false still lets the EditText handle the touch itself.
		feedBackContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scroll.requestDisallowInterceptTouchEvent(false);
				} else {
					scroll.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
		tvWordCount = (TextView) findViewById(R.id.word_count);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	/**
	 * Created as a field initializer, before onCreate runs, but it only touches the views from
	 * inside its callbacks, which fire after initView has assigned them.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// onTextChanged always fires before afterTextChanged for the same edit, so temp is set
			// by the time afterTextChanged reads its length.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = feedBackContent.getSelectionStart();
			editEnd = feedBackContent.getSelectionEnd();
			// Counts UTF-16 chars, so a character outside the BMP counts as two.
			wordCount = temp.length();

			// Only the title bar's right button depends on the text being empty; the submit_btn
			// click handler is not gated here.
			if (wordCount > 0) {
				mTitleBar.getRightButton().setTextColor(Color.WHITE);
				mTitleBar.setRightButtonEnabled(true);
			} else {
				mTitleBar.getRightButton().setTextColor(Color.GRAY);
				mTitleBar.setRightButtonEnabled(false);
			}

			// Past the limit, the character just before the cursor is cut. For example, typing at
			// the end of 140 characters gives editStart = editEnd = 141, and delete(140, 141)
			// drops that newest character. setText resets the caret, so the position captured
			// before the edit is set again afterwards.
			if (temp.length() > 140) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				feedBackContent.setText(s);
				feedBackContent.setSelection(tempSelection);
			}
			// For example, 25 characters typed shows 115.
			tvWordCount.setText("" + (140 - wordCount));
		}
	};

	/**
	 * Starts the loading bar, which every response callback below dismisses.
	 */
	private void sendFeedbackRequest(String content, String id) {
		loading.startProgress();

		String urlString = MConst.HTTPINTERFACE.URL_FEEDBACK;

		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("version", MSystemManager.getVersion(this));

		// uid is sent only for a logged-in user with an id; otherwise the request carries just the
		// content and the version.
		if (id != null) {
			params.put("uid", id);
		}

		// A failure with a plain-text body shows a toast, and JSON failures show a dialog. A JSON
		// array success only logs, which leaves the screen open.
		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loading.dismissProgress();
				Toast.makeText(MFeedbackActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_LONG).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONArray errorResponse) {
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				loading.dismissProgress();
				showErrorTips("网络异常，请稍后重试");
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONArray response) {
				loading.dismissProgress();
				Log.v("AAA", "bb;" + response.toString());
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loading.dismissProgress();
				Log.v("AAA", "aa:" + response.toString());
				// Status 1 counts as accepted. Its Msg is toasted and the screen is left. Any
				// other status shows Msg in a dialog, or the default network text when Msg is
				// missing.
				if (response.optInt("Status") == 1) {
					Toast.makeText(MFeedbackActivity.this,
							response.optString("Msg"), Toast.LENGTH_LONG)
							.show();
					MGoBack.getInstance().goBack(MFeedbackActivity.this);
				} else {
					showErrorTips(response.optString("Msg", "网络异常，请稍后重试"));
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	/**
	 * The dialog appears only while this activity is on top according to MActivityManager, so a
	 * late response does not pop up over another screen. Confirming only closes the dialog, so the
	 * user can edit and submit again.
	 */
	private void showErrorTips(String errorTip) {
		if (MActivityManager.isTopActivity(this, THIS_KEY)) {
			createCustomDialog("", errorTip, new String[] { "确定" },
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissCustomDialog();
						}
					});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			// Stays null when the session has no "userInfo" entry or that user has no id.
			String id = null;
			MUser user = (MUser) MSessionManager.getInstance().getSession()
					.get("userInfo");
			if (user != null && user.getId() != null) {
				id = user.getId();
			}
			// Sends the text as typed, including an empty string.
			sendFeedbackRequest(feedBackContent.getText().toString(), id);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			MGoBack.getInstance().goBack(MFeedbackActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
