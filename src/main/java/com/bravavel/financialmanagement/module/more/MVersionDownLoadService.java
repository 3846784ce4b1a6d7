/*
 * Downloads an update package named by an MVersion extra, saves it either to the SD card app
 * directory or to internal app storage, and shows progress and then an install prompt in a
 * notification. onStartCommand checks free space and calls downFile. The HTTP handler's onProgress
 * updates downloadRatio and starts a once-per-second NOTIFICATION_PROGRESS loop that obtainMsg
 * handles. downloadRatio is the shared state: 0 to 99 redraws the progress bar, 100 shows the
 * finish notification, and -1 cancels it. Both notifications use id 0, so the finish one replaces
 * the progress one, and the service stops itself once it is done or has failed.
 */
package com.bravavel.financialmanagement.module.more;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravavel.financialmanagement.R;
import com.bravavel.financialmanagement.entity.MVersion;
import com.bravavel.financialmanagement.util.MConst;
import com.bravavel.financialmanagement.util.MHandlerInterface;
import com.bravavel.financialmanagement.util.MHandlerManager;
import com.bravavel.financialmanagement.util.MHttpUtil;
import com.bravavel.financialmanagement.util.MemAndSdCardUtil;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;

public class MVersionDownLoadService extends Service implements MHandlerInterface {

	/**
	 * Set on each start command; it is null when the intent is missing or lacks the extra, and
	 * then nothing is downloaded.
	 */
	private MVersion version;
	private static final int NOTIFICATION_PROGRESS = 1000;

	private static final int NETWORK_ERROR = 1001;

	private NotificationManager notificationMrg;
	private Notification notification;
	private RemoteViews contentView;
	private Intent notifyIntent;

	private MHandlerManager.MyHandler mHandler;

	/**
	 * Percent downloaded, which obtainMsg reads on every tick; 100 and -1 are sentinels for done
	 * and failed.
	 */
	private int downloadRatio;
	
	/**
	 * Location of the saved package, set in onSuccess before the finish message is sent; both
	 * install intents are built from it.
	 */
	private File file;
	/**
	 * True while the one-second progress loop is running, so onProgress starts the loop only once.
	 */
	private boolean timing = false;

	@Override
	public void onCreate() {
		super.onCreate();

		notificationMrg = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		mHandler = MHandlerManager.getHandlerManager().getHandler(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A sticky restart after the system killed the service hands in no intent.
		version = null == intent ? null : (MVersion) intent
				.getSerializableExtra("updata_version");
		
		if (null != version){
			
			//如果内存和SD卡都不能存储，则提示后退出服务
			if (!MemAndSdCardUtil.isEnoughSdSize(version.packageSize) && !MemAndSdCardUtil.isEnoughMemSize(version.packageSize, this)){
				// Reached only when neither the SD card nor internal memory has room for
				// version.packageSize; room in either one lets the download go ahead.
				Toast.makeText(this, "存储不够，无法下载更新", Toast.LENGTH_SHORT).show();
				stopSelf();
			} else {
				downFile(version.link);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	// 把进度百分比显示在通知上
	private void displayDownLoadInfo(int ratio) {

		if (null == notifyIntent) {
			notifyIntent = new Intent(this, getClass());
			notifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}

		// 创建PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Resources res = getResources();

		// Created on the first tick and then reused; later ticks only refresh the text and the
		// bar, so notify(0, ...) updates the same entry in place.
		if (null == notification) {
			notification = new Notification();
			notification.icon = R.drawable.ic_launcher;
			notification.tickerText = res
					.getString(R.string.updata_notifiaction_info_text);
			notification.when = System.currentTimeMillis();

			contentView = new RemoteViews(this.getPackageName(),
					R.layout.ui_notification_version);

		}

		// 设置通知的标题
		contentView.setTextViewText(R.id.n_title,
				res.getString(R.string.updata_notifiaction_title));
		
		// 设置通知的内容
		contentView.setTextViewText(R.id.n_text,
				String.format(res.getString(R.string.updata_notifiaction_current_progressbar_test), (ratio + "%")));
		
		// 设置进度条
		contentView.setProgressBar(R.id.n_progress, 100, ratio, false);

		notification.contentView = contentView;

		notification.contentIntent = pendingIntent;

		notificationMrg.notify(0, notification);
	}

	/**
	 * sign is msg.arg1 from the success path: 0 means the package went to the SD card and 1 means
	 * internal storage, and it picks which install intent a tap launches.
	 */
	private void displayFinishLoadInfo(int sign) {

		Intent intent = null;

		if (0 == sign) {
			intent = openSdFile();
		} else {
			intent = openMemFile();
		}

		// 创建PendingIntent对象
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		if (null == notification) {
			notification = new Notification();
		}

		notification.flags = Notification.FLAG_AUTO_CANCEL;// 通知自动消失
		notification.icon = R.drawable.ic_launcher;

		// 设置通知的内容
		notification.contentView = null;
		// Clearing contentView first lets the standard title-and-text layout from
		// setLatestEventInfo replace the custom progress layout.
		notification.setLatestEventInfo(this, "理财助手", "下载成功，点击安装",
				pendingIntent);

		notificationMrg.notify(0, notification);
		stopSelf();
	}

	/**
	 * Loads the whole response into memory and writes it out in onSuccess; only responses whose
	 * content type is listed in allowedContentTypes are accepted.
	 */
	private void downFile(String downLoadURL) {

		Log.v("AAA", "url:::" + downLoadURL);
		String[] allowedContentTypes = new String[] {
				"application/vnd.android.package-archive", "image/png",
				"image/jpeg" };
		MHttpUtil.get(downLoadURL,
				new BinaryHttpResponseHandler(allowedContentTypes) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] binaryData) {
						if (MemAndSdCardUtil.existSDCard()) { // 保存到SD卡的应用目录
							File tmp = new File(MConst.PATH.APP_DIR);
							if (!tmp.exists()) {
								// mkdir creates only the last path element, so the parent of
								// APP_DIR must already exist.
								tmp.mkdir();
							}

							file = new File(tmp, parseFileNameFromUrl(downLoadURL));

							FileOutputStream fos = null;
							try {
								fos = new FileOutputStream(file);
								fos.write(binaryData);
								// Resetting timing lets the first onProgress of a later download
								// start the tick loop again.
								timing = false;
								downloadRatio = 100;
								mHandler.removeMessages(NOTIFICATION_PROGRESS);
								Message msg = new Message();
								msg.what = NOTIFICATION_PROGRESS;
								msg.arg1 = 0;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(MVersionDownLoadService.this, "无法下载更新", Toast.LENGTH_SHORT).show();
								Log.i("AAA", "成功错误：：" + e.toString());
								// -1 makes the next tick cancel the notification and stop the
								// service.
								downloadRatio = -1;
								mHandler.sendEmptyMessage(NOTIFICATION_PROGRESS);
							} finally {
								if (null != fos) {
									try {
										fos.flush();
										fos.close();
										stopSelf();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						} else {// 内存根目录下
							FileOutputStream fos = null;
							try {
								// World-readable so the installer opened from the finish
								// notification can read the file from the app's private files
								// directory.
								fos = openFileOutput(parseFileNameFromUrl(downLoadURL),
										MODE_WORLD_READABLE);

								fos.write(binaryData);
								fos.flush();
								fos.close();

								String path = getFilesDir().getAbsolutePath()
										+ "/";
								// Rebuilds the path that openFileOutput wrote to under
								// getFilesDir, so openMemFile can make a file Uri from it.
								file = new File(path+parseFileNameFromUrl(downLoadURL));
								timing = false;
								downloadRatio = 100;
								// Queued ticks are dropped first because obtainMsg reads
								// downloadRatio when a message is delivered. A stale tick would
								// see 100 with the default arg1 of 0 and would pick the SD-card
								// intent, so only this message, which carries the storage flag,
								// may reach it.
								mHandler.removeMessages(NOTIFICATION_PROGRESS);
								Message msg = new Message();
								msg.what = NOTIFICATION_PROGRESS;
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							} catch (Exception e) {
								Toast.makeText(MVersionDownLoadService.this, "无法下载更新", Toast.LENGTH_SHORT).show();
								downloadRatio = -1;
								mHandler.sendEmptyMessage(NOTIFICATION_PROGRESS);
								stopSelf();
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] binaryData, Throwable error) {
						Toast.makeText(MVersionDownLoadService.this, "下载中断，可能是内存不足或网络中断引起",Toast.LENGTH_LONG).show();
						mHandler.removeMessages(NOTIFICATION_PROGRESS);
						downloadRatio = -1;
						mHandler.sendEmptyMessage(NOTIFICATION_PROGRESS);
					}

					@Override
					public void onProgress(int bytesWritten, int totalSize) {
						super.onProgress(bytesWritten, totalSize);

						// Only the first progress callback starts the loop; obtainMsg then reposts
						// a tick every second until downloadRatio reaches 100 or -1.
						if (!timing) {
							mHandler.sendEmptyMessage(NOTIFICATION_PROGRESS);
							timing = true;
						}
						// Multiplying by 100L keeps the product a long, since 30,000,000 bytes
						// times 100 would overflow an int. Example: 512,000 of 2,048,000 bytes
						// gives 25.
						downloadRatio = (int) ((bytesWritten * 100L) / totalSize);
						Log.v("BBB", "进度：："+downloadRatio);
					}

				});

	}

	/**
	 * Builds an ACTION_VIEW intent for the saved package, or returns null when no file was saved.
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
	 */
	private Intent openSdFile() {
		Intent playIntent = null;
		if(null != file){
			Log.v("AAA", "name:::"+file.getName());
			playIntent = new Intent();
			playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			playIntent.setAction(android.content.Intent.ACTION_VIEW);
			playIntent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
		}

		return playIntent;
	}
	
	/**
	 * Builds the same install intent as openSdFile, for the internal-storage case chosen by sign
	 * 1.
	 */
	private Intent openMemFile(){
		Intent intent = null;

		if(null != file){
			intent = new Intent();
	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	        intent.setAction(android.content.Intent.ACTION_VIEW);  
	        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		}
		return intent;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 从url获取文件名称
	 */
	private String parseFileNameFromUrl(String url) {

		// Keeps everything after the last slash, so a/b/app.apk gives app.apk; with no slash,
		// lastIndexOf is -1 and the whole string is kept.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	private void closeNotifiaction() {
		notificationMrg.cancel(0);
		stopSelf();
	}

	@Override
	public void obtainMsg(Message msg) {
		switch (msg.what) {
		case NOTIFICATION_PROGRESS:

			// Only the 0 to 99 branch posts another delayed tick, so a ratio of 100 or -1 ends the
			// loop.
			if (-1 == downloadRatio) {
				closeNotifiaction();
			} else if (100 == downloadRatio) {
				displayFinishLoadInfo(msg.arg1);
			} else {
				displayDownLoadInfo(downloadRatio);

				mHandler.sendEmptyMessageDelayed(NOTIFICATION_PROGRESS, 1000);
			}

			break;
		case NETWORK_ERROR:
			Toast.makeText(this, "您的网络异常，请检查网络设置后重试", Toast.LENGTH_SHORT)
					.show();
		default:
			break;
		}
	}
}
