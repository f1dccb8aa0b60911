// Stand-in for OpenCV 2.x's org.opencv.android.Utils, which no registry serves in that form:
// copies between an Android Bitmap and an RGBA Mat of org.bytedeco:opencv.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.bytedeco.opencv.global.opencv_core;
import org.opencv.core.Mat;

public class Utils {

	/** Returns a new 8-bit RGBA Mat of the bitmap's pixels. */
	public static Mat bitmapToMat(Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		int[] pixels = new int[width * height];
		bmp.getPixels(pixels, 0, width, 0, 0, width, height);
		byte[] rgba = new byte[pixels.length * 4];
		for (int i = 0; i < pixels.length; i++) {
			rgba[4 * i] = (byte) Color.red(pixels[i]);
			rgba[4 * i + 1] = (byte) Color.green(pixels[i]);
			rgba[4 * i + 2] = (byte) Color.blue(pixels[i]);
			rgba[4 * i + 3] = (byte) Color.alpha(pixels[i]);
		}
		Mat mat = new Mat(height, width, opencv_core.CV_8UC4);
		mat.nativeObj.data().put(rgba);
		return mat;
	}

	/** Writes an 8-bit RGBA Mat of the bitmap's size into the bitmap. */
	public static void matToBitmap(Mat mat, Bitmap bmp) {
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		byte[] rgba = new byte[width * height * 4];
		mat.nativeObj.data().get(rgba);
		int[] pixels = new int[width * height];
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = Color.argb(rgba[4 * i + 3] & 0xff, rgba[4 * i] & 0xff, rgba[4 * i + 1] & 0xff, rgba[4 * i + 2] & 0xff);
		}
		bmp.setPixels(pixels, 0, width, 0, 0, width, height);
	}
}
