/*
 * Downloads one URL into a file with several threads, each fetching its own byte range with an
 * HTTP Range request and writing it at that offset. The constructor asks the server for the length
 * with HEAD and takes over a DownloadFileService progress log when it fits the thread count.
 * download then seeds a fresh log if needed, starts the threads and polls them, saving the
 * per-thread counts and reporting the total until all have ended, then deletes the log. The map
 * data is shared by the threads and the polling loop.
 */
package com.zalriro.service;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * FileDownloader.java
 * 多线程断点下载：每条线程下载文件的一段，进度保存在 DownloadFileService 中
 */
public class FileDownloader {
	private DownloadFileService fileService;
	private String downloadUrl;
	private File saveFile;
	private int fileSize = 0;
	private int threadCount;
	/** 每条线程负责的长度 */
	private int block;
	/** 已下载的总长度 */
	private volatile int downloadSize = 0;
	/** 线程ID（从1开始）与该线程已下载的长度 */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * 构造函数：向服务器获取文件大小，并读取上次的下载记录
	 * @param context Context
	 * @param downloadUrl 下载地址
	 * @param fileSaveDir 保存目录
	 * @param threadCount 线程数
	 * @throws Exception 服务器没有给出文件大小等
	 */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadCount) throws Exception {
		this.fileService = new DownloadFileService(context);
		this.downloadUrl = downloadUrl;
		this.threadCount = threadCount;
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setRequestMethod("HEAD");
		int code = conn.getResponseCode();
		// getContentLength gives -1 when the server sends no length; the check below turns that,
		// or any non-200 code, into an exception.
		fileSize = conn.getContentLength();
		conn.disconnect();
		if (code != HttpURLConnection.HTTP_OK || fileSize <= 0) {
			throw new IOException("no file size from " + downloadUrl + " (" + code + ")");
		}
		String name = new URL(downloadUrl).getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		saveFile = new File(fileSaveDir, name);
		Map<Integer, Integer> logs = fileService.getThreadLog(downloadUrl);
		// A log of another thread count, or without the file it counts, can't be resumed.
		if (logs != null && logs.size() == threadCount && saveFile.exists()) {
			data.putAll(logs);
			for (int length : logs.values()) {
				downloadSize += length;
			}
		}
		// Ceiling division so the blocks cover the whole file: 10 bytes over 3 threads gives block
		// 4 and ranges 0-3, 4-7 and 8-9, the last clipped to fileSize in run.
		block = (fileSize + threadCount - 1) / threadCount;
	}

	public int getFileSize() {
		return fileSize;
	}

	public String getFilePath() {
		return saveFile.getAbsolutePath();
	}

	/**
	 * 开始下载，直到完成才返回
	 * @param listener 下载进度，给出已下载的总长度
	 * @return 已下载的总长度
	 * @throws Exception 某条线程下载失败
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		// Sizing the file first lets each thread seek to its own offset and write in any order.
		file.setLength(fileSize);
		file.close();
		// Empty exactly when no log was taken over in the constructor; every thread then starts
		// from 0.
		if (data.size() != threadCount) {
			fileService.delete(downloadUrl);
			for (int i = 1; i <= threadCount; i++) {
				data.put(i, 0);
			}
			fileService.save(downloadUrl, data);
		}
		DownloadThread[] threads = new DownloadThread[threadCount];
		for (int i = 0; i < threadCount; i++) {
			threads[i] = new DownloadThread(i + 1);
			threads[i].start();
		}
		boolean running = true;
		while (running) {
			running = false;
			for (DownloadThread thread : threads) {
				// Joining with a timeout makes this loop the progress tick as well: a failure in
				// any thread is rethrown at once, and the loop ends only after a pass in which no
				// thread is alive.
				thread.join(200);
				if (thread.failure != null) {
					throw thread.failure;
				}
				running |= thread.isAlive();
			}
			fileService.update(downloadUrl, data);
			if (listener != null) {
				listener.onDownloadSize(downloadSize);
			}
		}
		fileService.delete(downloadUrl);
		return downloadSize;
	}

	private synchronized void append(int size) {
		downloadSize += size;
	}

	/**
	 * 下载一段：[block * (threadId - 1) + 已下载长度, block * threadId - 1]
	 */
	private class DownloadThread extends Thread {
		private int threadId;
		private volatile Exception failure;

		DownloadThread(int threadId) {
			this.threadId = threadId;
		}

		@Override
		public void run() {
			// done is the count saved for this thread, so a resumed thread starts past what it
			// wrote before; start > end means its segment is already complete.
			int done = data.get(threadId);
			int start = block * (threadId - 1) + done;
			int end = Math.min(block * threadId, fileSize) - 1;
			if (start > end) {
				return;
			}
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				InputStream in = conn.getInputStream();
				RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
				file.seek(start);
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					done += len;
					data.put(threadId, done);
					append(len);
				}
				file.close();
				in.close();
				conn.disconnect();
			} catch (Exception e) {
				failure = e;
			}
		}
	}
}
