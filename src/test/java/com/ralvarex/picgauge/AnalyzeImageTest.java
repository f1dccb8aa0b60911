/*
 * Robolectric tests of the two image-analysis screens, AnalyzeImageActivity and
 * CopyOfAnalyzeImageActivity. Each test starts a screen through BeltPhotos, which answers the
 * screen's gallery or camera request with a drawn belt photo. It then presses the analyze button
 * and checks the result image's visibility, the LED drawables, alert dialogs or status text. The
 * rib height passed to BeltPhotos.photo decides which LED should light, and the touch helpers
 * build multi-pointer MotionEvents to drive the older screen's zoom and pan.
 */
package com.ralvarex.picgauge;

import static com.ralvarex.picgauge.BeltPhotos.analyzeScreen;
import static com.ralvarex.picgauge.BeltPhotos.answer;
import static com.ralvarex.picgauge.BeltPhotos.leds;
import static com.ralvarex.picgauge.BeltPhotos.photo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AnalyzeImageTest {

	/**
	 * GRAY is the drawable an unlit LED shows. ALL_GRAY is the LED row expected after a hidden or
	 * failed result.
	 */
	static final int GRAY = R.drawable.led_gray;
	static final int[] ALL_GRAY = { GRAY, GRAY, GRAY };

	/**
	 * The tests expect VISIBLE after a successful analysis and INVISIBLE after a failed or
	 * dismissed one.
	 */
	static int resultVisibility(Activity screen) {
		return screen.findViewById(R.id.imageResult).getVisibility();
	}

	/**
	 * The same button also hides a result that is already shown, so two calls in a row toggle the
	 * result on and then off.
	 */
	static void analyze(Activity screen) {
		screen.findViewById(R.id.btnAnalyzeImage).performClick();
	}

	@Test
	public void eachRibWidthLightsItsLed() {
		// Index i pairs a request mode, a rib height and the expected LED row, and the modes
		// alternate so both the gallery and the camera path are covered. For example, i = 0 loads
		// the GREEN photo from the gallery and expects only the first LED green.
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
		// getLatestAlertDialog returns the most recently shown dialog, here the one raised by the
		// failed analysis.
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
		// A single ACTION_DOWN at 320, 240, the middle of the 640x480 view, is enough to hide the
		// result again.
		screen.findViewById(R.id.imageToAnalyze).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 320, 240, 0));
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertArrayEquals(ALL_GRAY, leds(screen));
	}

	@Test
	public void sliderSetsTheRibCountThatTheAnalysisLooksFor() {
		AnalyzeImageActivity screen = analyzeScreen(AnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.GREEN));
		TextView ribCount = (TextView) screen.findViewById(R.id.txtRibCount);
		RibOverlayImageView overlay = (RibOverlayImageView) screen.findViewById(R.id.ribOverlayImageView1);
		// The screen starts at 6 ribs, matching the six ribs that photo draws. Both the label and
		// the overlay's lines field follow the slider.
		assertEquals("6 Ribs", ribCount.getText().toString());
		assertEquals(6, overlay.lines);

		((SeekBar) screen.findViewById(R.id.seekBar1)).setProgress(1);
		// Progress 1 gives 3 ribs, so the expected count no longer matches the six drawn ribs, and
		// the test expects an alert and no result.
		assertEquals("3 Ribs", ribCount.getText().toString());
		assertEquals(3, overlay.lines);
		analyze(screen);
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void olderScreenShowsItsMode() {
		// Other is not a known mode. The older screen writes its mode into txtContourCount, the
		// same label that later holds the contour count.
		String[] modes = { "LoadImage", "NewImage", "Other" };
		String[] texts = { "Load Image from Gallery", "New Image from Camera", "Unknown Mode" };
		for (int i = 0; i < 3; i++) {
			Activity screen = analyzeScreen(CopyOfAnalyzeImageActivity.class, modes[i]);
			assertEquals(texts[i], ((TextView) screen.findViewById(R.id.txtContourCount)).getText().toString());
		}
	}

	@Test
	public void olderScreenAnalyzesRibPhoto() {
		CopyOfAnalyzeImageActivity screen = analyzeScreen(CopyOfAnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.GREEN));
		analyze(screen);
		assertEquals(View.VISIBLE, resultVisibility(screen));
		assertArrayEquals(new int[] { R.drawable.led_green, GRAY, GRAY }, leds(screen));
		// After analysis the label holds the contours found, six for the six drawn ribs.
		assertEquals("Contours: 6(128)", ((TextView) screen.findViewById(R.id.txtContourCount)).getText().toString());
	}

	@Test
	public void olderScreenWithoutRibsShowsNoMatch() {
		CopyOfAnalyzeImageActivity screen = analyzeScreen(CopyOfAnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.NO_RIBS));
		analyze(screen);
		assertEquals(View.INVISIBLE, resultVisibility(screen));
		assertArrayEquals(ALL_GRAY, leds(screen));
		// With no ribs drawn, both numbers in the label are zero.
		assertEquals("Contours: 0(0)", ((TextView) screen.findViewById(R.id.txtContourCount)).getText().toString());
	}

	@Test
	public void pickWithoutPictureAfterAPhotoLeavesNoRecycledPicture() {
		for (Class<? extends Activity> screenClass : Arrays.asList(AnalyzeImageActivity.class, CopyOfAnalyzeImageActivity.class)) {
			Activity screen = analyzeScreen(screenClass, "LoadImage", photo(BeltPhotos.GREEN));
			// The second answer is an empty intent with no data uri, a pick that carries no
			// picture. Analyzing afterwards must show no result rather than reuse the picture
			// loaded before.
			answer(screen, new Intent());
			analyze(screen);
			assertEquals(View.INVISIBLE, resultVisibility(screen));
		}
	}

	@Test
	public void cameraPictureWithoutUriIsShownAndAnalyzed() {
		for (Class<? extends Activity> screenClass : Arrays.asList(AnalyzeImageActivity.class, CopyOfAnalyzeImageActivity.class)) {
			Activity screen = analyzeScreen(screenClass, "NewImage");
			// The first answer is null, a camera result with no intent at all. The screen has to
			// survive it before the second answer delivers the picture.
			answer(screen, null);
			// Started without an output uri, the camera hands back a small picture in the "data" extra.
			answer(screen, new Intent().putExtra("data", Bitmap.createScaledBitmap(photo(BeltPhotos.GREEN), 384, 288, true)));
			analyze(screen);
			assertArrayEquals(new int[] { R.drawable.led_green, GRAY, GRAY }, leds(screen));
		}
	}

	/**
	 * Dispatches one MotionEvent with one pointer per x, ids counting up from 0, all on row 240.
	 * For POINTER_DOWN and POINTER_UP, the caller must put the pointer index into the action
	 * itself.
	 */
	static void touch(View view, int action, float... xs) {
		MotionEvent.PointerProperties[] pointers = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			pointers[i] = new MotionEvent.PointerProperties();
			pointers[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 240;
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Where the middle rib's left edge is drawn in the view, on row 288. */
	static int ribLeftEdge(ImageView view) {
		// Renders the view into a bitmap and scans row 288 from the left until it finds a pixel
		// with red 128 or more. If no such pixel comes before the last column, it returns width -
		// 1.
		Bitmap drawn = CopyOfAnalyzeImageActivity.loadBitmapFromView(view);
		int x = 0;
		while (x < drawn.getWidth() - 1 && Color.red(drawn.getPixel(x, 288)) < 128) {
			x++;
		}
		return x;
	}

	@Test
	public void olderScreenPansTheZoomedPictureWithOneFinger() {
		CopyOfAnalyzeImageActivity screen = analyzeScreen(CopyOfAnalyzeImageActivity.class, "LoadImage", photo(BeltPhotos.GREEN));
		ImageView view = (ImageView) screen.findViewById(R.id.imageToAnalyze);
		// A finger rests at x 20 while a second one spreads from 220 to 620: a pinch to 1.5 times.
		int secondFinger = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		touch(view, MotionEvent.ACTION_DOWN, 20);
		touch(view, MotionEvent.ACTION_POINTER_DOWN | secondFinger, 20, 220);
		touch(view, MotionEvent.ACTION_MOVE, 20, 420);
		touch(view, MotionEvent.ACTION_MOVE, 20, 620);
		touch(view, MotionEvent.ACTION_POINTER_UP | secondFinger, 20, 620);
		touch(view, MotionEvent.ACTION_UP, 20);
		// The rib edge after the pinch is the baseline, so the later shift measures the pan alone.
		int zoomed = ribLeftEdge(view);
		// One finger drags from x 400 to 300, 100 px to the left.
		touch(view, MotionEvent.ACTION_DOWN, 400);
		touch(view, MotionEvent.ACTION_MOVE, 300);
		int moved = ribLeftEdge(view) - zoomed;
		// For the 100 px drag, the edge must move left by more than 50 and less than 100 px. On
		// failure the message reports the shift that was measured.
		assertTrue("moved " + moved, moved < -50 && moved > -100);
	}
}
