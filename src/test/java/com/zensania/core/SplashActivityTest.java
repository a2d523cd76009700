/*
 * Checks the splash's server dialog. startSplash builds SplashActivity, takes its dialog and lets
 * its timed step run. Each test then clicks or keys through the dialog and reads what was stored
 * under sanguo_server, current_ip and current_pay, and which activity started. With nothing
 * remembered the server list shows; a remembered name shows as the chosen server and hides the
 * list; back asks before leaving.
 */
package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalriro.utils.AppConfig;
import com.zalriro.utils.AppUtils;
import com.zalriro.view.SplashApplicationDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Starts the splash as the launcher does and lets its 2 s pass. */
	static SplashApplicationDialog startSplash(SplashActivity[] activity) throws InterruptedException {
		// The one-element array hands the built activity back to the caller beside the returned
		// dialog.
		activity[0] = Robolectric.buildActivity(SplashActivity.class).setup().get();
		SplashApplicationDialog dialog = (SplashApplicationDialog) ShadowDialog.getLatestDialog();
		// A wall-time wait with 0.3 s to spare; idle() then runs the main-looper work queued
		// meanwhile, so the dialog is in its next state when it is returned.
		Thread.sleep(2300);
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void choosingServer2AndEnteringStoresItAndStartsTheGame() throws Exception {
		SplashActivity[] activity = new SplashActivity[1];
		SplashApplicationDialog dialog = startSplash(activity);
		View serverList = dialog.findViewById(R.id.showallserver);
		assertEquals(View.VISIBLE, serverList.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.entergame).getVisibility());

		dialog.findViewById(R.id.server_2).performClick();
		dialog.findViewById(R.id.entergame).performClick();

		assertEquals("逐鹿中原", AppUtils.getString(activity[0], "sanguo_server"));
		assertEquals(AppConfig.GUO_IP, AppUtils.getString(activity[0], "current_ip"));
		assertEquals(AppConfig.GUO_PAY, AppUtils.getString(activity[0], "current_pay"));
		Intent started = shadowOf(activity[0]).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity[0].isFinishing());
	}

	@Test
	public void aSecondStartShowsTheRememberedServer() throws Exception {
		SplashActivity[] activity = new SplashActivity[1];
		// A stored name maps back to server 1: the button shows str_server_01, and entering
		// without a new pick uses INT_IP.
		AppUtils.putString(RuntimeEnvironment.getApplication(), "sanguo_server", "桃园结义");
		SplashApplicationDialog dialog = startSplash(activity);
		Button chosen = (Button) dialog.findViewById(R.id.choosedServer);
		assertEquals(activity[0].getString(R.string.str_server_01), chosen.getText().toString());
		assertEquals(View.GONE, dialog.findViewById(R.id.showallserver).getVisibility());

		dialog.findViewById(R.id.entergame).performClick();
		assertEquals(AppConfig.INT_IP, AppUtils.getString(activity[0], "current_ip"));
	}

	@Test
	public void backAsksAndEnsureLeaves() throws Exception {
		SplashActivity[] activity = new SplashActivity[1];
		SplashApplicationDialog dialog = startSplash(activity);
		// Back goes straight to the dialog's onKeyDown; its alert's positive button must finish
		// the splash once the looper is idle.
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity[0].getString(R.string.exit_message), shadowOf(alert).getMessage().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity[0].isFinishing());
	}
}
