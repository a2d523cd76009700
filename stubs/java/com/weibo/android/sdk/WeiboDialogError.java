/* Stand-in for the Sina Weibo SDK's sign-in dialog error. */
package com.weibo.android.sdk;

public class WeiboDialogError extends Exception {
	public WeiboDialogError(String message) {
		super(message);
	}
}
