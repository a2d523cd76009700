/*
 * Checks what createOrder on the game screen does, reached as a user reaches it. Each test reads
 * two Robolectric records: the progress dialogs shown and the messages logged under the tag
 * PayTask. A good order shows a str_handling progress dialog, reaches PayTask with a result of
 * status 6001 and closes the dialog. A bad amount toasts str_server_data and logs nothing, and
 * with no network the order toasts str_connect_weak and shows no dialog.
 */
package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zalriro.view.SplashApplicationDialog;
import com.zensania.server.GameServer;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private GameServer server;
	private MainActivity activity;

	/** The game as a user reaches it: the stand-in on the port AppConfig names, then the splash's server 1. */
	@Before
	public void setUp() throws Exception {
		server = new GameServer(GameServer.DEFAULT_PORT, null).start();
		SplashApplicationDialog splash = SplashActivityTest.startSplash(new SplashActivity[1]);
		splash.findViewById(R.id.server_1).performClick();
		splash.findViewById(R.id.entergame).performClick();
		activity = GameTestSupport.startGame();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static List<Dialog> progressDialogs() {
		// The splash dialog opened in setUp is among the shown dialogs too, so only
		// ProgressDialogs are kept.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog)
				.collect(Collectors.toList());
	}

	private static List<String> payLogs() {
		return ShadowLog.getLogsForTag("PayTask").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void createOrderShowsProgressPaysTheOrderUnpaidAndClosesTheDialog() throws Exception {
		activity.createOrder("u1001", "6");
		// Paying finishes after createOrder returns, so the test polls until PayTask has logged a
		// result.
		GameTestSupport.waitFor(() -> !payLogs().isEmpty());
		String result = payLogs().get(0);
		// The order number begins with the user and the amount joined by hyphens: "u1001" and "6"
		// give the prefix "u1001-6-".
		assertTrue(result, result.contains("resultStatus={6001}") && result.contains("out_trade_no=u1001-6-"));
		List<Dialog> shown = progressDialogs();
		assertEquals(1, shown.size());
		assertEquals(activity.getString(R.string.str_handling),
				shadowOf((ProgressDialog) shown.get(0)).getMessage().toString());
		assertFalse(shown.get(0).isShowing());
	}

	@Test
	public void aFailingOrderShowsServerDataAndPaysNothing() throws Exception {
		activity.createOrder("u1", "abc");
		String message = activity.getString(R.string.str_server_data);
		GameTestSupport.waitFor(() -> ShadowToast.showedToast(message));
		// get(0) expects the progress dialog to have been shown once before the failure closed it.
		assertFalse(progressDialogs().get(0).isShowing());
		assertTrue(payLogs().isEmpty());
	}

	@Test
	public void withoutNetworkItShowsConnectWeak() {
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		activity.createOrder("u1", "7");
		// No polling here: with no network the toast is already queued on the main looper when
		// createOrder returns, and idle() shows it.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.str_connect_weak)));
		assertTrue(progressDialogs().isEmpty());
	}
}
