// Stand-in for OpenCV 2.x's org.opencv.core.Mat, which no registry serves in that form: only the
// members that PICgauge calls, over a Mat of org.bytedeco:opencv.
package org.opencv.core;

import org.bytedeco.javacpp.IntPointer;

public class Mat {

	public final org.bytedeco.opencv.opencv_core.Mat nativeObj;

	public Mat(org.bytedeco.opencv.opencv_core.Mat nativeObj) {
		this.nativeObj = nativeObj;
	}

	public Mat() {
		this(new org.bytedeco.opencv.opencv_core.Mat());
	}

	public Mat(int rows, int cols, int type) {
		this(new org.bytedeco.opencv.opencv_core.Mat(rows, cols, type));
	}

	public Mat(int rows, int cols, int type, Scalar s) {
		this(new org.bytedeco.opencv.opencv_core.Mat(rows, cols, type, s.nativeObj()));
	}

	public int rows() {
		return nativeObj.rows();
	}

	public int cols() {
		return nativeObj.cols();
	}

	public long total() {
		return nativeObj.total();
	}

	/**
	 * Copies the int elements from (row, col) on, channel by channel, into data, as far as the
	 * data and the Mat both reach. Returns the number of elements copied.
	 */
	public int get(int row, int col, int[] data) {
		long left = (total() - ((long) row * cols() + col)) * nativeObj.channels();
		int count = (int) Math.min(data.length, Math.max(left, 0));
		new IntPointer(nativeObj.ptr(row, col)).get(data, 0, count);
		return count;
	}
}
