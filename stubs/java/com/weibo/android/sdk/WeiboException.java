/* Stand-in for the Sina Weibo SDK's request error. */
package com.weibo.android.sdk;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
