/*
 * Runs a full-screen splash dialog that plays one background animation, then after a two-second
 * Timer delay swaps in a second animation and reveals a server picker. The picker either
 * preselects the server name stored under "sanguo_server" or lists both servers. Picking a server
 * shows it in choosedServer and reveals entergame. Entering saves the choice with its IP and pay
 * values, stops both animations, cancels the Timer and hands control to the owning SplashActivity.
 * The Back key instead asks to confirm an exit that does the same cleanup without saving anything.
 */
package com.zalriro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalriro.service.MainHandler;
import com.zalriro.utils.AppConfig;
import com.zalriro.utils.AppUtils;
import com.zensania.core.R;
import com.zensania.core.SplashActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashApplicationDialog extends Dialog {
	
	/**
	 * Owning Activity. It is cast to SplashActivity on both the enter and exit paths, so it must
	 * be one or a ClassCastException follows.
	 */
	private Activity mContext;
	/**
	 * choose wraps the whole picker and stays GONE until the timer task runs. showallserver holds
	 * the two server buttons.
	 */
	private LinearLayout choose, showallserver;
	/**
	 * Shows the current server choice. Tapping it reopens the list, and enterGame reads its text
	 * to decide what to save.
	 */
	private Button choosedServer;
	private Button server_1;
	private Button server_2;
	private ImageView anim_splash_bg;
	private Button entergame;
	private MainHandler mainhandler; 
	/**
	 * One Timer per dialog. Once enterGame or exit cancels it, it rejects new tasks, so show can't
	 * schedule again after that.
	 */
	private Timer progressTimer;
	/**
	 * animationDrawable1 comes from the layout background of anim_splash_bg. animationDrawable2
	 * exists only after the timer task replaces that background. Both are nulled when the dialog
	 * is left.
	 */
	private AnimationDrawable animationDrawable1;
	private AnimationDrawable animationDrawable2;
	
	public SplashApplicationDialog(Activity context) {
		// android.R.style.Theme gives a full-window dialog. The Timer and handler are built here
		// so that show can use them.
		super(context, android.R.style.Theme);
		this.mContext = context;
		this.progressTimer = new Timer();
		this.mainhandler = new MainHandler(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/* 全屏 */
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.setContentView(R.layout.choose_server);
		
		initContentView();
	}

	private void initContentView() {
		choose = (LinearLayout) super.findViewById(R.id.choose);
		choose.setVisibility(View.GONE);
		choosedServer = (Button) super.findViewById(R.id.choosedServer);
		showallserver = (LinearLayout) super.findViewById(R.id.showallserver);
		server_1 = (Button) super.findViewById(R.id.server_1);
		server_2 = (Button) super.findViewById(R.id.server_2);
		setServer1(server_1);
		setServer2(server_2);
		entergame = (Button) super.findViewById(R.id.entergame);
		
		anim_splash_bg = (ImageView) super.findViewById(R.id.anim_splash_bg);
		// The cast assumes the layout sets an animation-list as this view's background; anything
		// else throws ClassCastException.
		animationDrawable1 = (AnimationDrawable) anim_splash_bg.getBackground();
		
		setButtonClickListener();
		
	}

	/**
	 * Colors the stored server string on server_1. Char 0 is transparent, char 1 keeps the default
	 * color, and chars 2 to the end are green. For a 6-char string, indices 2 to 5 turn green. The
	 * string needs at least 2 chars or setSpan throws.
	 */
	private void setServer1(Button server1) {
		SpannableStringBuilder spanStrContent1 = new SpannableStringBuilder(AppUtils.getStringById(mContext, R.string.str_server01));
		ForegroundColorSpan span_3 = new ForegroundColorSpan(Color.TRANSPARENT);
		ForegroundColorSpan span_4 = new ForegroundColorSpan(Color.rgb(114, 204, 53));
		spanStrContent1.setSpan(span_3, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStrContent1.setSpan(span_4, 2, spanStrContent1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		server_1.setText(spanStrContent1);
	}

	/**
	 * Uses the same span layout as setServer1 on server_2, except that char 0 is red instead of
	 * transparent.
	 */
	private void setServer2(Button server2) {
		SpannableStringBuilder spanStrContent = new SpannableStringBuilder(AppUtils.getStringById(mContext, R.string.str_server02));
		ForegroundColorSpan span_1 = new ForegroundColorSpan(Color.rgb(255, 0, 0));
		ForegroundColorSpan span_2 = new ForegroundColorSpan(Color.rgb(114, 204, 53));
		spanStrContent.setSpan(span_1, 0, 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		spanStrContent.setSpan(span_2, 2, spanStrContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		server_2.setText(spanStrContent);
	}

	private void setButtonClickListener() {
		choosedServer.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reopens the list and hides entergame until a server is picked again.
				choosedServer.setVisibility(View.GONE);
				showallserver.setVisibility(View.VISIBLE);
				entergame.setVisibility(View.GONE);
			}
		});
		
		server_1.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				choosedServer.setVisibility(View.VISIBLE);
				choosedServer.setTextSize(18);
				showallserver.setVisibility(View.GONE);
				entergame.setVisibility(View.VISIBLE);
				// Builds the selected label with chars 0 to 3 green, char 4 left at the default
				// color and char 5 onward white, so the string needs at least 5 chars. Its text
				// must contain a name that enterGame checks, or entering saves nothing.
				SpannableStringBuilder spanStrContent1 = new SpannableStringBuilder(AppUtils.getStringById(mContext, R.string.str_server01_click));
				ForegroundColorSpan span_3 = new ForegroundColorSpan(Color.rgb(114, 204, 53));
				ForegroundColorSpan span_4 = new ForegroundColorSpan(Color.rgb(255, 255, 255));
				spanStrContent1.setSpan(span_3, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spanStrContent1.setSpan(span_4, 5, spanStrContent1.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				choosedServer.setText(spanStrContent1);
			}
		});
		
		server_2.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void onClick(View v) {
				// Gives the same result as the server_1 listener, using the second server's
				// string; only the order of the steps differs.
				choosedServer.setVisibility(View.VISIBLE);
				SpannableStringBuilder spanStrContent = new SpannableStringBuilder(AppUtils.getStringById(mContext, R.string.str_server02_click));
				ForegroundColorSpan span_1 = new ForegroundColorSpan(Color.rgb(114, 204, 53));
				ForegroundColorSpan span_2 = new ForegroundColorSpan(Color.rgb(255, 255, 255));
				spanStrContent.setSpan(span_1, 0, 4, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				spanStrContent.setSpan(span_2, 5, spanStrContent.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				choosedServer.setText(spanStrContent);
				choosedServer.setTextSize(18);
				showallserver.setVisibility(View.GONE);
				entergame.setVisibility(View.VISIBLE);
			}
		});
		
		entergame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterGame();
			}
		});
	}
	
	@Override
	public void show() {
		// super.show() comes first because on the first show it runs onCreate, which sets
		// animationDrawable1 before start is called on it.
		super.show();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// The Timer runs this on its own thread, so the view changes are posted through
				// mainhandler instead of being done here.
				mainhandler.post(new Runnable() {
					@Override
					public void run() {
						if (animationDrawable1 != null && animationDrawable1.isRunning()) {
							animationDrawable1.stop();
						}
						// Replacing the background drops the first animation. The new one must be
						// read back from the view before it can be started.
						anim_splash_bg.setBackgroundResource(R.anim.log_anim_2);
						animationDrawable2 = (AnimationDrawable) anim_splash_bg
								.getBackground();
						animationDrawable2.start();
						showChooseServer();
					}
					
				});
			}
		};
		animationDrawable1.start();
		// Sets a 2000 ms delay between the first animation starting and the picker appearing.
		progressTimer.schedule(timerTask, 2000);
	}
	
	private void showChooseServer() {
		choose.setVisibility(View.VISIBLE);
		// A saved name that matches skips the list and preselects that server with a fixed green
		// label. An unknown saved name falls back to the list with nothing selected.
		if (!TextUtils.isEmpty(AppUtils.getString(mContext, "sanguo_server"))) {
			showallserver.setVisibility(View.GONE);
			if ("桃园结义".equals(AppUtils.getString(mContext, "sanguo_server"))) {
				choosedServer.setText(R.string.str_server_01);
				choosedServer.setTextSize(18);
				choosedServer.setTextColor(Color.rgb(114, 204, 53));
				Log.i("TAG", "login recently sanguo server...");
			} else if ("逐鹿中原".equals(AppUtils.getString(mContext, "sanguo_server"))) {
				choosedServer.setText(R.string.str_server_02);
				choosedServer.setTextSize(18);
				choosedServer.setTextColor(Color.rgb(114, 204, 53));
				Log.i("TAG", "login recently International server...");
			} else {
				showallserver.setVisibility(View.VISIBLE);
				choosedServer.setVisibility(View.GONE);
				entergame.setVisibility(View.GONE);
			}
		} else {
			choosedServer.setVisibility(View.GONE);
			entergame.setVisibility(View.GONE);
		}
	}
	
	private void enterGame() {
		// Matches by substring of the shown label, so the labels set in the click listeners and in
		// showChooseServer decide which IP and pay values are saved. If neither name matches,
		// nothing is stored, but the game is still entered.
		if (choosedServer.getText().toString().contains("桃园结义")) {
			AppUtils.putString(mContext, "sanguo_server", "桃园结义");
			AppUtils.putString(mContext, "current_ip", AppConfig.INT_IP);
			AppUtils.putString(mContext, "current_pay", AppConfig.INT_PAY);
		} else if (choosedServer.getText().toString().contains("逐鹿中原")) {
			AppUtils.putString(mContext, "sanguo_server", "逐鹿中原");
			AppUtils.putString(mContext, "current_ip", AppConfig.GUO_IP);
			AppUtils.putString(mContext, "current_pay", AppConfig.GUO_PAY);
		}
		
		if (animationDrawable1 != null && animationDrawable1.isRunning()) {
			animationDrawable1.stop();
		}
		animationDrawable1 = null;
		
		if (animationDrawable2 != null && animationDrawable2.isRunning()) {
			animationDrawable2.stop();
		}
		animationDrawable2 = null;
		
		// Cancelling keeps a still-pending timer task from posting view changes after the dialog
		// is dismissed.
		progressTimer.cancel();
		
		((SplashActivity) mContext).enter();
		dismiss();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so it never closes the dialog directly; it only opens the confirm
		// dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAlertDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAlertDialog() {
		String exitMessage = mContext.getString(R.string.exit_message);
		String ensure = mContext.getString(R.string.Ensure);
		String cancel = mContext.getString(R.string.Cancel);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(exitMessage);
		// Not cancelable, so only the two buttons close it and Back does not.
		builder.setCancelable(false);
		builder.setPositiveButton(ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				exit();
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Does the same cleanup as enterGame, but saves no server choice and calls the Activity's
	 * exitGame instead of enter.
	 */
	private void exit() {
		if (animationDrawable1 != null && animationDrawable1.isRunning()) {
			animationDrawable1.stop();
		}
		animationDrawable1 = null;
		
		if (animationDrawable2 != null && animationDrawable2.isRunning()) {
			animationDrawable2.stop();
		}
		animationDrawable2 = null;
		
		progressTimer.cancel();
		
		((SplashActivity) mContext).exitGame();
		dismiss();
	}
	
}
