/*
 * init must run first: it stores the DownloadManager and the application context, and registers a
 * receiver for completed downloads. downloadFile then enqueues one package and records its id.
 * When a completion broadcast carries that id, the receiver asks the manager for the file's Uri
 * and starts the package installer. Only the latest id is kept, so an earlier download that
 * finishes later is ignored.
 */
package com.selbemex.net;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;

/**
 * Fetches the update package with the system DownloadManager and opens the installer when it is
 * complete.
 */
public class downloadFile {
	private static DownloadManager manager;
	private static Context context;
	private static long downloadId = -1;

	public static boolean isReady() {
		return manager != null;
	}

	public static void init(DownloadManager downloadManager, Context ctx) {
		manager = downloadManager;
		context = ctx.getApplicationContext();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// Completions of other downloads, and those whose file the manager can't resolve,
				// give null and are skipped.
				Uri apk = id == downloadId ? manager.getUriForDownloadedFile(id) : null;
				if (apk == null)
					return;
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(apk, "application/vnd.android.package-archive");
				// NEW_TASK is required because the start comes from the application context, not
				// an activity; the read grant lets the installer open the content Uri.
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				context.startActivity(install);
			}
		}, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	/** Starts the download into the app's download folder; returns the text to show. */
	public static String downloadFile(String url, String fileName) {
		try {
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setTitle(fileName);
			request.setMimeType("application/vnd.android.package-archive");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
			// Before init, context and manager are null, so this throws; the exception is caught
			// and the failure text is returned.
			request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, fileName);
			downloadId = manager.enqueue(request);
			return "正在后台下载新版本，完成后将提示安装";
		} catch (Exception e) {
			e.printStackTrace();
			return "下载失败，请稍后再试";
		}
	}
}
