package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.zalriro.utils.AppUtils;
import com.zensania.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/**
 * Exercises MainActivity against the local game server named through the "current_ip" preference.
 * It covers the start page, the settings the game pulls and the device data it posts, the main and
 * options menus, the back key, and how the WebViewClient handles page starts, links and load
 * errors. It also covers the guide arrow and the background switch. Page URLs are checked by
 * prefix, since each game page carries version=4.0, the udid and its hashCode as query parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private GameServer server;
	private String prefix;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.startServer(null);
		prefix = "http://localhost:" + server.port();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The last URL the activity loaded into its WebView, which may be a javascript: URL as well as
	 * a page.
	 */
	private static String lastUrl(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static WebViewClient client(MainActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webView)).getWebViewClient();
	}

	@Test
	public void startLoadsHomePullsSettingsAndPostsDevice() throws Exception {
		String udid = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
		// Server settings for this device: sound effect "0", which is off, and animation "1",
		// which is on.
		server.setSettings(udid, "0", "1");
		final MainActivity activity = GameTestSupport.startGame();
		String url = lastUrl(activity);
		assertTrue(url, url.startsWith(prefix + "/players/playerHome?version=4.0&udid=" + udid
				+ "&hashCode=" + AppUtils.getHashCode(udid) + "&"));
		// The settings pull and the device post finish asynchronously, so the test polls until the
		// sound choice is stored and the device model has reached the server.
		GameTestSupport.waitFor(() -> AppUtils.getString(activity, "voiceStatus") != null
				&& server.collected().containsKey("device_model"));
		// Animation "1" leaves animation_flag unset, while sound "0" stored a voiceStatus.
		assertNull(AppUtils.getString(activity, "animation_flag"));
		assertEquals("4.0", server.collected().get("ui_version"));
	}

	@Test
	public void deviceWithoutBluetoothStillPostsPhoneCameraAndCpuModel() throws Exception {
		// Without a Bluetooth adapter the device post must still go out with the phone, camera and
		// CPU fields.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		GameTestSupport.startGame();
		GameTestSupport.waitFor(() -> server.collected().containsKey("camera_info"));
		assertTrue(server.collected().containsKey("has_phone"));
		// The first line of /proc/cpuinfo is the index line "processor\t: 0" on today's kernels.
		String cpu = server.collected().get("cpu_info");
		assertFalse(cpu, cpu.startsWith("cpu型号:0 "));
	}

	@Test
	public void withoutImeiTwoDevicesGetTwoUdids() {
		Context context = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9a8b7c6d5e4f3a21");
		// With no IMEI the udid follows ANDROID_ID, so changing that id must give a new udid, and
		// the Context overload of getHashCode must follow it too.
		String first = AppUtils.getDeviceId(context);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "1c2d3e4f5a6b7c8d");
		assertNotEquals(first, AppUtils.getDeviceId(context));
		assertNotEquals(AppUtils.getHashCode(first), AppUtils.getHashCode(context));
	}

	@Test
	public void mainMenuLoadsPagesAndTogglesSecondMenu() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		activity.findViewById(R.id.mission).performClick();
		assertTrue(lastUrl(activity).startsWith(prefix + "/missions/missionMap?"));
		activity.findViewById(R.id.battle).performClick();
		assertTrue(lastUrl(activity).startsWith(prefix + "/battles/attack/0/0?"));
		activity.findViewById(R.id.menu_city_fight).performClick();
		// The city fight item calls clientGotoCity() in the page through the loaded URL.
		assertTrue(lastUrl(activity).contains("clientGotoCity()"));
		activity.findViewById(R.id.home).performClick();
		assertTrue(lastUrl(activity).startsWith(prefix + "/players/playerHome?"));

		activity.findViewById(R.id.menu).performClick();
		PopupWindow second = latestPopup();
		// The menu button opens the second menu as a popup and sets isSecondMenuOpen, and a second
		// press closes both.
		assertTrue(activity.isSecondMenuOpen && second.isShowing());
		second.getContentView().findViewById(R.id.general).performClick();
		assertTrue(lastUrl(activity).startsWith(prefix + "/pub/general?"));
		activity.findViewById(R.id.menu).performClick();
		assertFalse(activity.isSecondMenuOpen || second.isShowing());
	}

	@Test
	public void optionsMenuLoadsChargeAndExits() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		shadowOf(activity).clickMenuItem(R.id.charge);
		assertTrue(lastUrl(activity).startsWith(prefix + "/players/buyPoint?"));
		// Exit finishes the activity; isFinishing is checked instead of letting it be destroyed.
		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		// Back doesn't leave at once: it shows the exit_message dialog, and only its positive
		// button finishes the activity, which happens asynchronously and so is polled for.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.exit_message), shadowOf(alert).getMessage().toString());
		assertFalse(activity.isFinishing());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		GameTestSupport.waitFor(activity::isFinishing);
	}

	@Test
	public void pageStartHighlightsItsMenuAndShowsLoadingToast() throws Exception {
		final MainActivity activity = GameTestSupport.startGame();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// The client is called as the WebView would be on starting the missions page: that page's
		// menu item becomes selected, home is cleared, and the loading toast appears later.
		client(activity).onPageStarted(webView, prefix + "/missions/missionMap?version=4.0", null);
		assertTrue(activity.findViewById(R.id.mission).isSelected());
		assertFalse(activity.findViewById(R.id.home).isSelected());
		final String loading = activity.getString(R.string.str_loading);
		GameTestSupport.waitFor(() -> loading.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void gameLinksAreRebuiltAndFailedLoadsShowTheErrorPage() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// Links to the game host are taken over and reloaded with the game's parameters; other
		// hosts return false and load in the WebView as usual.
		assertTrue(client(activity).shouldOverrideUrlLoading(webView, prefix + "/homes/storehouse"));
		assertTrue(lastUrl(activity).startsWith(prefix + "/homes/storehouse?version=4.0&udid="));
		assertFalse(client(activity).shouldOverrideUrlLoading(webView, "http://elsewhere.example/page"));
		// A load error replaces the failed page with ERROR_URL.
		client(activity).onReceivedError(webView, -2, "failed", prefix + "/players/help");
		assertEquals(MainActivity.ERROR_URL, lastUrl(activity));
	}

	@Test
	public void settingsPagesSwitchSoundAndAnimation() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// Settings pages act as they start: /setting/1/0 turns sound off by storing "close",
		// /setting/5/0 turns animation off, and /setting/1/1 turns sound back on by clearing the
		// key.
		client(activity).onPageStarted(webView, prefix + "/players/setting/1/0?udid=x", null);
		client(activity).onPageStarted(webView, prefix + "/players/setting/5/0?udid=x", null);
		assertEquals("close", AppUtils.getString(activity, "voiceStatus"));
		assertEquals("animation_flag", AppUtils.getString(activity, "animation_flag"));
		client(activity).onPageStarted(webView, prefix + "/players/setting/1/1?udid=x", null);
		assertNull(AppUtils.getString(activity, "voiceStatus"));
	}

	@Test
	public void guidePointsAtSecondMenuItemAndOpensItsPage() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		// The guide opens the second menu and an arrow popup, which appear asynchronously; while
		// they show, the main menu is not clickable.
		activity.menuCursor(5, 3);
		GameTestSupport.waitFor(() -> latestPopup() != null
				&& latestPopup().getContentView().findViewById(R.id.arrows_box) != null);
		PopupWindow guide = latestPopup();
		assertTrue(guide.isShowing() && activity.isSecondMenuOpen);
		assertFalse(activity.findViewById(R.id.home).isClickable());
		guide.getContentView().findViewById(R.id.arrows_box).performClick();
		// Tapping the arrow loads that item's page, closes the guide and the second menu, and
		// makes the main menu clickable again.
		assertTrue(lastUrl(activity).startsWith(prefix + "/pks/prepare?"));
		assertFalse(guide.isShowing() || activity.isSecondMenuOpen);
		assertTrue(activity.findViewById(R.id.home).isClickable());
	}

	@Test
	public void pageSwitchesTheBackground() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		// The background is set later on the main thread, so the test polls for it; getDeviceWidth
		// reports the display width in pixels.
		activity.loadVerifyUserBg();
		GameTestSupport.waitFor(() -> activity.findViewById(R.id.webView).getBackground() != null);
		View webView = activity.findViewById(R.id.webView);
		assertEquals(R.drawable.check_user_bg, shadowOf(webView.getBackground()).getCreatedFromResId());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, activity.getDeviceWidth());
	}
}
