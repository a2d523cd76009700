/*
 * Turns bytes into lowercase hex, or into Base64 without line breaks through android.util.Base64.
 */
package com.zalriro.utils;

import android.util.Base64;

/**
 * Base64Util.java
 * 十六进制与 Base64 编码
 */
public class Base64Util {
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * @return 小写十六进制字符串
	 */
	public static String convertToHex(byte[] data) {
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			// Masking after the shift keeps a negative byte's sign bits out: 0xA5 gives 'a' then
			// '5'.
			sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * @return 标准 Base64 编码（不换行）
	 */
	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
