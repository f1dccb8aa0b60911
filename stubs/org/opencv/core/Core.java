// Stand-in for OpenCV 2.x's org.opencv.core.Core: the drawing call that PICgauge uses, done by
// org.bytedeco:opencv.
package org.opencv.core;

import org.bytedeco.opencv.global.opencv_imgproc;

public class Core {

	/** Draws the outline of the rectangle with corners pt1 and pt2 into img, one pixel wide. */
	public static void rectangle(Mat img, Point pt1, Point pt2, Scalar color) {
		opencv_imgproc.rectangle(img.nativeObj, point(pt1), point(pt2), color.nativeObj());
	}

	private static org.bytedeco.opencv.opencv_core.Point point(Point p) {
		return new org.bytedeco.opencv.opencv_core.Point((int) p.x, (int) p.y);
	}
}
