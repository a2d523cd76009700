/*
 * Checks updating. setUp serves 300,000 random bytes as game.apk from a temporary folder through a
 * GameServer. The first test has MainActivity show the download dialog, waits for 100% and checks
 * the cached file, the progress bar and the install intent. The second shows that a missing file
 * toasts str_connect_weak and closes the dialog. The third drives FileDownloader with two threads
 * over a thread log of a cut-off download, and checks that it resumes and then drops the log.
 */
package com.zensania.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalriro.service.DownloadFileService;
import com.zalriro.service.FileDownloader;
import com.zalriro.view.UpdateApplicationDialog;
import com.zensania.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private GameServer server;
	private byte[] apk;
	private String url;

	@Before
	public void setUp() throws Exception {
		apk = new byte[300_000];
		// Random bytes make any lost, doubled or shifted range fail the byte-for-byte compare.
		new Random().nextBytes(apk);
		File served = temp.newFolder("served");
		Files.write(new File(served, "game.apk").toPath(), apk);
		server = GameTestSupport.startServer(served);
		// server.port() gives the port startServer used, so the URL follows it.
		url = "http://localhost:" + server.port() + "/game.apk";
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void showDownloadDialogDownloadsTheUpdateAndInstallsIt() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		activity.showDownloadDialog(url);
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateApplicationDialog);
		UpdateApplicationDialog dialog = (UpdateApplicationDialog) ShadowDialog.getLatestDialog();
		TextView result = (TextView) dialog.findViewById(R.id.result);
		// The dialog is updated as the download runs, so the test polls for "100%".
		GameTestSupport.waitFor(() -> "100%".equals(result.getText().toString()));

		File file = new File(activity.getCacheDir(), "game.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
		ProgressBar progress = (ProgressBar) dialog.findViewById(R.id.progress);
		// Progress is counted in bytes: both the maximum and the value end at 300,000.
		assertEquals(apk.length, progress.getMax());
		assertEquals(apk.length, progress.getProgress());
		Button update = (Button) dialog.findViewById(R.id.update);
		assertEquals(activity.getString(R.string.str_update), update.getText().toString());

		update.performClick();
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(file), install.getData());
	}

	@Test
	public void aDownloadThatCannotStartSaysSoAndClosesTheDialog() throws Exception {
		MainActivity activity = GameTestSupport.startGame();
		// Nothing is served as missing.apk, so the download cannot start.
		activity.showDownloadDialog("http://localhost:" + server.port() + "/missing.apk");
		GameTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateApplicationDialog);
		UpdateApplicationDialog dialog = (UpdateApplicationDialog) ShadowDialog.getLatestDialog();
		GameTestSupport.waitFor(() -> !dialog.isShowing());
		assertEquals(activity.getString(R.string.str_connect_weak), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void twoThreadsResumeACutOffDownloadAndDropItsLog() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int n = 100_000;
		// A cut-off download: thread 1 wrote its first n bytes, thread 2 nothing yet. The served
		// copy's first n bytes are zeroed, so only a download that keeps them ends equal to apk.
		File saveDir = temp.newFolder("save");
		Files.write(new File(saveDir, "game.apk").toPath(), Arrays.copyOf(apk, n));
		byte[] served = apk.clone();
		Arrays.fill(served, 0, n, (byte) 0);
		Files.write(new File(temp.getRoot(), "served/game.apk").toPath(), served);
		DownloadFileService log = new DownloadFileService(context);
		// Thread 1 is logged at 100,000 bytes done and thread 2 at 0, matching the 100,000 bytes
		// already in saveDir.
		log.save(url, Map.of(1, n, 2, 0));

		FileDownloader downloader = new FileDownloader(context, url, saveDir, 2);
		List<Integer> sizes = new ArrayList<>();
		// sizes collects each size passed to the listener, in order.
		downloader.download(sizes::add);

		// The first size already counts the 100,000 resumed bytes, and the last is the full
		// 300,000.
		assertTrue(sizes.toString(), sizes.get(0) >= n);
		assertEquals(apk.length, (int) sizes.get(sizes.size() - 1));
		assertArrayEquals(apk, Files.readAllBytes(new File(downloader.getFilePath()).toPath()));
		// Once the whole file has arrived, the URL's thread log must be empty.
		assertTrue(log.getThreadLog(url).isEmpty());
	}
}
