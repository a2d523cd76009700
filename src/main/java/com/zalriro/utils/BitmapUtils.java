/*
 * Decodes an image from the app's assets, giving null when the asset can't be opened.
 */
package com.zalriro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * BitmapUtils.java
 * 图片工具
 */
public class BitmapUtils {
	/**
	 * 读取 assets 中的图片
	 * @return Bitmap，读取失败时为 null
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String name) {
		try {
			InputStream is = context.getAssets().open(name);
			// decodeStream also returns null when the data is no image, so callers must check for
			// null in both cases.
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
