/*
 * Drives sharing from the game page to a channel. shareFromPage starts the game, calls shareToSNS,
 * checks a picture was saved under "file_path" and builds the ChannelActivity it opened. choose
 * clicks a channel and builds the ShareActivity started for a result, send types text and presses
 * share, and assertShared checks a success. A success ends with result code 1, a deleted picture
 * and a cleared "file_path", and passing it back finishes the chooser; back gives code 2 and
 * leaves the chooser open.
 */
package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.android.sdk.WeiboUtils;
import com.zalriro.utils.AppUtils;
import com.zensania.server.GameServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private GameServer server;
	/**
	 * Set by shareFromPage; later checks expect the file to stay after a refused send and to be
	 * gone after a success.
	 */
	private File picture;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.startServer(null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The page calls androidjs.shareToSNS() (on the bridge thread); the chooser it opens. */
	private ChannelActivity shareFromPage() throws Exception {
		final MainActivity main = GameTestSupport.startGame();
		// Runs shareToSNS off the main thread, as the page's bridge does, and joins it; the
		// chooser may still start afterwards, which is why the next lines poll.
		Thread page = new Thread(main::shareToSNS);
		page.start();
		page.join();
		GameTestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(ChannelActivity.class.getName(), started.getComponent().getClassName());
		String path = AppUtils.getString(main, "file_path");
		assertNotNull(path);
		picture = new File(path);
		assertTrue(path, picture.isFile() && picture.length() > 0);
		// Built from the started intent so ChannelActivity gets what the game put in it.
		return Robolectric.buildActivity(ChannelActivity.class, started).setup().get();
	}

	/** Clicks a channel; the ShareActivity it opens for a result, once it shows the user's name. */
	private ShareActivity choose(ChannelActivity channel, int button) throws Exception {
		channel.findViewById(button).performClick();
		ShadowActivity.IntentForResult request = shadowOf(channel).getNextStartedActivityForResult();
		assertEquals(ShareActivity.class.getName(), request.intent.getComponent().getClassName());
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, request.intent).setup().get();
		TextView nick = (TextView) share.findViewById(R.id.nick_name);
		// The name is filled in after setup, so this wait makes every later step start from a
		// shown name.
		GameTestSupport.waitFor(() -> nick.getText().length() > 0);
		return share;
	}

	private static void send(ShareActivity share, String text) {
		((EditText) share.findViewById(R.id.content_text)).setText(text);
		share.findViewById(R.id.share_content).performClick();
	}

	private void assertShared(ChannelActivity channel, ShareActivity share) throws Exception {
		GameTestSupport.waitFor(share::isFinishing);
		assertEquals(share.getString(R.string.content_message_success), ShadowToast.getTextOfLatestToast());
		assertFalse(picture.exists());
		assertNull(AppUtils.getString(share, "file_path"));
		assertEquals(1, shadowOf(share).getResultCode());
		// Hands result code 1 and the share's result data back to the chooser, which must finish
		// on it.
		shadowOf(channel).receiveResult(new Intent(channel, ShareActivity.class), 1, shadowOf(share).getResultIntent());
		assertTrue(channel.isFinishing());
	}

	@Test
	public void sinaSignsInAndShareShowsNamePictureAndCount() throws Exception {
		ChannelActivity channel = shareFromPage();
		assertFalse(WeiboUtils.isLogin(channel));
		ShareActivity share = choose(channel, R.id.sina);
		// Choosing sina signs the user in; the name shown is "weibo_" plus the uid, which is
		// digits only.
		assertTrue(WeiboUtils.isLogin(channel));
		String uid = WeiboUtils.getUid(channel);
		assertTrue(uid, uid.matches("\\d+"));
		assertEquals("weibo_" + uid, ((TextView) share.findViewById(R.id.nick_name)).getText().toString());
		BitmapDrawable image = (BitmapDrawable) ((ImageView) share.findViewById(R.id.share_image)).getDrawable();
		assertTrue(image.getBitmap().getWidth() > 0);
		String text = ((EditText) share.findViewById(R.id.content_text)).getText().toString();
		assertFalse(text.isEmpty());
		// The counter shows 140 less the text length: a 12-character default text shows "128".
		assertEquals(String.valueOf(140 - text.length()),
				((TextView) share.findViewById(R.id.share_amount)).getText().toString());
	}

	@Test
	public void sinaRefusesEmptyTextThenSendsAndClosesBoth() throws Exception {
		ChannelActivity channel = shareFromPage();
		ShareActivity share = choose(channel, R.id.sina);
		// Refusing empty text must neither finish the activity nor delete the picture, so the real
		// send that follows still has a file to share.
		send(share, "");
		assertEquals("140", ((TextView) share.findViewById(R.id.share_amount)).getText().toString());
		assertEquals(share.getString(R.string.content_message), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
		assertTrue(picture.exists());
		send(share, "看我的三国");
		assertShared(channel, share);
	}

	@Test
	public void backReturnsToChooserAndSinaCancelSignsOut() throws Exception {
		ChannelActivity channel = shareFromPage();
		ShareActivity share = choose(channel, R.id.sina);
		share.findViewById(R.id.share_back).performClick();
		assertTrue(share.isFinishing());
		// Back finishes with code 2; fed to the chooser it keeps the chooser open and the sign-in,
		// which sina_cancel then removes along with the uid.
		assertEquals(2, shadowOf(share).getResultCode());
		shadowOf(channel).receiveResult(new Intent(channel, ShareActivity.class), 2, shadowOf(share).getResultIntent());
		assertFalse(channel.isFinishing());
		assertTrue(WeiboUtils.isLogin(channel));
		channel.findViewById(R.id.sina_cancel).performClick();
		assertFalse(WeiboUtils.isLogin(channel));
		assertNull(WeiboUtils.getUid(channel));
	}

	@Test
	public void renrenSharesThroughUploadThenFeed() throws Exception {
		ChannelActivity channel = shareFromPage();
		ShareActivity share = choose(channel, R.id.renren);
		// Choosing renren records the channel under "app_name"; the last test sets that key itself
		// to reach the same ShareActivity path.
		assertEquals("renren", AppUtils.getString(channel, "app_name"));
		assertEquals("renren_YOUR_RENREN_API_KEY", ((TextView) share.findViewById(R.id.nick_name)).getText().toString());
		send(share, "看我的三国");
		assertShared(channel, share);
	}

	@Test
	public void shareWithNoStoredPictureSaysItIsMissing() throws Exception {
		AppUtils.putString(RuntimeEnvironment.getApplication(), "app_name", "renren");
		// Built with no intent and nothing stored under "file_path" in this test, so the send
		// finds no picture and toasts not_exist.
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
		TextView nick = (TextView) share.findViewById(R.id.nick_name);
		GameTestSupport.waitFor(() -> nick.getText().length() > 0);
		send(share, "看我的三国");
		assertEquals(share.getString(R.string.not_exist), ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());
	}
}
