package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.zalriro.utils.AppUtils;
import com.zensania.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private GameServer server;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.startServer(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void startLoadsHomeSyncsSettingsAndPostsDevice() throws Exception {
		final MainActivity activity = GameTestSupport.startGame();
		String udid = AppUtils.getDeviceId(activity);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		String url = shadowOf(webView).getLastLoadedUrl();
		System.out.println("udid=" + udid + " url=" + url);
		assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/players/playerHome?version=4.0&udid=" + udid
				+ "&hashCode=" + AppUtils.getHashCode(udid) + "&"));
		GameTestSupport.waitFor(() -> server.collected().containsKey("imei"));
		System.out.println(server.collected());
	}
}
