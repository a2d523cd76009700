/*
 * Receives the outcome of an authorization: values in a Bundle, an exception, a dialog error, or
 * cancellation.
 */
package com.weibo.android.sdk;

import android.os.Bundle;

/**
 * 用来接收从认证的 WebView 返回结果 URL 中提取到的信息
 * 
 */
public interface WeiboAuthListener {
	
	public void onComplete(Bundle values);

	public void onWeiboException(WeiboException e);
	
	public void onError(WeiboDialogError e);

	public void onCancel();

}
