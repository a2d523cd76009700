/*
 * Plays a frame animation on a SurfaceView from one bitmap whose frames are stacked top to bottom,
 * scaled to the static screen width. A worker thread started in surfaceCreated draws one frame
 * every 100 ms. A looping run cycles until its surface is destroyed. A single run recycles the
 * bitmap after its last frame and reports completion to the given Handler. The static screenWidth
 * must be set before construction, since the frame size is fixed from it there.
 */
package com.zalriro.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalriro.service.MainHandler;
import com.zalriro.utils.Constants;

public class GameView extends SurfaceView implements SurfaceHolder.Callback,
		Runnable {
	
	
	/**
	 * Shared by every instance; the constructor copies it into frameWidth, so a later change
	 * affects only views built afterwards.
	 */
	public static int screenWidth;
	public static int screenHeight;

	private SurfaceHolder surfaceHolder;
	private Canvas canvas;
	private Paint paint;
	private Thread thread;
	/**
	 * Index of the frame being drawn, 0 to frames-1; render uses it to pick the bitmap strip.
	 */
	private int frameCount = 0;
	private int frames = 0;
	private boolean loop = false;
	/**
	 * Checked by the worker loop; cleared by the last frame of a single run or by surfaceDestroyed
	 * for a looping one.
	 */
	private boolean running = false;
	private Rect src = new Rect();
	private Rect dst = new Rect();

	private Bitmap bitmap;
	private int width;
	/**
	 * Height of one frame strip in the source bitmap.
	 */
	private int hight;
	private int frameWidth;
	private int frameHeight;
	/**
	 * Receives the completion message of a non-looping run, so that message is handled on this
	 * Handler's thread.
	 */
	private Handler handler;
	
	private String name;
	
	public GameView(Context context, int frames, boolean loop, Bitmap image, Handler handler,String name) {
		
		super(context);
		this.name = name;
		bitmap = image;
		width = bitmap.getWidth();
		// Integer division: a 480x2400 bitmap with frames = 10 gives strips 240 pixels high; rows
		// left over when the height does not divide evenly are never drawn.
		hight = bitmap.getHeight() / frames;
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		paint = new Paint();
		this.frames = frames;
		this.loop = loop;
		this.running = true;
		frameWidth = screenWidth;
		// Keeps the strip's aspect ratio at full screen width: with screenWidth 720 and a 480x240
		// strip, frameHeight is 720 * 240 / 480 = 360.
		frameHeight = frameWidth * hight / width;
		this.handler = handler;
	}
	/**
	 * Leaves bitmap null and frames 0, so a started thread's loop ends at once without drawing.
	 */
	public GameView(Context context) {
		super(context);
	}

	@Override
	public void run() {

		while (frameCount < frames && running) {
			render();
			try {
				// The fixed 100 ms pause gives about ten frames per second, plus render time.
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			frameCount++;
			if (loop) {
				if (frameCount == frames) {
					frameCount = 0;
				}
			}
			// A non-looping run stops after the last frame and frees the bitmap. It then posts
			// WHAT_COMPLETE_ANIMATION carrying the view's name.
			if (!loop && frameCount == frames) {
				running = false;
				bitmap.recycle();
				bitmap = null;
				Message msg = handler.obtainMessage();
				msg.what=MainHandler.WHAT_COMPLETE_ANIMATION;
				msg.arg1=Constants.ANIMATION_FINISH;
				msg.obj=name;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Copies strip frameCount of the sheet into the top-left frameWidth by frameHeight area. When
	 * no canvas is available the frame is skipped, and any drawing exception is only logged.
	 */
	public void render() {
		if (surfaceHolder != null) {
			try {
				canvas = surfaceHolder.lockCanvas();
				if (canvas != null) {
					canvas.drawColor(Color.TRANSPARENT);
					// Frame 3 with hight 240 reads rows 720 to 960.
					src.set(0, frameCount * hight, width, (frameCount + 1) * hight);
					dst.set(0, 0, frameWidth, frameHeight);
					canvas.drawBitmap(bitmap, src, dst, paint);
					surfaceHolder.unlockCanvasAndPost(canvas);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The thread is started once, and again only for a looping run stopped with its surface.
		if (thread == null) {
			running = true;
			thread = new Thread(this);
			thread.start();
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// A looping run never ends by itself, so its thread stops with the surface.
		if (loop && thread != null) {
			running = false;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
	}
	
	public int getFrameWidth() {
		return frameWidth;
	}
	/**
	 * frameWidth and frameHeight size the destination rectangle on each render, so setting them
	 * rescales the next frame drawn.
	 */
	public void setFrameWidth(int frameWidth) {
		this.frameWidth = frameWidth;
	}
	public int getFrameHeight() {
		return frameHeight;
	}
	public void setFrameHeight(int frameHeight) {
		this.frameHeight = frameHeight;
	}

}
