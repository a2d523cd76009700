package com.weibo.android.sdk;

import java.io.IOException;

/**
 * 异步调用回调
 * 
 */
public interface RequestListener {
	
	/**
	 * 请求成功后回调
	 * 
	 * @param rtnJson
	 */
	public void onComplete(String rtnJson);

	/**
	 * 请求异常回调
	 * 
	 * @param e
	 */
	public void onIOException(IOException e);
	
	/**
	 * 请求函数错误回调
	 * 
	 * @param e
	 */
	public void onError(WeiboException e);

}
