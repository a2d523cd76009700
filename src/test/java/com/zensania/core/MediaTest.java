package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalriro.utils.AppUtils;
import com.zalriro.view.AnimationDialog;
import com.zalriro.view.GameView;
import com.zensania.server.GameServer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * The hooks go by the path, so this page base carries no port.
	 */
	private static final String PAGE = "http://localhost/players/";
	private GameServer server;
	/**
	 * Players can be made off the test thread, so the list takes adds while waitFor reads it.
	 */
	private final List<MediaPlayer> players = new CopyOnWriteArrayList<>();
	private MainActivity activity;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.startServer(null);
		// Every data source reports a 1000 ms duration and no preparation delay, so players can
		// prepare and start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The game as the splash starts it, once the settings the server keeps for this device are pulled. */
	private void startGame(String soundEffect, String animationEnabled) throws Exception {
		String udid = AppUtils.getDeviceId(RuntimeEnvironment.getApplication());
		server.setSettings(udid, soundEffect, animationEnabled);
		activity = GameTestSupport.startGame();
		// Polls until the stored settings match the server's: sound "0" must leave voiceStatus set
		// and "1" must leave it unset, and animation_flag follows the animation value the same
		// way.
		GameTestSupport.waitFor(() -> "0".equals(soundEffect) == (AppUtils.getString(activity, "voiceStatus") != null)
				&& "0".equals(animationEnabled) == (AppUtils.getString(activity, "animation_flag") != null));
		webView = (WebView) activity.findViewById(R.id.webView);
		client = shadowOf(webView).getWebViewClient();
	}

	/** The player made for the raw sound of that id, or null. */
	private MediaPlayer player(int id) {
		DataSource source = DataSource.toDataSource("android.resource://com.zensania.core/" + id);
		for (MediaPlayer p : players) {
			if (source.equals(shadowOf(p).getDataSource())) {
				return p;
			}
		}
		return null;
	}

	private void waitPlaying(int id) throws Exception {
		GameTestSupport.waitFor(() -> player(id) != null && shadowOf(player(id)).getState() == State.STARTED);
	}

	private static AnimationDialog animationDialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null unless the latest dialog is an AnimationDialog that is still showing, so a closed
		// one counts as none.
		return dialog instanceof AnimationDialog && dialog.isShowing() ? (AnimationDialog) dialog : null;
	}

	private static GameView gameView(Dialog dialog) {
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		// The GameView is the first child of the first child of the dialog's content frame.
		return (GameView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/** Creates the surface as the host would, and waits for the frames to end and the dialog to close. */
	private static void playToEnd(AnimationDialog dialog) throws Exception {
		GameView view = gameView(dialog);
		// Robolectric creates no surface, so the test calls surfaceCreated itself to start the
		// frames.
		view.surfaceCreated(view.getHolder());
		GameTestSupport.waitFor(() -> !dialog.isShowing());
	}

	@Test
	public void homeMp3ResourcePlaysM1() throws Exception {
		startGame("1", "1");
		client.onLoadResource(webView, PAGE + "sound/home.mp3");
		waitPlaying(R.raw.m1);
	}

	@Test
	public void soundAndAnimationOffPlayAndShowNothing() throws Exception {
		startGame("0", "0");
		client.onLoadResource(webView, PAGE + "sound/home.mp3");
		activity.playSound("m04.mp3");
		client.onLoadResource(webView, PAGE + "fig/animation_1.fig");
		// Nothing is expected, so there is no condition to wait on; the sleep gives background
		// work time before the looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(players.isEmpty());
		assertNull(animationDialog());
	}

	@Test
	public void racecourseLoopsSpecial48UntilAPageAwayFromIt() throws Exception {
		startGame("1", "1");
		activity.racecourseStart();
		MediaPlayer race = player(R.raw.special48);
		assertNotNull(race);
		assertEquals(State.STARTED, shadowOf(race).getState());
		// racecourseStart starts special48 at once and sets it looping.
		assertTrue(race.isLooping());

		// Racecourse pages keep the loop playing; the first page outside them stops and releases
		// it, leaving the shadow in State.END.
		client.onPageStarted(webView, PAGE + "Racecourse/play?round=2", null);
		assertEquals(State.STARTED, shadowOf(race).getState());
		client.onPageStarted(webView, PAGE + "playerHome", null);
		assertEquals(State.END, shadowOf(race).getState());
	}

	@Test
	public void horsesRoarAndPlaySoundPlayTheirSounds() throws Exception {
		startGame("1", "1");
		activity.horsesRoar();
		waitPlaying(R.raw.special47);
		activity.playSound("m04.mp3");
		waitPlaying(R.raw.m04);
		// Each sound gets its own player, so two calls make two players.
		assertEquals(2, players.size());
	}

	@Test
	public void figResourceShowsAnimationAndTheNextQueuedFollowsWhenItEnds() throws Exception {
		startGame("1", "1");
		client.onLoadResource(webView, PAGE + "fig/animation_1.fig");
		AnimationDialog first = animationDialog();
		assertNotNull(first);
		assertEquals("animation_1.fig", ReflectionHelpers.getField(gameView(first), "name"));
		client.onLoadResource(webView, PAGE + "fig/animation_2.fig");
		// The second animation is queued, so the latest dialog is still the first.
		assertEquals(first, ShadowDialog.getLatestDialog());

		playToEnd(first);
		AnimationDialog next = animationDialog();
		assertNotNull(next);
		assertNotSame(first, next);
		assertEquals("animation_2.fig", ReflectionHelpers.getField(gameView(next), "name"));
	}

	@Test
	public void mediaPlayFromThePagesThreadShowsAnimationAndPlaysSound() throws Exception {
		startGame("1", "1");
		// The WebView calls androidjs on a thread of its own, with no Looper.
		Thread page = new Thread(() -> activity.mediaPlay("[[\"m04.mp3\",\"animation_2.fig\"]]"));
		page.start();
		page.join();
		// Runs what mediaPlay posted to the main thread from the page's thread.
		shadowOf(Looper.getMainLooper()).idle();
		AnimationDialog dialog = animationDialog();
		assertNotNull(dialog);
		assertEquals("animation_2.fig", ReflectionHelpers.getField(gameView(dialog), "name"));
		waitPlaying(R.raw.m04);

		playToEnd(dialog);
		// After the dialog closes, animplaying is cleared, only the m04 player exists, and a new
		// fig resource shows a dialog at once.
		assertFalse(activity.animplaying);
		assertNull(animationDialog());
		assertEquals(1, players.size());
		client.onLoadResource(webView, PAGE + "fig/animation_1.fig");
		assertNotNull(animationDialog());
	}

	@Test
	public void aLoopingAnimationStopsWithItsSurfaceAndGoesOnWhenItComesBack() throws Exception {
		AtomicInteger frames = new AtomicInteger();
		GameView.screenWidth = 10;
		GameView view = new GameView(RuntimeEnvironment.getApplication(), 2, true,
				Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888), null, "loop") {
			@Override
			public void render() {
				frames.incrementAndGet();
			}
		};
		view.surfaceCreated(view.getHolder());
		GameTestSupport.waitFor(() -> frames.get() > 2);
		view.surfaceDestroyed(view.getHolder());
		int stopped = frames.get();
		Thread.sleep(300);
		// No frame follows surfaceDestroyed within 300 ms, and a new surfaceCreated resumes the
		// count.
		assertEquals(stopped, frames.get());
		view.surfaceCreated(view.getHolder());
		GameTestSupport.waitFor(() -> frames.get() > stopped);
	}
}
