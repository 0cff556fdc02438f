package com.selbemex.math;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download list: table downList, one row per video or music. position is the byte offset
 * reached, done is "1" once the file is complete and "0" before.
 */
public class sqlHelper extends SQLiteOpenHelper {

	public sqlHelper(Context context) {
		super(context, "download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE downList (vid TEXT PRIMARY KEY, type TEXT, vname TEXT, uname TEXT,"
				+ " vUrl TEXT, position INTEGER DEFAULT 0, done TEXT DEFAULT '0', imageUrl TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS downList");
		onCreate(db);
	}
}
