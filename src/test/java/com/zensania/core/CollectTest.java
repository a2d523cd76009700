package com.zensania.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriro.utils.AppUtils;
import com.zalriro.view.CollectDialog;
import com.zalriro.view.CollectEditDialog;
import com.zensania.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Drives MainActivity's shortcut dialog against the local game server. Each slot lives in
 * preferences as three keys (picture, URL, caption picture): an empty slot opens
 * CollectEditDialog, whose 16-cell grid stores a pick and reopens the shortcut dialog; a filled
 * slot loads its page in the WebView; and the edit button turns filled slots into editor openers.
 * Each helper idles the main looper so posted dialog work has run before the latest dialog is
 * read.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {
	private GameServer server;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		server = GameTestSupport.startServer(null);
		activity = GameTestSupport.startGame();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The page's androidjs call, as the game makes it. */
	private CollectDialog open() {
		// The dialog may be shown through the main looper, so it is idled before the latest dialog
		// is taken.
		activity.showCollectDialog();
		shadowOf(Looper.getMainLooper()).idle();
		return (CollectDialog) ShadowDialog.getLatestDialog();
	}

	private Dialog click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks the grid cell at position, after checking the cell shows that shortcut's pictures. */
	private Dialog pick(Dialog editor, int position, int image, int txt) {
		GridView grid = (GridView) editor.findViewById(R.id.gridview);
		assertEquals(16, grid.getAdapter().getCount());
		assertEquals(image, resOf(grid.getChildAt(position).findViewById(R.id.item_image)));
		assertEquals(txt, resOf(grid.getChildAt(position).findViewById(R.id.item_image_txt)));
		grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static int resOf(Object view) {
		// Reads which drawable resource a view shows from Robolectric's record of the id the
		// drawable was made from.
		return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
	}

	private static String tip(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.c_operation_tip)).getText().toString();
	}

	private void fill(int slot) {
		// Fills a slot with the same picture, URL and caption that the grid offers at position 1,
		// so a later pick of that cell finds it taken.
		AppUtils.putInt(activity, "collect_" + slot, R.drawable.c_pkarea);
		AppUtils.putString(activity, "collect_url_" + slot, "/pks/prepare");
		AppUtils.putInt(activity, "collect_txt_" + slot, R.drawable.c_pkarea_txt);
	}

	@Test
	public void emptySlotOpensEditorAndPickingStoresAndShowsTheShortcut() {
		CollectDialog dialog = open();
		assertTrue(dialog.isShowing());
		// With no slot filled the tip is c_str_tip_1 and slot 2 shows the empty c_collect picture.
		assertEquals(activity.getString(R.string.c_str_tip_1), tip(dialog));
		assertEquals(R.drawable.c_collect, resOf(dialog.findViewById(R.id.c_item_image_2)));

		Dialog editor = click(dialog, R.id.c_item_2);
		assertTrue(editor instanceof CollectEditDialog);
		assertTrue(editor.isShowing());
		// Opening the editor hides the shortcut dialog instead of stacking the two.
		assertFalse(dialog.isShowing());

		Dialog reopened = pick(editor, 1, R.drawable.c_pkarea, R.drawable.c_pkarea_txt);
		assertEquals(R.drawable.c_pkarea, AppUtils.getInt(activity, "collect_2"));
		assertEquals("/pks/prepare", AppUtils.getString(activity, "collect_url_2"));
		assertEquals(R.drawable.c_pkarea_txt, AppUtils.getInt(activity, "collect_txt_2"));
		assertFalse(editor.isShowing());
		assertTrue(reopened instanceof CollectDialog);
		assertTrue(reopened.isShowing());
		assertEquals(R.drawable.c_pkarea, resOf(reopened.findViewById(R.id.c_item_image_2)));
		assertEquals(R.drawable.c_pkarea_txt, resOf(reopened.findViewById(R.id.c_item_image_txt_2)));
		// Once a slot holds a shortcut the tip changes to c_str_tip_3.
		assertEquals(activity.getString(R.string.c_str_tip_3), tip(reopened));
	}

	@Test
	public void pickingAShortcutAlreadyInASlotIsRefused() {
		fill(0);
		Dialog editor = click(open(), R.id.c_item_1);
		Dialog alert = pick(editor, 1, R.drawable.c_pkarea, R.drawable.c_pkarea_txt);
		assertSame(ShadowAlertDialog.getLatestAlertDialog(), alert);
		assertTrue(alert.isShowing());
		assertEquals("快捷键已经存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(editor.isShowing());
		// Refused: slot 1 keeps the -1 that getInt gives for an unset key, and the editor stays
		// open under the alert.
		assertEquals(-1, AppUtils.getInt(activity, "collect_1"));
	}

	@Test
	public void filledSlotLoadsItsPage() {
		fill(3);
		CollectDialog dialog = open();
		assertEquals(activity.getString(R.string.c_str_tip_3), tip(dialog));
		// A filled slot keeps the same dialog as latest, closes it and loads the slot's URL with
		// the version, udid and hashCode parameters the game adds to each page.
		assertSame(dialog, click(dialog, R.id.c_item_3));
		assertFalse(dialog.isShowing());
		String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
		String udid = AppUtils.getDeviceId(activity);
		assertTrue(url, url.startsWith("http://localhost:" + server.port() + "/pks/prepare?version=4.0&udid=" + udid
				+ "&hashCode=" + AppUtils.getHashCode(udid) + "&"));
	}

	@Test
	public void editButtonSwitchesTipAndFilledSlotThenOpensEditor() {
		fill(3);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		String home = shadowOf(webView).getLastLoadedUrl();
		CollectDialog dialog = open();
		// c_item_6 is the edit button: it stays in the same dialog, switches the tip and shows
		// c_change_txt over filled slot 3.
		assertSame(dialog, click(dialog, R.id.c_item_6));
		assertEquals(activity.getString(R.string.c_str_tip_2), tip(dialog));
		assertEquals(R.drawable.c_change_txt, resOf(dialog.findViewById(R.id.c_item_image_txt_3)));

		Dialog editor = click(dialog, R.id.c_item_3);
		assertTrue(editor instanceof CollectEditDialog);
		assertTrue(editor.isShowing());
		assertFalse(dialog.isShowing());
		// In edit mode a filled slot opens the editor instead of loading its page, so the
		// WebView's last URL is still the home page.
		assertEquals(home, shadowOf(webView).getLastLoadedUrl());
	}
}
