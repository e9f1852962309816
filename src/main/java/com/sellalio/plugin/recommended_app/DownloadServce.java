/*
 * A started service that, for each start, shows a notification with the app's name, icon and a
 * progress bar. It then downloads the APK on a new thread, into the external cache dir when
 * storage is mounted and otherwise into the internal cache dir, and updates the bar as bytes
 * arrive. On success it starts the package installer. The start id serves as the notification id
 * and as the argument to stopSelf, so overlapping downloads each keep their own notification.
 */
package com.sellalio.plugin.recommended_app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.sellalio.view.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of the AppInfoDto in extra "app", shows the progress in a notification, then
 * opens the package installer for it.
 */
public class DownloadServce extends Service {
	private NotificationManager notificationManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Start-only: binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// The starter must put an AppInfoDto under "app". Its name, icon path, package name and
		// download URL are all used below.
		final AppInfoDto app = (AppInfoDto) intent.getSerializableExtra("app");
		final Notification notification = new Notification(R.drawable.icon, "正在下载" + app.getAppName(), System.currentTimeMillis());
		notification.contentView = new RemoteViews(getPackageName(), R.layout.com_hyhy_recommandapp_plugin_notiy);
		notification.contentView.setTextViewText(R.id.com_hyhy_recommandapp_notiy_textView_appName, app.getAppName());
		notification.contentView.setProgressBar(R.id.com_hyhy_recommandapp_notiy_progressBar, 100, 0, false);
		// The icon is set only when iconUrl names an existing local file.
		if (new File(app.getIconUrl()).exists()) {
			notification.contentView.setImageViewBitmap(R.id.com_hyhy_recommandapp_notiy_imageView_appIcon, BitmapFactory.decodeFile(app.getIconUrl()));
		}
		notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		notificationManager.notify(startId, notification);

		new Thread() {
			@Override
			public void run() {
				File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ? getExternalCacheDir() : getCacheDir();
				File apk = new File(dir, app.getPackageName() + ".apk");
				boolean ok = false;
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(app.getDownloadStringUrl()).openConnection();
					// getContentLength gives -1 when the server sends no length, and the total > 0
					// check below then skips every progress update.
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buffer = new byte[4096];
					int done = 0;
					int percent = 0;
					int n;
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						done += n;
						// Update the notification only when the percentage changes.
						if (total > 0 && done * 100L / total > percent) {
							// The long multiply avoids int overflow: 30 MB done times 100 exceeds
							// Integer.MAX_VALUE. Example: total 2,000,000 and done 25,000 give 1,
							// so the bar moves to 1%, and the notification is re-sent at most
							// about 100 times.
							percent = (int) (done * 100L / total);
							notification.contentView.setProgressBar(R.id.com_hyhy_recommandapp_notiy_progressBar, 100, percent, false);
							notificationManager.notify(startId, notification);
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Set only after the whole body is written and the streams closed, so any
					// exception leaves ok false.
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
						}
					}
					if (conn != null) {
						conn.disconnect();
					}
					if (!ok) {
						// A partial APK is removed, so a failed download never reaches the
						// installer.
						apk.delete();
					}
				}
				notificationManager.cancel(startId);
				if (ok) {
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
					// Needed because the activity is started from a service context, which has no
					// task of its own.
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				}
				// Stops the service only if startId is the most recent start, so a newer download
				// that is still running keeps it alive.
				stopSelf(startId);
			}
		}.start();
		// The service is not restarted with this intent if its process is killed, so an
		// interrupted download is not resumed.
		return START_NOT_STICKY;
	}
}
