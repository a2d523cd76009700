/*
 * Receives messages from background work and animation code and forwards each message code to a
 * method of the activity, on the thread whose looper the handler was created on. The activity
 * passed in must be a MainActivity, since every branch casts to it.
 */
package com.zalriro.service;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalriro.utils.Constants;
import com.zensania.core.MainActivity;
import com.zensania.core.R;

/**
 * MainHandler.java
 * 处理器
 */
public class MainHandler extends Handler {
	private Activity mContext;
	
	/**
	 * 截屏
	 */
	public static final int WHAT_SHOT_SCREEN = 100;
	
	/**
	 * 创建order
	 */
	public static final int WHAT_CREATE_ORDER = 101;
	
	/**
	 * 完成动画
	 */
	public static final int WHAT_COMPLETE_ANIMATION = 102;
	
	/**
	 * 关闭二级菜单
	 */
	public static final int WHAT_CLOSE_SECOND_MENU = 103;
	
	/**
	 * 构造函数
	 * @param mContext Activity
	 */
	public MainHandler(Activity mContext) {
		this.mContext = mContext;
	}

	@Override
	public void handleMessage(Message msg) {
		// For a created order, the progress dialog is hidden first, and payment starts only when
		// obj holds the result.
		if(msg.what == WHAT_CREATE_ORDER) {
			((MainActivity)mContext).hideProgressDialog();
			if(msg.obj != null) {
				String result = msg.obj.toString();
				((MainActivity)mContext).payOrder(result);
			} 
		} else if(msg.what == WHAT_SHOT_SCREEN) {
			// An arg1 of 1 opens the share chooser; any other value shows the sdk_message text.
			if(msg.arg1 == 1) {
				((MainActivity)mContext).startShareChoose();
			} else {
				((MainActivity)mContext).showText(R.string.sdk_message);
			}
		} else if(msg.what == WHAT_COMPLETE_ANIMATION) {
			// Only messages with arg1 equal to ANIMATION_FINISH close the animation; obj must be
			// non-null then or toString throws.
			if(msg.arg1 == Constants.ANIMATION_FINISH) {
				String animationFile = msg.obj.toString();
				Log.i("TAG", "anim complete=" + animationFile);
				((MainActivity)mContext).hideAnimationDialog(animationFile);
			}
		} else if(msg.what == WHAT_CLOSE_SECOND_MENU) {
			((MainActivity)mContext).closeSecondMenu();
		}
		
		super.handleMessage(msg);
	}
}
