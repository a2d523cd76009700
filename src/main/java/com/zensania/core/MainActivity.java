/*
 * Hosts a full-screen WebView that loads game pages from the server host stored in the
 * "current_ip" preference, and ties a bottom main menu and a popup second menu to page paths or
 * page-side JavaScript functions. Pages call back through the "androidjs" bridge to play sounds
 * and animations, open dialogs, create payment orders and run a guided tutorial that points an
 * arrow at a menu button. Work that must touch views is posted to MainHandler, and order and
 * screenshot results come back to it as messages. onCreate must set connectPrefix before the first
 * page load, and must run initMneuAnimation and initButton before any menu or guide method touches
 * the buttons.
 */
package com.zensania.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.zalriro.service.AnimationService;
import com.zalriro.service.ImageService;
import com.zalriro.service.MainHandler;
import com.zalriro.service.MusicService;
import com.zalriro.utils.AppUtils;
import com.zalriro.utils.CollectionInfo;
import com.zalriro.utils.HttpUtils;
import com.zalriro.view.CollectDialog;
import com.zalriro.view.MainWebViewClient;
import com.zalriro.view.UpdateApplicationDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnTouchListener so that onTouch can lock the second menu's horizontal scroll view
 * while the guide points into it.
 */
public class MainActivity extends Activity implements View.OnTouchListener {

	public static final String TAG = MainActivity.class.getSimpleName();
	public final static String ERROR_URL = "file:///android_asset/replace.jpg";

	private WebView webView = null;
	private ProgressDialog mProgressDialog = null;
	private MainHandler mainHandler = null;
	/**
	 * Id of the main-menu button that is currently highlighted; highLight and secondmenuClick
	 * clear the selection of the view with this id, so it must always name a view in the activity
	 * layout.
	 */
	private int currentId = R.id.home;

	/**
	 * The first five are found in the activity layout by initButton, the rest inside the inflated
	 * second-menu popup by initMneuAnimation; changeButtonClickable walks all fifteen, so every
	 * one must be assigned first.
	 */
	private Button home, mission, battle, dungeon, pks, general, set,
			menu_city_fight, myMenu, guild, alliance, preset, help, building,
			shrine;

	private LinearLayout linear;
	private View anchor;
	private Animation rotate_up, rotate_down;

	private AnimationService mAnimationService;
	/**
	 * Set by showSecondMenu and cleared by closeSecondMenu and delayCloseSecMenu; menuClick uses
	 * it to decide whether the menu button opens or closes the popup.
	 */
	public boolean isSecondMenuOpen = false;
	/**
	 * Static, so onDestroy dismisses and nulls both popups itself.
	 */
	private static PopupWindow mPopupWindow;
	private HorizontalScrollView msecondHorizontalScrollView;
	/**
	 * False while the guide points into the second menu; onTouch then consumes every touch on the
	 * scroll view so the user cannot scroll it.
	 */
	private boolean isScrollable = true;
	private static PopupWindow guidePopupWindow;

	/**
	 * 音乐播放
	 */
	private MusicService mMusicService;
	private Toast loadingDialog;
	/**
	 * Sound name to animation name for the current media batch, with an empty value meaning sound
	 * only; entries are removed as their sound or animation finishes, and the batch continues with
	 * what is left.
	 */
	private HashMap<String, String> mediaMap = null;
	/**
	 * Together with musicplaying, lets startPlayMedia run at most one animation and one sound at a
	 * time.
	 */
	public boolean animplaying = false;
	public boolean musicplaying = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the layout is set; its background thread only writes preferences, so it does
		// not depend on any view.
		settingSynchronous();
		super.setContentView(R.layout.main);
		// loadUrl prepends this prefix to every path, so it must be built before loadHomePage
		// runs.
		connectPrefix = "http://" + AppUtils.getString(this, "current_ip");
		// Created before setUpWebview, so bridge calls from the first page can already post to it.
		mainHandler = new MainHandler(this);
		setUpWebview();
		loadHomePage();
		initMneuAnimation();
		initButton();
		getDeviceInfo();
		mAnimationService = new AnimationService(this, mainHandler);
	}

	private void initButton() {
		home = (Button) findViewById(R.id.home);
		mission = (Button) findViewById(R.id.mission);
		battle = (Button) findViewById(R.id.battle);
		menu_city_fight = (Button) findViewById(R.id.menu_city_fight);
		myMenu = (Button) super.findViewById(R.id.menu);
	}

	/**
	 * Both rotate animations keep their end state (fill after), so the menu button stays turned
	 * until the opposite animation runs. The second menu is inflated once into a popup created
	 * with focusable set to false.
	 */
	private void initMneuAnimation() {
		linear = (LinearLayout) super.findViewById(R.id.scroll_view);
		rotate_up = AnimationUtils.loadAnimation(this, R.anim.rotate_up);
		rotate_down = AnimationUtils.loadAnimation(this, R.anim.rotate_down);
		rotate_up.setFillEnabled(true);
		rotate_up.setFillAfter(true);
		rotate_down.setFillEnabled(true);
		rotate_down.setFillAfter(true);
		View view = getLayoutInflater().inflate(R.layout.second_menu, null);
		mPopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);

		msecondHorizontalScrollView = (HorizontalScrollView) view
				.findViewById(R.id.secondscrollView);
		// Routes touches on the second menu's scroll view to onTouch, which can then block
		// scrolling during the guide.
		msecondHorizontalScrollView.setOnTouchListener(this);

		general = (Button) view.findViewById(R.id.general);
		building = (Button) view.findViewById(R.id.building);
		pks = (Button) view.findViewById(R.id.pks);
		dungeon = (Button) view.findViewById(R.id.dungeon);
		guild = (Button) view.findViewById(R.id.guild);
		shrine = (Button) view.findViewById(R.id.shrine);
		alliance = (Button) view.findViewById(R.id.alliance);
		preset = (Button) view.findViewById(R.id.preset);
		set = (Button) view.findViewById(R.id.set);
		help = (Button) view.findViewById(R.id.help);

		mPopupWindow.setAnimationStyle(R.style.second_menu_anim);
		// The same view as linear; showSecondMenu places the popup relative to it.
		anchor = super.findViewById(R.id.scroll_view);
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebview() {
		webView = (WebView) findViewById(R.id.webView);
		if (webView != null) {

			// 透明背景
			webView.setBackgroundColor(0);
			// 启用支持javascript
			webView.getSettings().setJavaScriptEnabled(true);
			// update for 4.0
			if ((getAndroidSDKVersion() == Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					|| getAndroidSDKVersion() == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				webView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint());
			}

			webView.getSettings().setSupportZoom(false);
			// Scales the page so a 640-pixel-wide layout fills the screen; see getScale.
			webView.setInitialScale(getScale());

			MainWebViewClient client = new MainWebViewClient(this);
			webView.setWebViewClient(client);
			webView.requestFocus();
			// webview增加js
			webView.addJavascriptInterface(this, "androidjs");
		}

	}

	/**
	 * Creates the dialog once and reuses it afterwards; the isShowing check keeps a second call
	 * from showing it twice.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			String message = getString(R.string.str_handling);
			mProgressDialog.setMessage(message);
			mProgressDialog.setCancelable(true);
		}
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}

	}

	private void loadHomePage() {
		currentId = R.id.home;
		loadUrl("/players/playerHome");
	}

	/**
	 * Returns the initial zoom in percent: for a screen 1080 pixels wide, 1080 / 640 × 100 =
	 * 168.75, truncated to 168.
	 */
	private int getScale() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		return (int) (dm.widthPixels / 640.0f * 100);
	}

	// 自定义方法实现网址的访问
	public void loadUrl(String url) {
		// The path is appended to connectPrefix and then passed through AppUtils.constructUrl;
		// nothing loads if the WebView was not found.
		if (webView != null) {
			webView.loadUrl(createURL(connectPrefix + url));
		}
	}

	// 主菜单的监听事件处理
	public void menuClick(View v) {

		// While a guide arrow is showing, a tap dismisses the guide and loads the page mapped to
		// the tapped button through loadNavigatePage, without switching to the normal menu
		// actions.
		if (guidePopupWindow != null && guidePopupWindow.isShowing()) {
			guidePopupWindow.dismiss();
			loadNavigatePage(v.getId());
		} else {
			switch (v.getId()) {
			case R.id.home:
				loadUrl("/players/playerHome");
				break;
			case R.id.mission:
				loadUrl("/missions/missionMap");

				break;
			case R.id.battle:

				loadUrl("/battles/attack/0/0");
				break;
			case R.id.menu_city_fight:

				// Calls the page's own clientGotoCity if it defines one, otherwise navigates to
				// the fallback path; see loadJsFunction.
				loadJsFunction("clientGotoCity", "/mainCities/index/");
				break;
			case R.id.menu:
				if (!isSecondMenuOpen) {
					showSecondMenu();

				} else {
					closeSecondMenu();
				}
				break;
			default:
				break;
			}
		}

	}

	public void secondmenuClick(View v) {
		// 关闭当前点击高亮
		super.findViewById(currentId).setSelected(false);
		switch (v.getId()) {
		case R.id.general:
			loadUrl("/pub/general");
			break;
		case R.id.building:
			loadUrl("/build/index");
			break;
		case R.id.pks:
			loadJsFunction("clientGotoPk", "/pks/prepare/");
			break;

		case R.id.dungeon:
			loadJsFunction("clientGotoFb", "/fbs/index/");
			break;
		case R.id.guild:
			loadJsFunction("clientGotoGuild", "/guilds/index/");
			break;
		case R.id.shrine:
			loadUrl("/homes/shrine");
			break;
		case R.id.alliance:

			loadUrl("/players/addAlliance");
			break;
		case R.id.preset:
			// Preset opens a dialog inside the current page by calling its dialogPreset function,
			// so no new page loads.
			webView.loadUrl("javascript:dialogPreset()");
			break;
		case R.id.set:
			loadUrl("/players/setting");
			break;
		case R.id.help:
			loadUrl("/players/help");
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unused")
	private void menuShare(Activity activity) {

	}

	/**
	 * The back key is always consumed: it stops animation, hides the progress dialog and asks
	 * whether to exit, and never reaches the default handler that would finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			hideAnimationDialog();
			hideProgressDialog();
			showAlertDialog();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	/**
	 * Dismisses both static popups before the activity window goes away, then ends the whole
	 * process with System.exit(0) after super.onDestroy, which also stops any background threads
	 * still running.
	 */
	protected void onDestroy() {
		if (mPopupWindow != null) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			mPopupWindow = null;
		}

		if (guidePopupWindow != null) {
			if (guidePopupWindow.isShowing()) {
				guidePopupWindow.dismiss();
			}
			guidePopupWindow = null;
		}

		super.onDestroy();
		System.exit(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.help:
			loadUrl("/players/help");
			break;
		case R.id.account:
			loadUrl("/players/setting");
			break;
		case R.id.charge:
			loadUrl("/players/buyPoint");
			break;
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Posts to the handler, so background threads and bridge calls can use it to show a toast.
	 */
	public void showText(final int id) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String message = getString(id);
				Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	// 根据网址高亮对应的主菜单
	public void switchMenu(String url) {
		// The first matching fragment wins, and "/gotoMission" counts as home. A URL that matches
		// none leaves the current highlight unchanged.
		if (url != null) {
			if (url.indexOf("/playerHome") >= 0
					|| url.indexOf("/gotoMission") >= 0) {
				highLight(R.id.home);
			} else if (url.indexOf("/missions/missionMap") >= 0) {
				highLight(R.id.mission);
			} else if (url.indexOf("/battles/attack/0/0") >= 0) {
				highLight(R.id.battle);
			} else if (url.indexOf("/mainCities/index") >= 0) {
				highLight(R.id.menu_city_fight);
			}
		}
	}

	protected void onResume() {
		super.onResume();
		// Fullscreen and no-limits flags are applied again on every resume.
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(attrs);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private String createURL(String url) {
		return AppUtils.constructUrl(this, url);
	}

	/**
	 * Not cancelable, so the user must press a button; confirming finishes the activity, which
	 * leads to onDestroy and the process exit.
	 */
	private void showAlertDialog() {
		String exitMessage = getString(R.string.exit_message);
		String ensure = getString(R.string.Ensure);
		String cancel = getString(R.string.Cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(exitMessage);
		builder.setCancelable(false);
		builder.setPositiveButton(ensure, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				MainActivity.this.finish();
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posted to the UI thread because the screenshot reads the views. The old share image is
	 * cleared first; on success the new path is saved under "file_path" and WHAT_SHOT_SCREEN is
	 * sent with arg1 1, on failure with arg1 -1.
	 */
	@JavascriptInterface
	public void shareToSNS() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				String filePath = ImageService.getShareImagePath(MainActivity.this);
				ImageService.clearShareImage(filePath);
				Bitmap mBitmap = ImageService.takeScreenShot(MainActivity.this);
				if (mBitmap != null) {
					ImageService.saveBitmapToFile(mBitmap, filePath);
					AppUtils.putString(MainActivity.this, "file_path", filePath);
					Message msg = mainHandler.obtainMessage();
					msg.arg1 = 1;
					msg.what = MainHandler.WHAT_SHOT_SCREEN;
					mainHandler.sendMessage(msg);
				} else {
					Message msg = mainHandler.obtainMessage();
					msg.what = MainHandler.WHAT_SHOT_SCREEN;
					msg.arg1 = -1;
					mainHandler.sendMessage(msg);
				}
			}
		});
	}

	public void startShareChoose() {
		Intent mIntent = new Intent();
		mIntent.setClass(MainActivity.this, ChannelActivity.class);
		startActivity(mIntent);
	}

	/** 过滤网址显示动画化 */
	public void filterAnimation(String url) {
		if (url != null && !TextUtils.isEmpty(url)) {
			if (url.indexOf("animation_") >= 0 && url.indexOf(".fig") >= 0) {
				String fileName = url.substring(url.indexOf("animation_"),url.indexOf(".fig"))+ ".gif";
				String flag = AppUtils.getString(this, "animation_flag");
				if (flag == null) {
					if (mAnimationService == null) {
						mAnimationService = new AnimationService(this,mainHandler);
					}
					mAnimationService.addAnimation(fileName);
					mAnimationService.startAnimation(fileName);
				}
			}
		}

	}

	public void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.cancel();
		}
	}

	/**
	 * Reuses a single Toast placed at the bottom of the screen, 200 pixels up.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = Toast.makeText(this, getString(R.string.str_loading), Toast.LENGTH_SHORT);
			loadingDialog.setGravity(Gravity.BOTTOM, 0, 200);
		}
		loadingDialog.show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles each page-start URL; url must be non-null because indexOf is called on it directly.
	 * The buy-point page closes the loading toast, and any page other than the racecourse play
	 * page stops racecourse music.
	 */
	public void onPageStarted(String url) {
		if (url.indexOf("/players/buyPoint/") >= 0) {
			closeLoadingDialog();
		}
		filterAnimation(url);
		switchMenu(url);
		AppUtils.filterSettingVoice(this, url);
		AppUtils.filterSettingAnimation(this, url);
		if (url.indexOf("/Racecourse/play") < 0) {
			racecourseStop();
		}

	}

	/**
	 * 菜单高亮处理
	 * 
	 * @param onClickId
	 *            :当前菜单的id
	 */
	private void highLight(int onClickId) {
		View preBtn = super.findViewById(currentId);
		preBtn.setSelected(false);
		View curBtn = super.findViewById(onClickId);
		curBtn.setSelected(true);
		currentId = onClickId;
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Clears animplaying even when no animation service exists, so startPlayMedia can start a new
	 * animation.
	 */
	public void hideAnimationDialog() {
		if (mAnimationService != null) {
			mAnimationService.stopAnimation();
			mAnimationService.checkAnimation();
		}
		animplaying = false;
	}

	/**
	 * The MusicService is created on first use and shared with horsesRoar and racecourseStop.
	 */
	@JavascriptInterface
	public void racecourseStart() {
		if (mMusicService == null) {
			mMusicService = new MusicService(this);
		}
		mMusicService.racecourseStart();
	}

	@JavascriptInterface
	public void racecourseStop() {
		if (mMusicService != null) {
			mMusicService.racecourseStop();
		}
	}

	@JavascriptInterface
	public void horsesRoar() {
		if (mMusicService == null) {
			mMusicService = new MusicService(this);
		}
		mMusicService.horsesRoar();
	}

	/**
	 * 从服务器获取用户设置信息并保存到本地
	 */
	public void settingSynchronous() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://"
						+ AppUtils.getString(MainActivity.this, "current_ip")
						+ "/players/getPlayerSetting/"
						+ AppUtils.getDeviceId(getApplicationContext());
				String result = HttpUtils.doGet(url);
				if (result != null && !TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						String sound_effect = obj.getString("sound_effect");
						String animation_enabled = obj
								.getString("animation_enabled");
						if ("0".equals(sound_effect)) {
							AppUtils.putString(getApplicationContext(),
									"voiceStatus", "voiceStatus");
						} else {
							AppUtils.removeString(getApplicationContext(),
									"voiceStatus");
						}
						if ("0".equals(animation_enabled)) {
							AppUtils.putString(getApplicationContext(),
									"animation_flag", "animation_flag");
						} else {
							AppUtils.removeString(getApplicationContext(),
									"animation_flag");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@SuppressWarnings("unused")
	@JavascriptInterface
	public void showDownloadDialog(final String downloadUrl) {
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				boolean sdstatus = false;
				String localPath = null;
				UpdateApplicationDialog mUpdateApplicationDialog = new UpdateApplicationDialog(
						MainActivity.this);
				mUpdateApplicationDialog.show();
				String sdStatus = Environment.getExternalStorageState();
				if (sdStatus != null && !TextUtils.isEmpty(sdStatus)) {
					if (Environment.MEDIA_MOUNTED.equals(sdStatus)) {
						Environment.getExternalStorageDirectory()
								.getAbsolutePath();
						sdstatus = false;
						localPath = null;
					}
				}
				if (!sdstatus) {
					localPath = AppUtils.getCachePath(MainActivity.this);
				}
				File saveFile = new File(localPath);
				mUpdateApplicationDialog.download(downloadUrl, saveFile);
			}
		});
	}

	@JavascriptInterface
	public void showCollectDialog() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CollectDialog mCollectDialog = new CollectDialog(MainActivity.this);
				mCollectDialog.show();
			}
		});
	}

	@JavascriptInterface
	public int getDeviceWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	@JavascriptInterface
	public void loadNormalBg() {
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.setBackgroundResource(R.drawable.main_backgound);
				}
			});
		}
	}

	@JavascriptInterface
	public void loadVerifyUserBg() {
		if (mainHandler != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					webView.setBackgroundResource(R.drawable.check_user_bg);
				}
			});
		}
	}

	/**
	 * Set in onCreate from "current_ip"; loadUrl reads it on each call, so the setter changes the
	 * host for all later loads.
	 */
	private String connectPrefix;

	public String getConnectPrefix() {
		return connectPrefix;
	}

	public void setConnectPrefix(String connectPrefix) {
		this.connectPrefix = connectPrefix;
	}

	@JavascriptInterface
	public void createOrder(final String userCode, final String pointId) {
		if (HttpUtils.isNetworkAvailable(this)) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					showProgressDialog();
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					String url = "http://"
							+ AppUtils
									.getString(MainActivity.this, "current_pay")
							+ "/orders/alipayOrderCreate/" + userCode + "/"
							+ pointId;
					Log.i(TAG, "sanguo alipay url=" + url);
					try {
						String result = HttpUtils.doGet(url);
						Message msg = mainHandler.obtainMessage();
						msg.what = MainHandler.WHAT_CREATE_ORDER;
						msg.obj = result;
						mainHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
						showText(R.string.str_server_data);
						Message msg = mainHandler.obtainMessage();
						msg.what = MainHandler.WHAT_CREATE_ORDER;
						mainHandler.sendMessage(msg);
					}
				}
			}).start();
		} else {
			showText(R.string.str_connect_weak);
		}
	}

	/**
	 * Expects JSON with status "success" and an orderInfo string for the Alipay PayTask; any other
	 * status or an empty string shows a toast. PayTask.pay blocks until the payment flow ends, so
	 * it runs on its own thread.
	 */
	public void payOrder(final String str) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (str != null && !TextUtils.isEmpty(str)) {
						JSONObject obj = new JSONObject(str);
						String status = obj.getString("status");
						if ("success".equals(status)) {
							String orderInfo = obj.getString("orderInfo");
							Log.i(TAG, "alipay orderInfo=" + orderInfo);
							PayTask alipay = new PayTask(MainActivity.this);
							alipay.pay(orderInfo);
						} else {
							showText(R.string.str_server_data);
						}
					} else {
						showText(R.string.str_server_data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Posts the collected device parameters to /Players/collectInfo; the reply is ignored and
	 * errors are only logged.
	 */
	private void getDeviceInfo() {
		final CollectionInfo collectionInfo = new CollectionInfo(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = collectionInfo.getInfo();
					String url = "http://"
							+ AppUtils.getString(MainActivity.this,
									"current_ip") + "/Players/collectInfo";
					HttpUtils.doPost(params, url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public static int getAndroidSDKVersion() {
		int version = 0;
		try {
			version = Build.VERSION.SDK_INT;
		} catch (NumberFormatException e) {
			Log.e(TAG, e.toString());
		}
		return version;
	}

	/**
	 * Shows the popup above the menu bar by shifting it up by 1.8 bar heights: with a 100-pixel
	 * bar the y offset is -180. The menu button then turns with rotate_up.
	 */
	private void showSecondMenu() {

		mPopupWindow.showAsDropDown(anchor, 0, -(int) (1.8 * linear.getHeight()));

		myMenu.startAnimation(rotate_up);
		isSecondMenuOpen = true;
	}

	/**
	 * The flag is cleared even when the popup was not showing, which brings it back in line with
	 * the popup.
	 */
	public void closeSecondMenu() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			myMenu.startAnimation(rotate_down);
		}
		isSecondMenuOpen = false;
	}

	/**
	 * 延迟一秒关闭二级菜单
	 */
	public void delayCloseSecMenu() {
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
					myMenu.startAnimation(rotate_down);
				}
				isSecondMenuOpen = false;
			}
		}, 1000);
	}

	/*
	 * -------------------------------引导开始------------------------
	 */
	@JavascriptInterface
	public void menuCursor(final int mainItem, final int secondItem) {
		Log.i("menuCursor", "menuCursor=" + mainItem + ";" + secondItem);
		mainHandler.post(new Runnable() {
			public void run() {
				if (mainItem == 1) {
					showNavigetor(R.id.home, 1, 0);
				} else if (mainItem == 2) {
					showNavigetor(R.id.mission, 1, 0);
				} else if (mainItem == 3) {
					showNavigetor(R.id.battle, 1, 0);
				} else if (mainItem == 4) {
					showNavigetor(R.id.menu_city_fight, 1, 0);
				} else if (mainItem == 5) {
					if (secondItem == 1) {
						showNavigetor(R.id.general, 2, 1);
					} else if (secondItem == 2) {
						showNavigetor(R.id.building, 2, 2);
					} else if (secondItem == 3) {
						showNavigetor(R.id.pks, 2, 3);
					} else if (secondItem == 4) {
						showNavigetor(R.id.dungeon, 2, 4);
					} else if (secondItem == 5) {
						showNavigetor(R.id.guild, 2, 5);
					} else if (secondItem == 6) {
						showNavigetor(R.id.shrine, 2, 6);
					} else if (secondItem == 7) {
						showNavigetor(R.id.alliance, 2, 7);
					} else if (secondItem == 8) {
						showNavigetor(R.id.preset, 2, 8);
					} else if (secondItem == 9) {
						showNavigetor(R.id.set, 2, 9);
					} else if (secondItem == 10) {
						showNavigetor(R.id.help, 2, 10);
					}
				}
			}
		});
	}

	/**
	 * 
	 * @param currentId
	 *            引导指向的菜单id
	 * @param menu
	 *            引导data-type 2第二个菜单 1 第一个菜单
	 * @param num
	 *            二级菜单中的序号
	 */
	@SuppressLint("NewApi")
	public void showNavigetor(int currentId, final int menu, int num) {

		if (guidePopupWindow != null) {
			guidePopupWindow.dismiss();
			guidePopupWindow = null;
		}

		if (menu == 2) {
			if (!isSecondMenuOpen) {
				showSecondMenu();
			}
		}

		// Rough width of one second-menu item: 1080 / 5.9 gives 183, so for item 7 the menu
		// scrolls to (7 - 1) × 183 = 1098 pixels to bring it into view.
		int width = (int) (getDeviceWidth() / 5.9);

		View anchor = null;
		int x = 0;
		if (menu == 1) {
			Button arrowsButton = (Button) super.findViewById(currentId);
			anchor = arrowsButton;
			// Shifts the arrow left by an eighth of the target button's width.
			x = arrowsButton.getWidth() / 8;
		}
		changeButtonClickable(false);
		View view = getLayoutInflater().inflate(R.layout.newguide, null);
		final ImageView iv = (ImageView) view.findViewById(R.id.arrows);
		final ImageView arrows_box = (ImageView) view.findViewById(R.id.arrows_box);
		if (menu == 2) {
			if (num == 7) {
				msecondHorizontalScrollView.smoothScrollTo((num - 1) * width, 0);
			}
			arrows_box.setBackgroundResource(R.drawable.second_arrows);
			setScrollable(false);
		}
		guidePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);

		// The arrows view's background must be an AnimationDrawable for this cast to succeed; it
		// is started after the popup is shown.
		final AnimationDrawable anim = (AnimationDrawable) iv.getBackground();

		if (menu == 1) {
			// Main-menu arrows sit two bar heights above the target button; second-menu arrows sit
			// 2.8 heights above the bar, shifted right by width / 5.7 (or width / 3.8 for item 7
			// on screens 600 pixels wide or more).
			guidePopupWindow.showAsDropDown(anchor, -x, -2 * linear.getHeight());
		} else if (menu == 2) {

			Log.i("TAG", "msecondHorizontalScrollView="
					+ msecondHorizontalScrollView.getLeft());
			if (num == 7) {
				if (getDeviceWidth() < 600) {
					guidePopupWindow.showAsDropDown(linear, (int) (getDeviceWidth() / 5.7), -(int) (2.8 * linear.getHeight()));
				} else {
					guidePopupWindow.showAsDropDown(linear, (int) (getDeviceWidth() / 3.8), -(int) (2.8 * linear.getHeight()));
				}
			} else if (num == 2) {
				guidePopupWindow.showAsDropDown(linear, (int) (getDeviceWidth() / 5.7), -(int) (2.8 * linear.getHeight()));
			} else {
				guidePopupWindow.showAsDropDown(linear, 0, -(int) (2.8 * linear.getHeight()));
			}
		}
		anim.start();
		// Tapping the arrow box ends the guide: the target page loads, the buttons are enabled
		// again and, for second-menu targets, the menu closes, scrolling is unlocked and item 7's
		// scroll is undone.
		arrows_box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				guidePopupWindow.dismiss();
				loadNavigatePage(currentId);
				changeButtonClickable(true);
				if (menu == 2) {
					closeSecondMenu();
					setScrollable(true);
					if (num == 7) {
						msecondHorizontalScrollView.smoothScrollTo(0, 0);
					}
				}
			}
		});
	}

	/**
	 * Maps a menu id to its page path. Preset runs the page's dialogPreset instead and returns. An
	 * unknown id leaves the path empty, so the bare server prefix is loaded.
	 */
	public void loadNavigatePage(int currentId) {
		String path = "";
		if (currentId == R.id.home) {
			path = "/players/playerHome";
		} else if (currentId == R.id.mission) {
			path = "/missions/missionMap";
		} else if (currentId == R.id.battle) {
			path = "/battles/attack/0/0";
		} else if (currentId == R.id.menu_city_fight) {
			path = "/mainCities/index";
		} else if (currentId == R.id.general) {
			path = "/pub/general";
		} else if (currentId == R.id.building) {
			path = "/build/index";
		} else if (currentId == R.id.pks) {
			path = "/pks/prepare";
		} else if (currentId == R.id.dungeon) {
			path = "/fbs/index";
		} else if (currentId == R.id.guild) {
			path = "/guilds/index";
		} else if (currentId == R.id.shrine) {
			path = "/homes/shrine";
		} else if (currentId == R.id.alliance) {
			path = "/players/addAlliance";
		} else if (currentId == R.id.preset) {
			webView.loadUrl("javascript:dialogPreset()");
			return;
		} else if (currentId == R.id.set) {
			path = "/players/setting";
		} else if (currentId == R.id.help) {
			path = "/players/help";
		}
		Log.i("TAG", "path=" + path);
		loadUrl(path);
	}

	/**
	 * 引导（主菜单，二级菜单的点击不能）
	 * 
	 * @param clickable
	 *            是否可点击
	 */
	public void changeButtonClickable(boolean clickable) {
		Button[] button = { home, mission, battle, menu_city_fight, myMenu,
				general, building, pks, dungeon, guild, shrine, alliance,
				preset, set, help };
		for (int i = 0; i < button.length; i++) {
			button[i].setClickable(clickable);
		}
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}

	/**
	 * Returning true consumes the touch, so the locked scroll view ignores the user; every other
	 * view and the unlocked case pass touches on.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.secondscrollView && !isScrollable) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 引导手动演示时，页面有滑动造成菜单阴影时。关闭二级菜单
	 */
	@JavascriptInterface
	public void notifyCloseSecondMenu() {
		if (mainHandler == null) {
			mainHandler = new MainHandler(this);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (isSecondMenuOpen) {
					closeSecondMenu();
				}
			}
		});
	}

	/*
	 * -------------------------------引导结束------------------------
	 */

	private void loadJsFunction(String name, String url) {
		Log.i("TAG", "loadjsfunction=" + name);
		if (webView != null) {
			webView.loadUrl("javascript:" + "if(typeof(" + name
					+ ") == 'undefined'){location.href = '" + url
					+ "'+location.search;" + "}else{" + name + "();}");
		}
	}

	// ---------------------------------动画和音乐处理-------------------------------

	@JavascriptInterface
	public void mediaPlay(String mediaInfo) {
		Log.i(TAG, "mediaPlay sec=" + mediaInfo);
		HashMap<String, String> media = new HashMap<String, String>();
		try {
			JSONArray arr = new JSONArray(mediaInfo);
			for (int i = 0; i < arr.length(); i++) {
				JSONArray sec = arr.getJSONArray(i);
				Log.i(TAG, "mediaPlay sec0=" + sec.getString(0)+ "while sec1=" + sec.getString(1));
				media.put(sec.getString(0), sec.getString(1));
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					startPlayMedia(media);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the map so completion handlers remove entries from this same map. An entry with an
	 * animation starts it and its sound if both are idle; a sound-only entry plays when no sound
	 * is running. Because the flags are set at once, one pass starts at most one of each, and
	 * later entries wait for a completion to call back in.
	 */
	public void startPlayMedia(HashMap<String, String> mediaMap) {
		this.mediaMap = mediaMap;
		for (Map.Entry<String, String> entry : mediaMap.entrySet()) {
			if (!TextUtils.isEmpty(entry.getValue())) {
				if (!animplaying) {
					playAnimation(entry.getValue());
					if (!musicplaying) {
						playSound(entry.getKey());
					}
				}
			} else {
				if (!musicplaying) {
					playSound(entry.getKey());
				}
			}
		}
	}

	/**
	 * Derives the .gif name the same way filterAnimation does, and sets animplaying only when
	 * animations are turned on, so with animations off startPlayMedia does not wait for them.
	 */
	public void playAnimation(String fig) {
		String fileName = fig.substring(fig.indexOf("animation_"), fig.indexOf(".fig")) + ".gif";
		String flag = AppUtils.getString(this, "animation_flag");
		if (flag == null) {
			if (mAnimationService == null) {
				mAnimationService = new AnimationService(this, mainHandler);
			}
			mAnimationService.addAnimation(fileName);
			mAnimationService.startAnimation(fileName);
			animplaying = true;
		}
	}

	@JavascriptInterface
	public void playSound(final String name) {
		Log.i("TAG", "play sound=" + name);
		String voiceStatus = AppUtils.getString(this, "voiceStatus");
		if (voiceStatus == null) {
			String fileName = name;
			if (fileName != null && fileName.indexOf(".") >= 0) {
				fileName = fileName.substring(0, fileName.indexOf("."));
			}
			int id = this.getResources().getIdentifier(fileName, "raw",
					this.getPackageName());
			if (id > 0) {
				MediaPlayer mediaPlayer = MediaPlayer.create(this, id);
				if (mediaPlayer != null) {
					mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
							// When a sound ends and no animation is running, its entry is removed
							// and the remaining batch continues.
							musicplaying = false;
							if (!animplaying) {
								if (mediaMap != null && mediaMap.containsKey(name)) {
									mediaMap.remove(name);
									startPlayMedia(mediaMap);
								}
							}
						}
					});
					mediaPlayer.start();
					musicplaying = true;
				}
			}
		}
	}

	/**
	 * Stops the animation, then removes the first entry whose animation equals fig and resumes the
	 * batch. It returns right after the removal, so the iterator is not used again once the map
	 * has changed.
	 */
	public void hideAnimationDialog(final String fig) {
		if (mAnimationService != null) {
			mAnimationService.stopAnimation();
			mAnimationService.checkAnimation();
		}
		if (mediaMap != null) {
			animplaying = false;
			Iterator<Map.Entry<String, String>> iterator = mediaMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, String> entry = iterator.next();
				if (fig.equals(entry.getValue())) {
					mediaMap.remove(entry.getKey());
					startPlayMedia(mediaMap);
					return;
				}
			}
		}
	}
}
