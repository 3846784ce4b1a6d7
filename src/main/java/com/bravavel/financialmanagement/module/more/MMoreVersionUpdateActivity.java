/*
 * Checks the server for a newer app version as soon as the screen is created and hands the result
 * to MUpdataUtil. onCreate gets a handler from MHandlerManager bound to this MHandlerInterface,
 * then sendUpdateCheckRequest sends a GET with osType and the current version. Status 1 fills the
 * version field with the download link from Data plus fixed size and texts, then posts
 * DOWNLOAD_START. obtainMsg then shows the update dialog, and any choice in it finishes the
 * activity. Failures show a dialog that finishes the activity on confirm, except a plain-text
 * failure, which toasts and goes back through MGoBack.
 */
package com.bravavel.financialmanagement.module.more;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MVersion;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MyLoadingBar;
import com.bravavel.financialmanagement.util.MActivityManager;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MGoBack;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MSystemManager;
import com.bravavel.financialmanagement.util.MUpdataUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MMoreVersionUpdateActivity extends MBaseActivity implements
		MHandlerInterface {
	public static final String THIS_KEY = MMoreVersionUpdateActivity.class
			.getName();

	/**
	 * What code posted to mHandler once version has been filled; obtainMsg acts on no other code.
	 */
	public static final int DOWNLOAD_START = 300;

	/**
	 * Must be obtained before sendUpdateCheckRequest runs, because the success callback posts to
	 * it.
	 */
	private MHandlerManager.MyHandler mHandler;
	private MyLoadingBar loading;
	/**
	 * Stays null until a Status 1 response; obtainMsg reads it, so DOWNLOAD_START is posted only
	 * after it is set.
	 */
	private MVersion version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_version_update);
		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
		initView();
		// initView runs first because the request immediately starts the loading bar it looks up.
		sendUpdateCheckRequest();
	}

	@Override
	protected void initView() {
		loading = (MyLoadingBar) findViewById(R.id.loading);
	}

	@Override
	protected void getIntentData() {

	}

	@Override
	protected void setIntentData() {

	}

	private void sendUpdateCheckRequest() {
		loading.startProgress();

		String urlString = MConst.HTTPINTERFACE.URL_GET_LASTED_VERSION;

		RequestParams params = new RequestParams();
		params.put("osType", 1);
		params.put("version", MSystemManager.getVersion(this));

		MHttpUtil.get(urlString, params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				loading.dismissProgress();
				Toast.makeText(MMoreVersionUpdateActivity.this,
						"网络异常，请稍后重试", Toast.LENGTH_LONG).show();
				MGoBack.getInstance().goBack(MMoreVersionUpdateActivity.this);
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
				// A JSON array reply only stops the loading bar and logs it; nothing else happens
				// and the screen stays open.
				loading.dismissProgress();
				Log.v("AAA", "bb;" + response.toString());
				super.onSuccess(statusCode, headers, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				loading.dismissProgress();
				Log.v("AAA", "aa:" + response.toString());
				// On Status 1, isNew is always set to true, and the size, description and name are
				// fixed values. Only the link comes from the response.
				if (response.optInt("Status") == 1) {
					version = new MVersion();
					version.isNew = true;
					version.link = response.optString("Data");
					version.packageSize = 16585147L;
					version.versionDesc = "发现新版本，点击确定更新";
					version.versionName = "下载应用";
					mHandler.sendEmptyMessage(DOWNLOAD_START);
				} else {
					showErrorTips(response.optString("Msg", "网络异常，请稍后重试"));
				}
				super.onSuccess(statusCode, headers, response);
			}
		});
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case DOWNLOAD_START:
			// If another activity is on top when the message arrives, no dialog is shown and this
			// screen stays open with the loading bar already dismissed.
			if (MActivityManager.isTopActivity(this, THIS_KEY)) {
				final MUpdataUtil update = new MUpdataUtil(this);
				update.checkVersion(version, MMoreVersionUpdateActivity.this);
				// The listener ignores which, so any button of the update dialog closes this
				// screen.
				update.setOnClick(new MUpdataUtil.OnDialogSelected() {

					@Override
					public void onDialogSelected(int which) {
						MMoreVersionUpdateActivity.this.finish();
					}

				});
			}
			break;
		}
	}

	/**
	 * Confirming both closes the dialog and finishes the activity, since this screen shows nothing
	 * else. When the activity is not on top, it neither shows the dialog nor finishes.
	 */
	private void showErrorTips(String errorTip) {
		if (MActivityManager.isTopActivity(this, THIS_KEY)) {
			createCustomDialog("", errorTip, new String[] { "确定" },
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissCustomDialog();
							MMoreVersionUpdateActivity.this.finish();
						}
					});
		}
	}
}
