/*
 * Hooks the main WebView's loading events into MainActivity. It shows a loading dialog when a page
 * is still loading after two seconds and closes it on finish or error. URLs containing the stored
 * current_ip are routed through AppUtils.constructUrl, and page and resource URLs go to the music
 * and animation filters. The track named in the last sound URL is remembered so resources for that
 * track skip the music filter.
 */
package com.zalriro.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalriro.utils.AppUtils;
import com.zensania.core.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainWebViewClient extends WebViewClient {
	public static final String TAG = MainWebViewClient.class.getSimpleName();
	private MainActivity mContext;
	private Timer progressTimer;
	/**
	 * Holds the file name after sound: in the last started page URL carrying an .mp3 sound; null
	 * until such a page starts.
	 */
	private String audioFlag;//背景音乐flag

	public MainWebViewClient(MainActivity context) {
		this.mContext = context;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Replaces the failed page with a bundled image and closes the loading dialog.
		view.loadUrl("file:///android_asset/replace.jpg");
		mContext.closeLoadingDialog();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Resource URLs containing the remembered track name are not passed to the music filter;
		// every resource still goes to filterAnimation.
		if(audioFlag!=null){
			if(url.indexOf(audioFlag)<0){
				AppUtils.filterMusic(mContext, url);
			}
		}else{
			AppUtils.filterMusic(mContext, url);
		}
		mContext.filterAnimation(url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true means this code loaded the rewritten URL itself; false lets the WebView
		// load any other URL unchanged.
		if (url.indexOf(AppUtils.getString(mContext, "current_ip")) != -1) {
			view.loadUrl(AppUtils.constructUrl(mContext, url));
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onPageStarted(final WebView view, String url, Bitmap favicon) {
		Log.i("TAG", "onPageStarted==" + url);
		if (mContext.isSecondMenuOpen)
			mContext.delayCloseSecMenu();// 关闭二级菜单
		// A new Timer per page start; its task runs once after 2000 ms on the timer thread, so the
		// progress check and dialog call are posted to the UI thread.
		progressTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			public void run() {
				Runnable showToast = new Runnable() {
					public void run() {
						int progress = view.getProgress();
						// Progress below 100 after two seconds means the page is still loading.
						if (progress < 100) {
							mContext.showLoadingDialog();
						}
					}
				};
				mContext.runOnUiThread(showToast);
			}
		};
		progressTimer.schedule(timerTask, 2000);
		// Only URLs containing both .mp3 and sound reach the music filter here and may update
		// audioFlag.
		if(url.indexOf(".mp3")>=0&&url.indexOf("sound")>=0){
			// Takes the text from after "sound:" through ".mp3". For example, ".../sound:bg.mp3"
			// gives "bg.mp3". A URL without "sound:" names no track and keeps the flag.
			if(url.indexOf("sound:")>=0)
				audioFlag = url.substring(url.indexOf("sound:")+"sound:".length(),url.indexOf(".mp3")+".mp3".length());
			AppUtils.filterMusic(mContext, url);
		}
		super.onPageStarted(view, url, favicon);
		
		// MainActivity is told of the page only after the base class has run.
		mContext.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.refreshDrawableState();
		mContext.closeLoadingDialog();
	}
}
