/*
 * Shows an update dialog when the given version is marked new. Confirming starts the download
 * service with that version, and both buttons report the choice (0 confirm, 1 cancel) to the
 * listener before the dialog is closed.
 */
package com.bravavel.financialmanagement.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.bravavel.financialmanagement.entity.MVersion;
import com.bravavel.financialmanagement.module.MBaseActivity;
import com.bravavel.financialmanagement.module.more.MVersionDownLoadService;

public class MUpdataUtil {
	private Context context;

	public MUpdataUtil(Context context) {
		this.context = context;
	}

	public void checkVersion(final MVersion version, final MBaseActivity base) {
		// A null version or one not marked new shows no dialog.
		if (version == null || !version.isNew) {
			return;
		}
		base.createCustomDialog("更新", version.versionDesc, new String[] {
				"立即更新", "取消" }, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set a listener with setOnClick before the dialog is used, because it is called
				// here without a check.
				onDialogSelect.onDialogSelected(0);// 确认
				Intent intent = new Intent();
				intent.setClass(context, MVersionDownLoadService.class);
				// The service reads the version from the "updata_version" extra, so MVersion must
				// be serializable or parcelable.
				intent.putExtra("updata_version", version);
				context.startService(intent);
				base.dismissCustomDialog();
			}
		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onDialogSelect.onDialogSelected(1);// 取消
				base.dismissCustomDialog();
			}
		});
	}

	private OnDialogSelected onDialogSelect;

	/**
	 * 接口
	 */
	public interface OnDialogSelected {
		public void onDialogSelected(int id);
	}

	public void setOnClick(OnDialogSelected onClick) {
		// 注册弹出事件处理
		onDialogSelect = onClick;
	}

}
