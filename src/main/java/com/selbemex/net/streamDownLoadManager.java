package com.selbemex.net;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selbemex.Common.CommonUtil;
import com.selbemex.asynctask.Async;
import com.selbemex.asynctask.Utils;
import com.selbemex.config.deviceInfo;
import com.selbemex.math.sqlHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Video and music downloads: up to five at once, one per slot of the Utils arrays (a slot is
 * free while Utils.vid[i] is ""). Each runs an Async task, and its row in sqlHelper's downList
 * keeps the offset reached, so a stopped download resumes later.
 */
public class streamDownLoadManager {
	private static sqlHelper helper;
	/** Offset last written to the database, per vid; the offset is saved once per MB. */
	private static Map<String, Integer> savedPosition = new HashMap<String, Integer>();

	public static void initSqlManager(sqlHelper sql) {
		helper = sql;
	}

	public static void closeDB() {
		if (helper != null)
			helper.close();
	}

	/** The download folder, ending in "/"; files are <title>.mp4, .mp3 and .jpg. */
	public static String getDownloadPath() {
		String path = deviceInfo.dataRoot + "download/";
		new File(path).mkdirs();
		return path;
	}

	/** Queues a video (keys vid, vname, uname, imageUrl, downUrl) and its picture; returns the text to show. */
	public static String downloadVideo(JSONObject info) {
		return start(info, "video");
	}

	/** Queues a music file (keys vid, vname, downUrl); returns the text to show. */
	public static String downloadMusic(JSONObject info) {
		return start(info, "music");
	}

	private static synchronized String start(JSONObject info, String type) {
		String vid = info.optString("vid", "");
		if (findIndex(vid) != -1)
			return "已在下载列表中";
		int i = findIndex("");
		if (i == -1)
			return "同时最多下载" + Utils.vid.length + "个，请稍后再试";
		ContentValues cv = new ContentValues();
		cv.put("vid", vid);
		cv.put("type", type);
		cv.put("vname", info.optString("vname", vid));
		cv.put("uname", info.optString("uname", ""));
		cv.put("vUrl", info.optString("downUrl", ""));
		cv.put("imageUrl", info.optString("imageUrl", ""));
		cv.put("position", 0);
		cv.put("done", "0");
		db().insertWithOnConflict("downList", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
		Utils.vid[i] = vid;
		Utils.url[i] = info.optString("downUrl", "");
		Utils.title[i] = info.optString("vname", vid);
		Utils.uname[i] = info.optString("uname", "");
		Utils.imgUrl[i] = info.optString("imageUrl", "");
		Utils.downloadPosition[i] = 0;
		Utils.progress[i] = 0;
		Utils.fileLength[i] = 0;
		Utils.videoTask[i] = run(i, type);
		if (type.equals("video") && Utils.imgUrl[i].length() > 0)
			Utils.imgTask[i] = run(i, "img");
		return type.equals("video") ? "已加入下载列表" : "舞曲已加入下载列表";
	}

	private static Async run(int i, String type) {
		Async task = new Async();
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, i + "", type);
		return task;
	}

	public static void updataPosition(String vid, int pos) {
		Integer saved = savedPosition.get(vid);
		if (saved != null && pos / 1048576 == saved / 1048576)
			return;
		savedPosition.put(vid, pos);
		savePosition(vid, pos);
	}

	private static void savePosition(String vid, int pos) {
		ContentValues cv = new ContentValues();
		cv.put("position", pos);
		db().update("downList", cv, "vid=?", new String[] { vid });
	}

	/** Marks the row done and frees its slot. */
	public static synchronized void downLoadDone(String vid) {
		ContentValues cv = new ContentValues();
		cv.put("done", "1");
		db().update("downList", cv, "vid=?", new String[] { vid });
		savedPosition.remove(vid);
		free(findIndex(vid));
	}

	private static void free(int i) {
		if (i == -1)
			return;
		Utils.vid[i] = "";
		Utils.url[i] = "";
		Utils.title[i] = "";
		Utils.uname[i] = "";
		Utils.imgUrl[i] = "";
		Utils.downloadPosition[i] = 0;
		Utils.progress[i] = 0;
		Utils.fileLength[i] = 0;
		Utils.videoTask[i] = null;
		Utils.imgTask[i] = null;
	}

	/** The slot of vid, or -1. */
	public static int findIndex(String vid) {
		for (int i = 0; i < Utils.vid.length; i++)
			if (Utils.vid[i].equals(vid))
				return i;
		return -1;
	}

	/** Percent done, 0 to 100. */
	public static int queryDownloadPec(String vid) {
		int i = findIndex(vid);
		return i == -1 ? 0 : Utils.progress[i];
	}

	/** Size of the file in bytes, once known. */
	public static int queryFileSize(String vid) {
		int i = findIndex(vid);
		return i == -1 ? 0 : Utils.fileLength[i];
	}

	private static boolean running(Async task) {
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled();
	}

	/** True while the download of vid runs and is not paused. */
	public static boolean isLoading(String vid) {
		int i = findIndex(vid);
		return i != -1 && running(Utils.videoTask[i]) && !Utils.videoTask[i].isPaused();
	}

	public static boolean isDownLoading() {
		for (int i = 0; i < Utils.vid.length; i++)
			if (!Utils.vid[i].equals("") && running(Utils.videoTask[i]) && !Utils.videoTask[i].isPaused())
				return true;
		return false;
	}

	public static void downloadStop(String vid) {
		int i = findIndex(vid);
		if (i == -1 || Utils.videoTask[i] == null)
			return;
		Utils.videoTask[i].pause();
		savePosition(vid, Utils.downloadPosition[i]);
	}

	/**
	 * Goes on with a paused download, or starts a new task from the saved offset (a download
	 * restored from the list, or one whose task ended).
	 */
	public static void downloadRestart(String vid) {
		int i = findIndex(vid);
		if (i == -1)
			return;
		if (running(Utils.videoTask[i])) {
			Utils.videoTask[i].continued();
			return;
		}
		String type = "video";
		Cursor c = db().query("downList", new String[] { "type" }, "vid=?", new String[] { vid }, null, null, null);
		if (c.moveToFirst())
			type = c.getString(0);
		c.close();
		Utils.videoTask[i] = run(i, type);
	}

	/** Stops the download of vid and frees its slot. */
	public static synchronized void removeDownload(String vid) {
		int i = findIndex(vid);
		if (i == -1)
			return;
		if (Utils.videoTask[i] != null)
			Utils.videoTask[i].cancel(true);
		if (Utils.imgTask[i] != null)
			Utils.imgTask[i].cancel(true);
		savedPosition.remove(vid);
		free(i);
	}

	/** Stops every download, keeping the offsets for the next start. */
	public static void stopAllDown() {
		for (int i = 0; i < Utils.vid.length; i++) {
			if (Utils.vid[i].equals(""))
				continue;
			if (Utils.videoTask[i] != null)
				Utils.videoTask[i].cancel(true);
			if (Utils.imgTask[i] != null)
				Utils.imgTask[i].cancel(true);
			savePosition(Utils.vid[i], Utils.downloadPosition[i]);
		}
	}

	public static void delVideoInDB(String vid) {
		db().delete("downList", "vid=?", new String[] { vid });
	}

	public static void delSDFile(String fileName) {
		new File(getDownloadPath() + fileName).delete();
	}

	/** Free space of the download folder in MB. */
	public static long getSDFreeSize() {
		return new File(getDownloadPath()).getUsableSpace() / 1048576;
	}

	/** Size of the download folder's volume in MB. */
	public static long getSDAllSize() {
		return new File(getDownloadPath()).getTotalSpace() / 1048576;
	}

	public static boolean ExistSDCard() {
		return CommonUtil.hasSDCard();
	}

	/** True when the picture <baseName>.jpg is in the download folder. */
	public static boolean isFileExists(String baseName) {
		return new File(getDownloadPath() + baseName + ".jpg").exists();
	}

	/** Fetches an ad picture as <baseName>.jpg, unless it is there already. */
	public static void saveAdPic(String url, String baseName) {
		new Async().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", "adImg", url, baseName);
	}

	private static SQLiteDatabase db() {
		return helper.getWritableDatabase();
	}
}
