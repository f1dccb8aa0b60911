// Stand-in for OpenCV 2.x's org.opencv.core.CvType: the constant that PICgauge uses.
package org.opencv.core;

public final class CvType {
	public static final int CV_8UC1 = org.bytedeco.opencv.global.opencv_core.CV_8UC1;
}
