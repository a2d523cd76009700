package com.zensania.core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.zalriro.utils.AppUtils;
import com.zensania.server.GameServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the game server stand-in and the game screen as the splash leaves them. */
final class GameTestSupport {
	private GameTestSupport() {
	}

	/** The stand-in on a free port, named as the chosen game server. */
	static GameServer startServer(File folder) throws Exception {
		GameServer server = new GameServer(0, folder).start();
		String host = "localhost:" + server.port();
		AppUtils.putString(RuntimeEnvironment.getApplication(), "current_ip", host);
		// Robolectric's device has no ANDROID_ID; every real device has one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5e1f0c2a9b7d4e63");
		return server;
	}

	/** MainActivity as the splash starts it. It is never destroyed: its onDestroy exits the VM. */
	static MainActivity startGame() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Runs the main looper until the condition holds, at most 10 s. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(50);
		}
	}
}
