/*
 * Started service that downloads an APK from a URL given in the start intent, shows an ongoing
 * notification with a percentage bar, and passes the finished file to ApkInstaller. onStartCommand
 * reads the extras and calls startDownload, which posts the notification and launches a worker
 * running downloadTask. The worker streams the file in 1 KB chunks and talks to the main-thread
 * handler through message codes: 1–99 update the bar, 100 marks completion and stops the service,
 * -2 triggers installation, and -1 stops the service. onDestroy finally swaps the ongoing
 * notification for a success or failure entry, chosen by downloadComplete.
 */
package com.prirator.mm.module.service.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppConfig;
import com.prirator.mm_baseevent.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 实现后台简单版的 下载 Service
 */
public class UpdateNotiService extends Service {

	/**
	 * Read from the "apkSize" extra. It must be positive or the worker refuses to download, and it
	 * is the divisor in the percentage calculation.
	 */
	private int apkSize;       // 下载包大小
	private int progress;     // 当前进度
	private File apkFile;     // 下载文件
	private String version;   // 版本信息
	private String downloadUrl;      // 下载地址
	/**
	 * Becomes true once the input stream opens, and false on failure or when the -2 install
	 * message arrives. onStartCommand checks it to avoid starting a second download.
	 */
	private boolean downloading;
	private Notification notification;
	private NotificationManager notificationManager;
	private Thread downloadThread;
	private boolean updateFlag;
	private boolean skipInstall = false;
	private Context context = this;
	/**
	 * Set true only when the handler receives 100. onDestroy uses it to choose between the success
	 * and failure notification.
	 */
	private boolean downloadComplete = false;
	/**
	 * Holds the last percentage posted, so the handler receives at most one message per percentage
	 * point.
	 */
	private int reportedProgress = 0;        // 已下载显示的百分比
	private int appIcon = 0;

	@Override
	public IBinder onBind(Intent intent) {
		Log.d("aaa", "onBind");
		// Returning null means clients cannot bind; the service is driven only through start
		// commands.
		return null;
	}

	@Override
	public void onDestroy() {
		// Runs before super so the final result replaces the ongoing entry under the same
		// notification id 0.
		showResultNotification();
		super.onDestroy();
		Log.d("aaa", "onDestroy");
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d("aaa", "onUnbind");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		Log.d("aaa", "onRebind");
	}

	/**
	 * 读取下载参数，网络可用且未在下载时开始下载
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("aaa", "onStartCommand");
		
		// This only requests a stop; execution continues, and the network check further down is
		// what prevents a download from starting.
		if (!StringUtils.isNetworkAvailable(this)) {
			stopSelf();  
			stopService(intent);
		}
		// A null intent leaves the extras from the previous start in the fields.
		if (intent != null) {
			apkSize = intent.getIntExtra("apkSize", 0);
			downloadUrl = intent.getStringExtra("downLoadUrl");
			updateFlag = intent.getBooleanExtra("updateFlag", false);
			version = intent.getStringExtra("version");
			appIcon = intent.getIntExtra("appIcon", 0);          // 下载图片
			Log.d("aaa", "apkDownSize:" + apkSize + ";apkUrl：" + downloadUrl + ";versionInfo:" + version);
		} 
		// With no URL the service ends before any notification is shown.
		if (downloadUrl == null || downloadUrl.equals("")) {
			stopSelf();  
			stopService(intent);
			return START_NOT_STICKY;
		}
		
		Log.d("aaa", "isDownloading" + downloading + ";AppUtil:"+StringUtils.isNetworkAvailable(this));
		if (!downloading && StringUtils.isNetworkAvailable(this)) {
			Log.d("aaa", "isDownloading" + downloading );
			startDownload();
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d("aaa", "onCreate");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

    /**
     * 开始下载
     * @Title: startDownload
     */
    private void startDownload() { // 开始从网络下载
		// A new worker starts only if none exists or the previous one has finished.
		if (downloadThread == null || !downloadThread.isAlive()) {
			progress = 0;
			
			showDownloadNotification();
			
			showToast("已在后台开始下载，完成后提示安装。");
			
			// An intermediate thread creates and starts the real worker, so downloadThread is
			// assigned off the main thread.
			new Thread(){
				public void run() {
					startDownloadThread();  
				};
			}.start();
		}
	}
	
	private void startDownloadThread() {
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

    /**
     * 显示中间进度Notification
     * @Title: showDownloadNotification
     */
    private void showDownloadNotification() {
		long when = System.currentTimeMillis();
		notification = new Notification(appIcon, "开始下载", when);
		// The ongoing flag keeps the entry in the running group while downloading;
		// showResultNotification later switches it to AUTO_CANCEL.
		notification.flags = Notification.FLAG_ONGOING_EVENT; // 将此通知放到通知栏的"Ongoing"即"正在运行"组中
		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.view_update_notification_layout);
		if (appIcon != 0) {
			contentView.setImageViewResource(R.id.noti_img, appIcon);
		}
		contentView.setTextViewText(R.id.noti_title, AppConfig.getHospitalName() + ".apk 正在下载...");
		notification.contentView = contentView;
		Intent notificatIntent = new Intent();
		// The content intent wraps an empty Intent, which names no target activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;
		// Id 0 is shared by progress updates, the cancel on failure and the result notification,
		// so each one replaces the previous entry.
		notificationManager.notify(0, notification);
	}
	
	/**
	 * Runnable 在线程中执行下载
	 */
	private Runnable downloadTask = new Runnable() {// 线程中执行的内容
		@Override
		public void run() {// 下载
			InputStream inputStream = null;
			OutputStream outputStream = null;

			File sdCard = new File("mnt/sdcard/typ/update/");
			// 判断下载目录存不存在，不存在则创建
			if (!sdCard.exists()) { 
				sdCard.mkdirs();
			}

			try {
				Log.v("aaa", "apkDownSize:" + apkSize +";apkUrl:" + downloadUrl + ";versionInfo:" + version);

				// An apkSize of 0 means the extra was missing; -1 is then sent and the service
				// stops.
				if (apkSize > 0 && downloadUrl != null) {
					URL url = new URL(downloadUrl);
					URLConnection connection = url.openConnection();
					// Requesting identity encoding avoids compressed transfer, so the bytes read
					// match apkSize and the percentage math.
					connection.setRequestProperty("Accept-Encoding", "identity");
					connection.setReadTimeout(8000);

					try {
						connection.setConnectTimeout(8000);
					} catch (Exception e) {
						Log.d("aaa", "ConnectTimeout");
						stopSelf(); 
						e.printStackTrace();
					}

					// Opening the stream performs the connection; any network failure here throws
					// into the catch block below.
					inputStream = connection.getInputStream();

					downloading = true;
					// The file name embeds the version, for example "2.1" gives szupdate_2.1.apk,
					// and an earlier file with that name is removed first.
					apkFile = new File("mnt/sdcard/typ/update/szupdate_" + version + ".apk");

					if (apkFile.exists()) {
						apkFile.delete();
					}
					outputStream = new FileOutputStream(apkFile);
					byte[] data = new byte[1024];
					int len = 0;
					int totalLen = 0;
					while ((len = inputStream.read(data)) > 0) {
						outputStream.write(data, 0, len);
						totalLen += len;
						
						// Receiving more bytes than declared posts -1, and abortDownload throws to
						// leave the loop through the catch block.
						if(totalLen > apkSize ) {
							handler.sendEmptyMessage(-1);
							abortDownload();
						}
						// The long cast prevents overflow once totalLen passes about 21 MB. For
						// example, 500,000 bytes of 2,000,000 gives 50,000,000 / 2,000,000 = 25.
						progress = (int) ((long) totalLen * 100 / apkSize);
						// A percentage of 0 is never posted; 100 is posted only when totalLen
						// exactly equals apkSize.
						if (progress >= reportedProgress + 1) {
							handler.sendEmptyMessage(progress);
							reportedProgress = progress;
						}
					}
					
					// Sent whenever the stream ends normally, even short of 100%; ApkInstaller
					// then rejects a file whose length does not match.
					handler.sendEmptyMessage(-2);

				}  else {
					handler.sendEmptyMessage(-1);
				}

			} catch (Exception e) {
				// On any failure the streams are closed, the flags reset and the service stopped.
				// The finally block then closes them again.
				try {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				downloading = false;
				downloadComplete = false;
				stopSelf(); 
				Log.d("aaa", "Connect failed");
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
					if (inputStream != null)
						inputStream.close();
				} catch (Exception e) {
					Log.d("aaa", "ConnectTimeout");
					// The toast is posted through the handler because the finally block runs on
					// the worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							showToast("抱歉，下载失败");
						}
					});
					downloadComplete = false;
					downloading = false;
					notificationManager.cancel(0);
					e.printStackTrace();

				}
			}
		}

        // Throws an unchecked exception purely to unwind out of the read loop into the run
        // method's catch block.
        private void abortDownload() {
           try {
		    throw new RuntimeException();	
		} finally {
		}
        }
	};

	private void showToast(String string) {
		Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Values 1–99 update the percentage text and the progress bar in the existing custom
			// layout.
			if (msg.what > 0 && msg.what < 100 ) {
				RemoteViews contentView = notification.contentView;
				contentView.setTextViewText(R.id.noti_text, msg.what + "%");
				contentView.setProgressBar(R.id.noti_progressbar, 100, msg.what, false);

				notificationManager.notify(0, notification);
			} else if (msg.what > 0){
				downloadComplete = true;               // 下载完成
				stopSelf();                     // 下载完成后停止后台服务 
			} else if (msg.what == -2) {           // 安装
				Log.d("aaa",  "start installApk1" );
				downloading = false;
				// skipInstall is always false at this point, so installation depends only on the
				// file's existence and its length check.
				ApkInstaller.installApk(apkFile, context, skipInstall, apkSize);  // 下载完成 弹出下载框
			} else if (msg.what == -1){
				stopSelf();  
			}
			super.handleMessage(msg);
		}
	};

    /**
     * 显示最终结果Notification
     * @Title: showResultNotification
     */
    private void showResultNotification() {
		// 未开始下载时没有通知可更新
		if (notification == null) {
			return;
		}
		notification.flags = Notification.FLAG_AUTO_CANCEL;  // 将此通知栏设置可自动清除的通知
		// Clearing the custom view lets setLatestEventInfo's standard layout take over.
		notification.contentView = null;
		// Success is shown only if the handler saw 100. An aborted, failed or short download falls
		// through to the failure text.
		if (downloadComplete) { 
			Intent updateIntent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(context, "下载完成", AppConfig.getHospitalName() + "更新下载完毕", pendingIntent);
		} else {
			Intent updateIntent = new Intent();
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 下载失败处理
			notification.setLatestEventInfo(context, "下载失败", "请返回应用重新下载更新", pendingIntent);
		}
		notificationManager.notify(0, notification);
	}
}
