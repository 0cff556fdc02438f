package com.selbemex.Common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The upload queue database: one row per local video, keyed by its file name. isok is "2" while
 * unfinished and "1" once uploaded; jindu is the progress text "<n>%a<n>".
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	public static final String TABLE = "upvideo";

	public DBOpenHelper(Context context) {
		super(context, "upload.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (videoName TEXT PRIMARY KEY, addresspath TEXT, title TEXT,"
				+ " miaoshu TEXT, biaoqian TEXT, size TEXT, videoImgurl TEXT, upurl TEXT, token TEXT,"
				+ " isok TEXT, jindu TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}
}
