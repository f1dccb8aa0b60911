package com.ralvarex.picgauge;

import static com.ralvarex.picgauge.BeltPhotos.analyzeScreen;
import static com.ralvarex.picgauge.BeltPhotos.leds;
import static com.ralvarex.picgauge.BeltPhotos.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeImageTest {

	static final int GRAY = R.drawable.led_gray;
	static final int[] ALL_GRAY = { GRAY, GRAY, GRAY };

	static int resultVisibility(Activity screen) {
		return screen.findViewById(R.id.imageResult).getVisibility();
	}

	static void analyze(Activity screen) {
		screen.findViewById(R.id.btnAnalyzeImage).performClick();
	}

	@Test
	public void eachRibWidthLightsItsLed() {
		String[] modes = { "LoadImage", "NewImage", "LoadImage" };
		int[] ribHeights = { BeltPhotos.GREEN, BeltPhotos.YELLOW, BeltPhotos.RED };
		int[][] lights = { { R.drawable.led_green, GRAY, GRAY }, { GRAY, R.drawable.led_yellow, GRAY }, { GRAY, GRAY, R.drawable.led_red } };
		for (int i = 0; i < 3; i++) {
			AnalyzeImageActivity screen = analyzeScreen(AnalyzeImageActivity.class, modes[i], photo(ribHeights[i]));
			analyze(screen);
			assertEquals(View.VISIBLE, resultVisibility(screen));
			assertArrayEquals(lights[i], leds(screen));
		}
	}

	@Test
	public void photoWithoutRibsShowsAlertAndLedsStayGray() {
		AnalyzeImageActivity screen = analyzeScreen(AnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.NO_RIBS));
		analyze(screen);
		String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(message.startsWith("Could not find belt ribs"));
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertArrayEquals(ALL_GRAY, leds(screen));
	}

	@Test
	public void pressingAgainOrTouchingThePictureHidesTheResult() {
		AnalyzeImageActivity screen = analyzeScreen(AnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.GREEN));
		analyze(screen);
		analyze(screen);
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertArrayEquals(ALL_GRAY, leds(screen));

		analyze(screen);
		assertEquals(View.VISIBLE, resultVisibility(screen));
		screen.findViewById(R.id.imageToAnalyze).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 240, 0));
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertArrayEquals(ALL_GRAY, leds(screen));
	}

	@Test
	public void sliderSetsTheRibCountThatTheAnalysisLooksFor() {
		AnalyzeImageActivity screen = analyzeScreen(AnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.GREEN));
		TextView ribCount = (TextView) screen.findViewById(R.id.txtRibCount);
		RibOverlayImageView overlay = (RibOverlayImageView) screen.findViewById(R.id.ribOverlayImageView1);
		assertEquals("6 Ribs", ribCount.getText().toString());
		assertEquals(6, overlay.lines);

		((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(1);
		assertEquals("3 Ribs", ribCount.getText().toString());
		assertEquals(3, overlay.lines);
		analyze(screen);
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void olderScreenShowsItsMode() {
		String[] modes = { "LoadImage", "NewImage", "Other" };
		String[] texts = { "Load Image from Gallery", "New Image from Camera", "Unknown Mode" };
		for (int i = 0; i < 3; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), CopyOfAnalyzeImageActivity.class).putExtra("imageMode", modes[i]);
			Activity screen = Robolectric.buildActivity(CopyOfAnalyzeImageActivity.class, intent).setup().get();
			assertEquals(texts[i], ((TextView) screen.findViewById(R.id.txtContourCount)).getText().toString());
		}
	}

	@Test
	public void olderScreenAnalyzesRibPhoto() {
		CopyOfAnalyzeImageActivity screen = analyzeScreen(CopyOfAnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.GREEN));
		analyze(screen);
		assertEquals(View.VISIBLE, resultVisibility(screen));
		assertArrayEquals(new int[] { R.drawable.led_green, GRAY, GRAY }, leds(screen));
		assertEquals("Contours: 6(128)", ((TextView) screen.findViewById(R.id.txtContourCount)).getText().toString());
	}
}
