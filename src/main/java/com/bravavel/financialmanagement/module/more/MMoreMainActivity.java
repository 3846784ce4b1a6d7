/*
 * Menu screen listing four entries in a ListView backed by the inner MoreListAdapter over moreStr.
 * onItemClick maps the tapped position to the screen to open. The feedback, agreement and about
 * screens are started normally after setGoBack pushes this class's name onto MGoBack. Those
 * screens hand their back presses to MGoBack. The version-update screen is started for a result,
 * with no push and no animation.
 */
package com.bravavel.financialmanagement.module.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.ui.MTitleFactory;
import com.bravavel.financialmanagement.ui.MyTitleBar;
import com.bravavel.financialmanagement.util.MGoBack;

public class MMoreMainActivity extends MBaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Request code for the version-update screen; onActivityResult currently takes no action for
	 * any code.
	 */
	public static final int MORE_VERSION_UPDATE = 200;

	private MyTitleBar mTitleBar;
	private ListView list;

	/**
	 * The array order fixes the positions that onItemClick switches on, so the two must be changed
	 * together.
	 */
	private String[] moreStr = { "版本更新", "在线留言", "使用协议", "关于我们" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_main);
		initView();
	}

	@Override
	protected void initView() {
		mTitleBar = (MyTitleBar) findViewById(R.id.TitleBar);
		MTitleFactory.setTitlebar(this, mTitleBar,
				MTitleFactory.TITLE_TYPE_NORMAL, "更多");

		list = (ListView) findViewById(R.id.list);
		MoreListAdapter morelistAdapter = new MoreListAdapter();
		list.setAdapter(morelistAdapter);
		list.setOnItemClickListener(this);
	}

	@Override
	protected void getIntentData() {
	}

	@Override
	protected void setIntentData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0:// 版本更新
			Intent intent = new Intent(MMoreMainActivity.this,
					MMoreVersionUpdateActivity.class);
			// No MGoBack entry is pushed for this screen, unlike the three below.
			startActivityForResult(intent, MORE_VERSION_UPDATE);
			overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
			break;
		case 1:// 在线留言
			intent = new Intent(MMoreMainActivity.this,
					MFeedbackActivity.class);
			startActivity(intent);
			// Records this screen on MGoBack right after launching, so the opened screen's back
			// press can return here.
			setGoBack();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 2:// 使用协议
			intent = new Intent(MMoreMainActivity.this,
					MDisclaimerActivity.class);
			startActivity(intent);
			setGoBack();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		case 3:// 关于我们
			intent = new Intent(MMoreMainActivity.this,
					MAboutUsActivity.class);
			startActivity(intent);
			setGoBack();
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	/**
	 * Stores the runtime class name of this activity under the key "back2" in a new Bundle and
	 * pushes it onto MGoBack's stack.
	 */
	public void setGoBack() {
		Bundle gobackBundle = new Bundle();
		gobackBundle.putString("back2", getClass().getName());
		MGoBack.getInstance().push(gobackBundle);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// This screen's own back press is also resolved by MGoBack rather than by the default
			// finish.
			MGoBack.getInstance().goBack(MMoreMainActivity.this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private class MoreListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moreStr.length;
		}

		@Override
		public Object getItem(int position) {
			return moreStr[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a fresh row on every call instead of reusing convertView; with four fixed
		 * entries this stays small.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(MMoreMainActivity.this).inflate(
					R.layout.item_more_main_list, null);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(moreStr[position]);
			return view;
		}

	}
}
