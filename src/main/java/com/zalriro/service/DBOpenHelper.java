/*
 * Opens the database whose file_down_log table records, for each download path and thread, how
 * many bytes have been fetched. Raising VERSION triggers onUpgrade, which drops the table and
 * recreates it, so all saved progress is lost.
 */
package com.zalriro.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBOpenHelper.java
 * DB操作类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "file_download.db";
	
	private static final int VERSION = 1;

	/**
	 * 构造函数
	 * @param context Context
	 */
	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS file_down_log (id integer primary key autoincrement, down_path varchar(100), thread_id INTEGER, down_length INTEGER)";
		// 执行创建
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS file_down_log");
		onCreate(db);
	}
}
