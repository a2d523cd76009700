/*
 * Stand-in for the Sina Weibo SDK's access token (sign-in services are not rebuilt here).
 * expiresIn is the expiry time in milliseconds since the epoch, as the sign-in stand-in Weibo makes it.
 */
package com.weibo.android.sdk;

import android.text.TextUtils;

public class Oauth2AccessToken {
	private String token;
	private long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		try {
			this.expiresTime = Long.parseLong(expiresIn);
		} catch (NumberFormatException e) {
			this.expiresTime = 0;
		}
	}

	/** A non-empty token not yet expired. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}
}
