/*
 * Static helpers for a share screenshot: capture the window, write it as PNG to a fixed path, then
 * delete it later and free bitmaps. getShareImagePath uses external storage when it is mounted and
 * the app cache directory otherwise, with the same file name in both, so each save replaces the
 * one before.
 */
package com.zalriro.service;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * ImageService.java
 * 图片服务
 */
public class ImageService {
	/**
	 * 保存Bitmap到文件
	 * @param mBitmap Bitmap
	 * @param filePath 文件路径
	 */
	public static void saveBitmapToFile(Bitmap mBitmap, String filePath) {
		Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
		try {
			FileOutputStream mFileOutputStream = new FileOutputStream(filePath);
			if (null != mFileOutputStream) {
				try {
					// PNG is lossless, so the quality argument of 100 has no effect on it.
					mBitmap.compress(mCompressFormat, 100, mFileOutputStream);
					mFileOutputStream.flush();
				} finally {
					mFileOutputStream.close();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 截屏
	 * @param mContext Activity
	 * @return 图片
	 */
	public static Bitmap takeScreenShot(Activity mContext) {
		View view = mContext.getWindow().getDecorView().getRootView();
		// The returned bitmap is the root view's drawing cache, built from the current contents of
		// the whole window.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		return view.getDrawingCache();
	}
	
	/**
	 * 获得分享图片的路径
	 * @param mContext Activity
	 * @return 文件路径
	 */
	public static String getShareImagePath(Activity mContext) {
		String filePath = "";
		String sdState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdState)) {
			String pathRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
			filePath = pathRoot + "/san_guo_share.png";
		} else {
			filePath = mContext.getCacheDir().getAbsolutePath() + "/san_guo_share.png";
		}
		return filePath;
	}
	
	/**
	 * 删除分享图片
	 * @param imagePath 文件路径
	 */
	public static void clearShareImage(String imagePath) {
		if(imagePath != null && !TextUtils.isEmpty(imagePath)) {
			File mFile = new File(imagePath);
			// Only a regular file is deleted; a directory at the path is left in place.
			if (mFile.isFile() && mFile.exists()) {
				mFile.delete();
			}
		}
	}
	
	 /**
	  * 释放图片
	  * @param mBitmap Bitmap
	 */
	public static void recycle(Bitmap mBitmap) {
		 if (null != mBitmap) {
				mBitmap.recycle();
			}
	 }
}
