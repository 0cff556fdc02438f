package com.selbemex.Common;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.selbemex.asynctask.MyTask;
import com.selbemex.bean.Videoinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the upload queue in DBOpenHelper's table. State "2" = not yet uploaded, "1" =
 * uploaded.
 */
public class DBOService {
	public static DBOpenHelper openHelper;

	public static void initdata(DBOpenHelper helper) {
		openHelper = helper;
	}

	/**
	 * Rows in the given state, oldest first; never null. upstate is "new" only while a task for the
	 * row is running, so a row restored after a restart shows the start button.
	 */
	public static List<Videoinfo> getData(String state) {
		List<Videoinfo> list = new ArrayList<Videoinfo>();
		if (openHelper == null)
			return list;
		Cursor c = openHelper.getReadableDatabase().query(DBOpenHelper.TABLE, null, "isok=?",
				new String[] { state }, null, null, "rowid");
		while (c.moveToNext())
			list.add(read(c));
		c.close();
		return list;
	}

	public static Videoinfo getVideoByname(String fileName) {
		Cursor c = openHelper.getReadableDatabase().query(DBOpenHelper.TABLE, null, "videoName=?",
				new String[] { fileName }, null, null, null);
		Videoinfo v = c.moveToFirst() ? read(c) : null;
		c.close();
		return v;
	}

	/** Stores a new upload in state "2", replacing a row of the same name. */
	public static void save(Videoinfo video) {
		video.setIsok("2");
		ContentValues cv = new ContentValues();
		cv.put("videoName", video.getVideoName());
		cv.put("addresspath", video.getAddresspath());
		cv.put("title", video.getTitle());
		cv.put("miaoshu", video.getMiaoshu());
		cv.put("biaoqian", video.getBiaoqian());
		cv.put("size", video.getSize());
		cv.put("videoImgurl", video.getVideoImgurl());
		cv.put("upurl", video.getUpurl());
		cv.put("token", video.getToken());
		cv.put("isok", "2");
		cv.put("jindu", video.getJindu());
		openHelper.getWritableDatabase().insertWithOnConflict(DBOpenHelper.TABLE, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Records the progress text and the state ("2" or "1") of an upload. */
	public static void update(String videoName, String jindu, String state) {
		ContentValues cv = new ContentValues();
		cv.put("jindu", jindu);
		cv.put("isok", state);
		openHelper.getWritableDatabase().update(DBOpenHelper.TABLE, cv, "videoName=?",
				new String[] { videoName });
	}

	public static void deleteupvideo(String videoName) {
		openHelper.getWritableDatabase().delete(DBOpenHelper.TABLE, "videoName=?", new String[] { videoName });
	}

	public static void deleteupvideobystate(String state) {
		openHelper.getWritableDatabase().delete(DBOpenHelper.TABLE, "isok=?", new String[] { state });
	}

	private static Videoinfo read(Cursor c) {
		Videoinfo v = new Videoinfo();
		v.setVideoName(c.getString(c.getColumnIndex("videoName")));
		v.setAddresspath(c.getString(c.getColumnIndex("addresspath")));
		v.setTitle(c.getString(c.getColumnIndex("title")));
		v.setMiaoshu(c.getString(c.getColumnIndex("miaoshu")));
		v.setBiaoqian(c.getString(c.getColumnIndex("biaoqian")));
		v.setSize(c.getString(c.getColumnIndex("size")));
		v.setVideoImgurl(c.getString(c.getColumnIndex("videoImgurl")));
		v.setUpurl(c.getString(c.getColumnIndex("upurl")));
		v.setToken(c.getString(c.getColumnIndex("token")));
		v.setIsok(c.getString(c.getColumnIndex("isok")));
		String jindu = c.getString(c.getColumnIndex("jindu"));
		v.setJindu(jindu == null ? "" : jindu);
		MyTask task = Stringcommon.ths.get(v.getVideoName());
		v.setUpstate(task != null && task.getStatus() == AsyncTask.Status.RUNNING && !task.isCancelled() ? "new" : "");
		return v;
	}
}
