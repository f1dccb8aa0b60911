package com.ralvarex.picgauge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Draws belt photos and hands them to an analyze screen as the gallery or the camera does. */
class BeltPhotos {

	/** Ribs 64 px apart on the 640x480 px view, so rib heights 28, 24 and 18 give 0.061, 0.053 and 0.039 in. */
	static final int GREEN = 28, YELLOW = 24, RED = 18, NO_RIBS = 0;

	/**
	 * A 1536x1152 photo, 2.4 times the view: six bright ribs of the given height in view pixels,
	 * 48 px wide, stacked in the middle column on a dark ground.
	 */
	static Bitmap photo(int ribHeight) {
		Bitmap photo = Bitmap.createBitmap(1536, 1152, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.BLACK);
		Paint white = new Paint();
		white.setColor(Color.WHITE);
		for (int rib = 0; rib < 6 && ribHeight > 0; rib++) {
			float top = 80 + 64 * rib - ribHeight / 2f;
			canvas.drawRect(296 * 2.4f, top * 2.4f, 344 * 2.4f, (top + ribHeight) * 2.4f, white);
		}
		return photo;
	}

	/** Starts the screen in the given mode, as the Diagnose Belt page does. */
	static <T extends Activity> T analyzeScreen(Class<T> screen, String imageMode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("imageMode", imageMode);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Starts the screen in the given mode, and answers its gallery or camera request with the photo. */
	static <T extends Activity> T analyzeScreen(Class<T> screen, String imageMode, Bitmap photo) {
		T activity = analyzeScreen(screen, imageMode);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		answer(activity, new Intent().setData(uri));
		return activity;
	}

	/** Answers the screen's gallery or camera request with the result, as often as a test asks. */
	static void answer(Activity activity, Intent result) {
		shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
	}

	/** The drawable resources that the three LEDs show. */
	static int[] leds(Activity activity) {
		int[] leds = new int[3];
		int[] ids = { R.id.LEDImage01, R.id.LEDImage02, R.id.LEDImage03 };
		for (int i = 0; i < 3; i++) {
			leds[i] = shadowOf(((ImageView) activity.findViewById(ids[i])).getDrawable()).getCreatedFromResId();
		}
		return leds;
	}
}
