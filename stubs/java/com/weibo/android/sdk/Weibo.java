/*
 * Stand-in for the Sina Weibo SDK's sign-in (sign-in services are not rebuilt here): authorize
 * completes at once with a new account of its own making, valid for a day.
 */
package com.weibo.android.sdk;

import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {
	private static final long DAY = 24L * 60 * 60 * 1000;

	public void authorize(Context context, WeiboAuthListener listener) {
		long now = System.currentTimeMillis();
		Bundle values = new Bundle();
		values.putString("uid", String.valueOf(now));
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", String.valueOf(now + DAY));
		values.putString("remind_in", String.valueOf(now + DAY));
		listener.onComplete(values);
	}
}
