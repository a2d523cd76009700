/*
 * Runs the app's start end to end against a GameServer on its default port. It prints the chosen
 * server, the URL the game's WebView loaded, that page's body and two settings. It asserts
 * nothing, so it fails only when a step throws.
 */
package com.zensania.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.zalriro.utils.AppUtils;
import com.zalriro.utils.HttpUtils;
import com.zensania.server.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start, with Robolectric as its host (the README's start command): launches the
 * launcher activity, chooses server 1, enters the game and prints what the game screen loads.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		GameServer server = new GameServer(GameServer.DEFAULT_PORT, null).start();
		// Robolectric's device has no ANDROID_ID; every real device has one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e63");
		try {
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The class comes from the launch intent the manifest defines rather than from a fixed
			// name, so the run follows whatever the manifest launches.
			Class<? extends Activity> launcherClass = Class.forName(launcher.getComponent().getClassName())
					.asSubclass(Activity.class);
			Activity splash = Robolectric.buildActivity(launcherClass, launcher).setup().get();
			Thread.sleep(2300);
			shadowOf(Looper.getMainLooper()).idle();
			ShadowDialog.getLatestDialog().findViewById(R.id.server_1).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.entergame).performClick();

			Intent game = shadowOf(splash).getNextStartedActivity();
			MainActivity main = (MainActivity) Robolectric.buildActivity(
					Class.forName(game.getComponent().getClassName()).asSubclass(Activity.class), game).setup().get();
			// A second of wall time for the game page to load before the WebView's last URL is
			// read.
			Thread.sleep(1000);
			String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
			System.out.println("server:   " + AppUtils.getString(main, "sanguo_server"));
			System.out.println("loads:    " + url);
			// Fetches the URL again over HTTP, so this prints the server's answer, not what the
			// WebView holds.
			System.out.println("page:     " + HttpUtils.doGet(url));
			// A missing value prints on; any stored value, whatever it is, prints off.
			System.out.println("settings: sound " + (AppUtils.getString(main, "voiceStatus") == null ? "on" : "off")
					+ ", animation " + (AppUtils.getString(main, "animation_flag") == null ? "on" : "off"));
		} finally {
			server.stop();
		}
	}
}
