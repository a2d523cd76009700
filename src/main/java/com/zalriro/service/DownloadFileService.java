/*
 * Keeps per-thread download progress in the file_down_log table so that a download of a path can
 * resume. save inserts one row per thread ID, update rewrites the lengths of rows already there,
 * getThreadLog reads them back as a map from thread ID to length, and delete removes every row for
 * the path. Each method opens its own database through the helper and closes it before returning.
 */
package com.zalriro.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * DownloadFileService.java
 * 下载文件服务
 */
public class DownloadFileService {
	private DBOpenHelper openHelper;
	
	/**
	 * 构造函数
	 * @param mContext Context
	 */
	public DownloadFileService(Context mContext) {
		openHelper = new DBOpenHelper(mContext);
	}

	/**
	 *  获取每条线程已经下载的文件长度
	 * @param path 下载路径
	 * @return Map<Integer, Integer>
	 * @throws Exception 异常
	 */
	@SuppressLint("UseSparseArrays")
	public Map<Integer, Integer> getThreadLog(String path) throws Exception {
		// Stays null only if no database is opened; a path with no rows gives an empty map.
		Map<Integer, Integer> map = null;
		SQLiteDatabase db = openHelper.getReadableDatabase();
		if(db != null) {
			String sql = "select thread_id,down_length from file_down_log where down_path=?";
			Cursor cursor = db.rawQuery(sql, new String[] { path });
			map = new HashMap<Integer, Integer>();
			if(cursor != null) {
				while (cursor.moveToNext()) {
					// Column 0 is thread_id and column 1 is down_length; if a thread appears in
					// several rows, the last row read wins.
					map.put(cursor.getInt(0), cursor.getInt(1));
				}
				cursor.close();
			}
			db.close();
		}
		
		return map;
	}

	/**
	 *  保存每条线程已经下载的文件长度
	 * @param path 下载路径
	 * @param map 线程ID与已下载长度
	 * @throws Exception 异常
	 */
	public void save(String path, Map<Integer, Integer> map) throws Exception {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(db != null) {
			db.beginTransaction();
			// The transaction is marked successful only when there are entries, so an empty or
			// null map commits nothing.
			if(map != null && !map.isEmpty()) {
				Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, Integer> entry = iterator.next();
					String sql = "insert into file_down_log(down_path,thread_id,down_length)values(?,?,?)";
					// Every call inserts new rows, even for a path and thread that are already
					// logged.
					db.execSQL(sql, new Object[] { path, entry.getKey(), entry.getValue() });
				}
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			db.close();
		}
	}

	/**
	 *  实时更新每条线程已经下载的文件长度
	 * @param path 下载路径
	 * @param map 线程ID与已下载长度
	 */
	public void update(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		if(db != null) {
			db.beginTransaction();
			if(map != null && !map.isEmpty()) {
				Iterator<Map.Entry<Integer, Integer>> iterator = map.entrySet().iterator();
				while(iterator.hasNext()) {
					Map.Entry<Integer, Integer> entry = iterator.next();
					String sql = "update file_down_log set down_length=? where down_path=? and thread_id=?";
					// An UPDATE changes only existing rows, so a thread that was never passed to
					// save gets no row here.
					db.execSQL(sql, new Object[] { entry.getValue(), path, entry.getKey() });
				}
				db.setTransactionSuccessful();
			}
			db.endTransaction();
			db.close();
		}
	}

	/**
	 *  当文件下载完成后，删除对应的下载记录
	 * @param path 下载路径
	 * @throws Exception 异常
	 */
	public void delete(String path) throws Exception {
		SQLiteDatabase db = openHelper.getWritableDatabase();
		String sql = "delete from file_down_log where down_path=?";
		// Removes the rows of all threads for the path at once.
		db.execSQL(sql, new Object[] { path });
		db.close();
	}
}
