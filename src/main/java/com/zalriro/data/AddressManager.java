/*
 * Stores named address pairs in the address table through the helper and reads them back. Each
 * public method opens a writable database from the helper, runs one insert or query, and closes it
 * before returning, so no connection is held between calls. The db field is overwritten by every
 * call and serves only the call in progress.
 */
package com.zalriro.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * AddressManager.java
 * Address管理类
 */
public class AddressManager {
	private SQLiteDatabase db;
	
	private DBOpenHelper helper;
	
	/**
	 * 构造函数
	 * @param mContext Context
	 */
	public AddressManager(Context mContext) {
		helper = new DBOpenHelper(mContext);
	}
	
	/**
	 * 保存变动
	 * @param name 名称
	 * @param appAddress Address
	 * @param payAddress Address，为null时使用appAddress
	 * @return Address的ID
	 */
	public int saveAddress(String name, String appAddress, String payAddress) {
		// The result stays -1 when no database is opened or the insert fails; otherwise it is the
		// new row ID, for example 3 for the third row inserted.
		int intId = -1;
		db = helper.getWritableDatabase();
		if(db != null) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("app_address", appAddress);
			// The table declares pay_address NOT NULL, so a missing payAddress is replaced by
			// appAddress instead of making the insert fail.
			if(payAddress == null) {
				values.put("pay_address", appAddress);
			} else {
				values.put("pay_address", payAddress);
			}
			long id = db.insert(SqlString.TABLE_ADDRESS, null, values);
			// 关闭数据库
			db.close();
			// insert returns -1 on failure, which leaves intId at -1; the long row ID is narrowed
			// to int.
			if(id > 0) {
				intId = (int) id;
			}
		}
		return intId;
	}
	
	/**
	 * 获得所有Address
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> getAddresses() {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + SqlString.TABLE_ADDRESS, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Each row becomes a map keyed by column name; the id column is not copied.
				Map<String, String> obj = new HashMap<String, String>();
				obj.put("name", cursor.getString(cursor.getColumnIndex("name")));
				obj.put("app_address", cursor.getString(cursor.getColumnIndex("app_address")));
				obj.put("pay_address", cursor.getString(cursor.getColumnIndex("pay_address")));
				result.add(obj);
				cursor.moveToNext();
			}
			cursor.close();
			db.close();
		}
		return result;
	}
	
	/**
	 * 是否存在
	 * @return true：存在
	 */
	public boolean isExist() {
		boolean result = false;
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + SqlString.TABLE_ADDRESS, null);
		if (cursor != null) {
			cursor.moveToFirst();
			// A cursor that is already past its end after moveToFirst means the table has no rows.
			if(cursor.isAfterLast()) {
				cursor.close();
				db.close();
			} else {
				cursor.close();
				db.close();
				result = true;
			}
		} else {
			db.close();
		}
		return result;
	}
}
