/*
 * Robolectric tests of the calls the app makes to a StatsServer on a loopback port, reached by
 * pointing the JVM's HTTP proxy properties at it. Each test starts a fresh server and runs
 * AsyncTasks inline, so uploads finish before the assertions. It then drives the splash or analyze
 * screen and compares the server's records with the expected calls. Whether a guid is stored in
 * the PICgauge preferences decides which calls are made.
 */
package com.ralvarex.picgauge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import example.stats.StatsServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app's calls to the stats server, with the stand-in reached through the proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class StatsTest {

	private StatsServer stats;
	/**
	 * This preferences file holds the guid the app stores, and Robolectric resets it between
	 * tests.
	 */
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("PICgaugePrefs", 0);

	@Before
	public void startStatsServer() throws Exception {
		stats = new StatsServer(0);
		// Port 0 lets the server take a free port, and the proxy is then pointed at the port it
		// actually bound.
		useProxyPort(stats.getPort());
		// Each upload task runs to its end before the call that started it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void stopStatsServer() {
		// Clearing the proxy properties keeps one test's port from leaking into the next.
		stats.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void launch() {
		Robolectric.buildActivity(SplashActivity.class).setup();
	}

	static AnalyzeImageActivity analyzeGreenPhoto() {
		AnalyzeImageActivity screen = BeltPhotos.analyzeScreen(AnalyzeImageActivity.class, "LoadImage", BeltPhotos.photo(BeltPhotos.GREEN));
		AnalyzeImageTest.analyze(screen);
		return screen;
	}

	@Test
	public void firstLaunchStoresNewGuidAndUploadsUsage() {
		launch();
		String guid = prefs.getString("guid", null);
		// records keeps arrival order, so CreateGUID must come before UploadUsage, and both must
		// carry the guid that ended up in the preferences.
		assertEquals(Arrays.asList("CreateGUID " + guid, "UploadUsage " + guid + " 1.0"), stats.records);
	}

	@Test
	public void laterLaunchOnlyUploadsUsage() {
		prefs.edit().putString("guid", "stored-guid").commit();
		launch();
		// With a guid already stored, no new guid is requested and the stored one is kept.
		assertEquals(Collections.singletonList("UploadUsage stored-guid 1.0"), stats.records);
		assertEquals("stored-guid", prefs.getString("guid", null));
	}

	@Test
	public void nothingIsSentWithoutNetwork() {
		ScreensTest.disconnect();
		prefs.edit().putString("guid", "stored-guid").commit();
		launch();
		analyzeGreenPhoto();
		assertEquals(Collections.emptyList(), stats.records);
	}

	@Test
	public void analysisUploadsItsResultsOnlyWithGuid() {
		analyzeGreenPhoto();
		// With no guid stored, an analysis uploads nothing.
		assertEquals(Collections.emptyList(), stats.records);

		prefs.edit().putString("guid", "stored-guid").commit();
		analyzeGreenPhoto();
		assertEquals(1, stats.records.size());
		String[] upload = stats.records.get(0).split(" ");
		assertArrayEquals(new String[] { "UploadResults", "stored-guid" }, Arrays.copyOfRange(upload, 0, 2));
		// Field 2, the time, varies from run to run and is skipped. The rest are the average rib
		// width, scale factor, rib count and result for the green photo.
		assertArrayEquals(new String[] { "0.06125", "0.00219", "6", "0" }, Arrays.copyOfRange(upload, 3, 7));
	}

	@Test
	public void serverErrorOrNoServerIsOnlyLogged() throws Exception {
		// This server answers every request with status 500 and no body.
		HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		failing.createContext("/", exchange -> {
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		failing.start();
		int port = failing.getAddress().getPort();
		useProxyPort(port);
		// Round 0 meets the failing server, and round 1 finds no server at all once it is stopped.
		// In both rounds the launch stores no guid, yet the analysis still lights the green LED.
		for (int round = 0; round < 2; round++) {
			ShadowLog.clear();
			prefs.edit().clear().commit();
			launch();
			assertFalse(prefs.contains("guid"));
			prefs.edit().putString("guid", "stored-guid").commit();
			AnalyzeImageActivity screen = analyzeGreenPhoto();
			assertEquals(View.VISIBLE, screen.findViewById(R.id.imageResult).getVisibility());
			assertArrayEquals(new int[] { R.drawable.led_green, R.drawable.led_gray, R.drawable.led_gray }, BeltPhotos.leds(screen));
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PICgauge");
			// Client errors are counted by their message prefix: exactly two per round.
			// ShadowLog.clear at the start of each round keeps the count to that round.
			assertEquals(2, logs.stream().filter(log -> log.msg.startsWith("JSON-RPC Client: ")).count());
			// Then no server answers at all.
			failing.stop(0);
		}
		// Neither round reaches the recording server, because the proxy points at the failing
		// port.
		assertTrue(stats.records.isEmpty());
	}
}
