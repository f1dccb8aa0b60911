package com.ralvarex.picgauge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import example.stats.StatsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a phone would: the manifest's launcher activity, with the stats server
 * stand-in reached through the proxy setting. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	static Activity startActivity(Intent intent) throws ClassNotFoundException {
		Activity activity = ScreensTest.startFrom(intent);
		System.out.println("Started " + activity.getClass().getSimpleName());
		return activity;
	}

	@Test
	public void start() throws Exception {
		StatsServer stats = new StatsServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stats.getPort()));
		Context app = RuntimeEnvironment.getApplication();
		Activity splash = startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Thread.sleep(5500);
		Activity main = startActivity(shadowOf(splash).getNextStartedActivity());
		System.out.println("Main page buttons: " + ((Button) main.findViewById(R.id.button1)).getText() + ", " + ((Button) main.findViewById(R.id.button2)).getText());
		stats.stop();
	}
}
