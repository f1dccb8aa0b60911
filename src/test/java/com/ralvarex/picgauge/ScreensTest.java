/*
 * Robolectric tests that walk the app's screens the way a user does. A screen is started, one of
 * its buttons is clicked, and the intent that click started is read back from the shadow and
 * started in turn by startFrom. Helpers also search a window's view tree for text and take the
 * device off the network.
 */
package com.ralvarex.picgauge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Starts the activity that the intent names, as Android would. */
	static Activity startFrom(Intent intent) throws ClassNotFoundException {
		// The class is taken from the intent's component, so the intent must be explicit.
		// Class.forName throws ClassNotFoundException for an unknown name, and asSubclass throws
		// ClassCastException for a class that is not an activity.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Presses the button and starts the activity that it asked for. */
	static Activity open(Activity from, int buttonId) throws ClassNotFoundException {
		from.findViewById(buttonId).performClick();
		// getNextStartedActivity removes the intent the click started and returns it. If the click
		// started nothing, it returns null and startFrom then fails.
		return startFrom(shadowOf(from).getNextStartedActivity());
	}

	static <T extends Activity> T start(Class<T> screen) {
		// setup drives the activity through create, start and resume, so its views exist before
		// the test touches them.
		return Robolectric.buildActivity(screen).setup().get();
	}

	static boolean shows(Activity screen, CharSequence text) {
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText collects every view in the decor view's tree whose text matches, so
		// any match means the screen shows the text.
		screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	/** Takes the device off the network. */
	static void disconnect() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network info set, getActiveNetworkInfo returns null, which reads as no
		// connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void splashOpensMainPageAfterItsDelay() throws Exception {
		disconnect();
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// Turning the device makes the splash screen again: only the new one opens the main page.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().recreate().get();
		// Nothing has been started after 4 s, but something has after 5.5 s, so the delay falls
		// between the two. The second null check shows the main page was started only once.
		Thread.sleep(4000);
		assertNull(shadowOf(splash).getNextStartedActivity());
		Thread.sleep(1500);
		assertEquals(MainPageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// Once it has opened the main page, the splash screen finishes itself.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainPageOpensDiagnoseBeltAndMore() throws Exception {
		assertTrue(open(start(MainPageActivity.class), R.id.button1) instanceof DiagnoseBeltActivity);
		assertTrue(open(start(MainPageActivity.class), R.id.button2) instanceof MorePageActivity);
	}

	@Test
	public void diagnoseBeltStartsAnalysisFromGalleryOrCamera() throws Exception {
		Activity fromGallery = open(start(DiagnoseBeltActivity.class), R.id.btnLoadPhoto);
		assertEquals("LoadImage", fromGallery.getIntent().getStringExtra("imageMode"));
		// The gallery request arrives wrapped in a chooser, so the real request is read from
		// EXTRA_INTENT.
		Intent chooser = shadowOf(fromGallery).getNextStartedActivityForResult().intent;
		Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());

		Activity fromCamera = open(start(DiagnoseBeltActivity.class), R.id.btnTakePhoto);
		assertTrue(fromCamera instanceof AnalyzeImageActivity);
		assertEquals("NewImage", fromCamera.getIntent().getStringExtra("imageMode"));
		// The camera screen asks for a picture with the capture action, started for a result.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(fromCamera).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void morePageOpensHelpDemoAndLegal() throws Exception {
		assertTrue(open(start(MorePageActivity.class), R.id.btnHelp) instanceof HelpPageActivity);
		assertTrue(open(start(MorePageActivity.class), R.id.btnDemo) instanceof DemoActivity);
		assertTrue(open(start(MorePageActivity.class), R.id.btnLegal) instanceof LegalPageActivity);
	}

	@Test
	public void helpPageOpensDetailPageAndOnlineHelp() throws Exception {
		HelpPageActivity help = start(HelpPageActivity.class);
		assertTrue(open(help, R.id.btnHelp2) instanceof HelpDetailPageActivity);
		help.findViewById(R.id.btnOnline).performClick();
		Intent browser = shadowOf(help).getNextStartedActivity();
		// The online help is opened as a VIEW intent carrying a web address.
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.help.example", browser.getDataString());
	}

	@Test
	public void helpLegalAndDemoPagesShowTheirContent() {
		Activity helpDetail = start(HelpDetailPageActivity.class);
		assertTrue(shows(helpDetail, helpDetail.getString(R.string.helpText)));
		Activity legal = start(LegalPageActivity.class);
		assertTrue(shows(legal, legal.getString(R.string.legalText)));
		// The pager's first child holds the pictures. All 12 must have a drawable, so a missing
		// image resource shows up as null.
		ViewGroup pictures = (ViewGroup) ((ViewGroup) start(DemoActivity.class).findViewById(R.id.horizontalPager1)).getChildAt(0);
		assertEquals(12, pictures.getChildCount());
		for (int i = 0; i < 12; i++) {
			assertTrue(((ImageView) pictures.getChildAt(i)).getDrawable() != null);
		}
	}
}
