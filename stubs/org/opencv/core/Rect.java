// Stand-in for OpenCV 2.x's org.opencv.core.Rect: an upright rectangle of int coordinates.
package org.opencv.core;

public class Rect {
	public int x;
	public int y;
	public int width;
	public int height;

	public Rect(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** The top-left corner. */
	public Point tl() {
		return new Point(x, y);
	}

	/** The bottom-right corner, just outside the rectangle. */
	public Point br() {
		return new Point(x + width, y + height);
	}
}
