// Stand-in for OpenCV 2.x's org.opencv.imgproc.Imgproc, which no registry serves in that form:
// the calls that PICgauge makes, done by org.bytedeco:opencv.
package org.opencv.imgproc;

import java.util.List;

import org.bytedeco.javacpp.IntPointer;
import org.bytedeco.opencv.global.opencv_core;
import org.bytedeco.opencv.global.opencv_imgproc;
import org.bytedeco.opencv.opencv_core.MatVector;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;

/**
 * Passes each image call to org.bytedeco's opencv_imgproc, unwrapping each Mat to its native
 * object.
 */
public class Imgproc {

	public static final int COLOR_RGB2GRAY = opencv_imgproc.COLOR_RGB2GRAY;
	public static final int THRESH_BINARY = opencv_imgproc.THRESH_BINARY;
	public static final int RETR_EXTERNAL = opencv_imgproc.RETR_EXTERNAL;
	public static final int CHAIN_APPROX_NONE = opencv_imgproc.CHAIN_APPROX_NONE;

	public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
		opencv_imgproc.cvtColor(src.nativeObj, dst.nativeObj, code, dstCn);
	}

	public static double threshold(Mat src, Mat dst, double thresh, double maxval, int type) {
		return opencv_imgproc.threshold(src.nativeObj, dst.nativeObj, thresh, maxval, type);
	}

	/**
	 * Replaces the list's content with one Mat per contour, each holding the contour's points as
	 * int x,y pairs.
	 */
	public static void findContours(Mat image, List<Mat> contours, Mat hierarchy, int mode, int method) {
		MatVector found = new MatVector();
		opencv_imgproc.findContours(image.nativeObj, found, hierarchy.nativeObj, mode, method);
		contours.clear();
		for (long i = 0; i < found.size(); i++) {
			contours.add(new Mat(new org.bytedeco.opencv.opencv_core.Mat(found.get(i))));
		}
	}

	public static double contourArea(Mat contour) {
		return opencv_imgproc.contourArea(contour.nativeObj);
	}

	/**
	 * Takes a List of Points, unlike OpenCV's boundingRect, which takes a MatOfPoint; coordinates
	 * are cast to int here, so 2.9 becomes 2.
	 */
	public static Rect boundingRect(List<Point> points) {
		int[] xy = new int[points.size() * 2];
		for (int i = 0; i < points.size(); i++) {
			xy[2 * i] = (int) points.get(i).x;
			xy[2 * i + 1] = (int) points.get(i).y;
		}
		IntPointer data = new IntPointer(xy);
		org.bytedeco.opencv.opencv_core.Rect r = opencv_imgproc.boundingRect(
				new org.bytedeco.opencv.opencv_core.Mat(points.size(), 1, opencv_core.CV_32SC2, data));
		return new Rect(r.x(), r.y(), r.width(), r.height());
	}
}
