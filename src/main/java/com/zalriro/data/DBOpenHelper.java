package com.zalriro.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DBOpenHelper.java
 * Address DB操作类
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "address.db";

	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// execSQL runs one statement, so the table and its default row take a call each.
		db.execSQL(SqlString.CREATE_TABLE_ADDRESS);
		db.execSQL(SqlString.DEFAULT_ADDRESS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists, so there is nothing to migrate.
	}
}
