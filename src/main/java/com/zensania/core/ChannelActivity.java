/*
 * Lets the player pick Sina Weibo or Renren for sharing, records the pick in preferences under
 * Constants.APP_NAME and opens ShareActivity for a result. Weibo needs a saved login first:
 * without one an authorize dialog runs, and its success saves the returned bundle and goes on to
 * sharing, while an error, exception or cancel only shows a toast. Another button clears the saved
 * Weibo login, and a share ending in RESULT_SHARED closes this screen too.
 */
package com.zensania.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.weibo.android.sdk.Weibo;
import com.weibo.android.sdk.WeiboAuthListener;
import com.weibo.android.sdk.WeiboDialogError;
import com.weibo.android.sdk.WeiboException;
import com.weibo.android.sdk.WeiboUtils;
import com.zalriro.utils.AppUtils;
import com.zalriro.utils.Constants;

/**
 * 功能：选择分享渠道（新浪微博、人人网）
 */
public class ChannelActivity extends Activity implements View.OnClickListener {
	private static final int REQUEST_SHARE = 1;

	/** ShareActivity 分享完成后的结果 */
	private static final int RESULT_SHARED = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		findViewById(R.id.sina).setOnClickListener(this);
		findViewById(R.id.sina_cancel).setOnClickListener(this);
		findViewById(R.id.renren).setOnClickListener(this);
		findViewById(R.id.back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina:
			// The pick is stored before authorizing, so it is kept even when the login fails.
			AppUtils.putString(this, Constants.APP_NAME, Constants.SINA);
			if (WeiboUtils.isLogin(this)) {
				startShare();
			} else {
				new Weibo().authorize(this, new WeiboAuthListener() {
					public void onComplete(Bundle values) {
						WeiboUtils.saveSetting(ChannelActivity.this, values);
						startShare();
					}

					public void onWeiboException(WeiboException e) {
						showFailure();
					}

					public void onError(WeiboDialogError e) {
						showFailure();
					}

					public void onCancel() {
						showFailure();
					}
				});
			}
			break;
		case R.id.renren:
			AppUtils.putString(this, Constants.APP_NAME, Constants.RENREN);
			startShare();
			break;
		case R.id.sina_cancel:
			// Only clears the stored Weibo settings; the screen stays open.
			WeiboUtils.clearSetting(this);
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	private void startShare() {
		startActivityForResult(new Intent(this, ShareActivity.class), REQUEST_SHARE);
	}

	private void showFailure() {
		Toast.makeText(this, R.string.just_link_failure, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 分享完成后一并关闭；从分享页返回（结果2）时留在本页
		if (requestCode == REQUEST_SHARE && resultCode == RESULT_SHARED) {
			finish();
		}
	}
}
