// Stand-in for OpenCV 2.x's org.opencv.core.Scalar: up to four values, such as a colour's channels.
package org.opencv.core;

public class Scalar {
	public final double[] val;

	public Scalar(double v0, double v1, double v2, double v3) {
		val = new double[] { v0, v1, v2, v3 };
	}

	public Scalar(double v0) {
		this(v0, 0, 0, 0);
	}

	org.bytedeco.opencv.opencv_core.Scalar nativeObj() {
		return new org.bytedeco.opencv.opencv_core.Scalar(val[0], val[1], val[2], val[3]);
	}
}
