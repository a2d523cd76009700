/*
 * Shows full-screen sprite-sheet animations in a dialog, one at a time, and queues further
 * requests. startAnimation maps a fixed set of names to an asset image and a frame count, then
 * opens the dialog through showDialog. The isPlaying flag blocks a second start until
 * stopAnimation clears it. Completion is reported as a WHAT_COMPLETE_ANIMATION message on the
 * handler. addAnimation and checkAnimation keep a first-in, first-out list of names, and
 * checkAnimation treats the head as the animation that has just ended.
 */
package com.zalriro.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zalriro.utils.BitmapUtils;
import com.zalriro.utils.Constants;
import com.zalriro.view.AnimationDialog;
import com.zalriro.view.GameView;
import com.zensania.core.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * AnimationService.java
 * 动画
 */
public class AnimationService {
	private Activity mContext;

	private Handler mHandler;
	/**
	 * Static, so every instance shares it, and stopAnimation dismisses whichever dialog was shown
	 * last.
	 */
	private static Dialog spriteDialog;

	/**
	 * Decoded once in the constructor and wrapped by spritesBitmap, which is reused as the
	 * background of every dialog.
	 */
	private Bitmap initbitmap;
	private Drawable spritesBitmap;
	
	private boolean isPlaying = false;
	private List<String> animations = new ArrayList<String>();
	
	/**
	 * 构造函数
	 * 
	 * @param mContext
	 *            Context
	 * @param mHandler
	 *            Handler
	 */
	public AnimationService(Activity mContext, Handler mHandler) {
		this.mContext = mContext;
		this.mHandler = mHandler;
		initbitmap = readBitMap(mContext, R.drawable.sprites_bg);
		spritesBitmap = new BitmapDrawable(mContext.getResources(),initbitmap);
	}
	
	/**
	 * 读取图片
	 * 
	 * @param context
	 *            Context
	 * @param resId
	 *            资源ID
	 * @return Bitmap
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel and has no alpha, half the memory of ARGB_8888;
		// decodeStream returns null if the resource cannot be decoded.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			// A failure to close the stream is only logged, and the decoded bitmap is still
			// returned.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示对话框
	 * @param loop 是否循环
	 * @param backBitmap 动画帧图片
	 * @param frame 帧数
	 * @param name 名称
	 */
	private void showDialog(boolean loop, Bitmap backBitmap, int frame, String name) {
		Log.i("TAG", "showDialog=" + name);
		DisplayMetrics dm;
		// A null frame bitmap shows nothing and is reported as played at once, so stopAnimation
		// clears isPlaying and the next queued animation follows.
		if (backBitmap == null) {
			mHandler.obtainMessage(MainHandler.WHAT_COMPLETE_ANIMATION, Constants.ANIMATION_FINISH, 0, name).sendToTarget();
		} else {
			spriteDialog = new AnimationDialog(mContext);
			dm = new DisplayMetrics();
			mContext.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
			GameView.screenWidth = dm.widthPixels;
			GameView.screenHeight = dm.heightPixels;
			RelativeLayout root = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(
					dm.widthPixels, dm.heightPixels);
			root.setLayoutParams(layparam);
			root.setBackgroundDrawable(spritesBitmap);
			GameView mGameView = new GameView(mContext, frame, loop, backBitmap, mHandler, name);
			layparam = new RelativeLayout.LayoutParams(mGameView.getFrameWidth(),
					mGameView.getFrameHeight());
			// Equal top and bottom margins centre the frame vertically: a 1920-pixel screen and a
			// 600-pixel frame give 660 pixels on each side.
			layparam.setMargins(0,
					(GameView.screenHeight - mGameView.getFrameHeight()) / 2, 0,
					(GameView.screenHeight - mGameView.getFrameHeight()) / 2);
			root.addView(mGameView, layparam);
			spriteDialog.setContentView(root);
			WindowManager.LayoutParams params = spriteDialog.getWindow().getAttributes();
			// The window is sized to the display in pixels so the dialog covers the whole screen.
			params.height = dm.heightPixels;
			params.width = dm.widthPixels;
			Window window = spriteDialog.getWindow();
			window.setAttributes(params);
			spriteDialog.show();
		}
	}
	
	
	public void startAnimation(String fileName) {
		Log.i("TAG", "start anim=" + fileName);
		// Each branch pairs a name with an asset and a frame count; the name handed to showDialog,
		// and so carried in the completion message, ends in .fig rather than .gif. A name that
		// matches no branch does nothing and leaves isPlaying unchanged.
		if(fileName.equals("animation_1.gif")) {
			if(!isPlaying) {
				isPlaying = true;
				// 动画图片
				Bitmap phaseOne = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_1.jpg");
				showDialog(false, phaseOne, 24, "animation_1.fig");
			}
		} else if(fileName.equals("animation_2.gif")) {
			if(!isPlaying) {
				isPlaying = true;
				Bitmap phaseTwo = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_2.jpg");
				showDialog(false, phaseTwo, 24, "animation_2.fig");
			}
		} else if(fileName.equals("animation_3.gif")) {
			if(!isPlaying) {
				isPlaying = true;
				Bitmap phaseThree = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_3.jpg");
				showDialog(false, phaseThree, 29, "animation_3.fig");
			}
		} else if(fileName.equals("animation_4.gif")) {
			if(!isPlaying) {
				isPlaying = true;
				Bitmap phaseFour = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_4.jpg");
				showDialog(false, phaseFour, 25, "animation_4.fig");
			}
		} else if(fileName.equals("animation_5.gif")) {
			if(!isPlaying) {
				isPlaying = true;
				Bitmap phaseFive = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_5.png");
				if(phaseFive == null) {
					Log.i("fileName", "fileName=" + fileName);
				}
				showDialog(false, phaseFive, 28, "animation_5.fig");
			}
		}  else if(fileName.equals("animation_6.gif")) {
			if(!isPlaying) {
				isPlaying = true;
				Bitmap phaseSix = BitmapUtils.getImageFromAssetsFile(mContext, "sprites_6.jpg");
				showDialog(false, phaseSix, 28, "animation_6.fig");
			}
		}
	}
	
	/**
	 * Clears isPlaying even when no dialog is showing, which lets the next startAnimation run.
	 */
	public void stopAnimation() {
		if(spriteDialog != null) {
			spriteDialog.dismiss();
			spriteDialog = null;
		}
		isPlaying = false;
	} 
	
	public void addAnimation(String fileName) {
		// Duplicates are ignored, so a name queued twice plays once.
		if(!animations.contains(fileName)) {
			animations.add(fileName);
		}
	}
	
	/**
	 * The head is dropped as finished and the new head is started: [a, b] becomes [b] and b
	 * starts, while [a] becomes empty and nothing starts. If isPlaying is still set, b is not
	 * shown but stays at the head, and the next call drops it unplayed, so stopAnimation must run
	 * first.
	 */
	public void checkAnimation() {
		if(animations != null && !animations.isEmpty()) {
			animations.remove(0);
		}
		//有动画 
		if(animations != null && !animations.isEmpty()) {
			String fileName = animations.get(0);
			startAnimation(fileName);
		}
	}
}
