/*
 * Shows a splash dialog and, unless the "voiceStatus" preference is set, plays one of two randomly
 * chosen sounds. The player is created on a background thread. The volatile destroyed flag lets
 * that thread discard a player created after onDestroy. onPause and onResume pause the sound and
 * resume it from the saved position. enter() opens MainActivity and exitGame() just closes this
 * screen.
 */
package com.zensania.core;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zalriro.utils.AppUtils;
import com.zalriro.view.SplashApplicationDialog;

public class SplashActivity extends Activity {
	private MediaPlayer mediaPlayer;

	private SplashApplicationDialog dialog;

	private int position = 0;

	// onDestroy 已执行：此后创建的播放器不再播放
	private volatile boolean destroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialog = new SplashApplicationDialog(SplashActivity.this);
		dialog.show();
		// 读取语音设置
		String flag = AppUtils.getString(SplashActivity.this, "voiceStatus");
		// Any stored value, whatever it is, turns the sound off; only a missing preference starts
		// it.
		if (flag == null) {
			// 开始播放语音
            voiceStart();
		}
	}

	public void voiceStart() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mediaPlayer = createPlayer();
				// If onDestroy already ran, the freshly created player is released here rather
				// than started.
				if (mediaPlayer != null && destroyed) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
				if (mediaPlayer != null) {
					mediaPlayer
							.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

								@Override
								public void onCompletion(MediaPlayer mp) {
									// Releasing on completion leaves mediaPlayer null, so onResume
									// will not replay a finished sound.
									if (mediaPlayer != null) {
										mediaPlayer.release();
										mediaPlayer = null;
									}
								}
							});
					mediaPlayer.start();
				}
			}
		}).start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public void enter() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		Intent  intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void exitGame() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mediaPlayer != null && (!mediaPlayer.isPlaying())) {
			// position stays 0 until a pause happens during playback; a zero position means start
			// without seeking.
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
			mediaPlayer.start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			position = mediaPlayer.getCurrentPosition();
			mediaPlayer.pause();
		}
	}

	public MediaPlayer createPlayer() {
		// Math.random()+1 lies in [1,2), so rounding gives 1 or 2 with equal odds, choosing
		// between the two raw sounds.
		Long rand = Math.round(Math.random() * 1 + 1);
		return rand == 1 ? MediaPlayer.create(SplashActivity.this,
				R.raw.special49) : rand == 2 ? MediaPlayer.create(
				SplashActivity.this, R.raw.special50)
				: null;
	}

	@Override
	protected void onDestroy() {
		// Set before release so the player thread sees it if it finishes creating a player
		// afterwards.
		destroyed = true;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}

}
