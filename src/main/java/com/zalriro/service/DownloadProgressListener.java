package com.zalriro.service;

/**
 * DownloadProgressListener.java 
 * 下载进度
 */
public interface DownloadProgressListener {
	/**
	 * 下载文件大小
	 * @param size 文件大小
	 */
	public void onDownloadSize(int size); 
}
