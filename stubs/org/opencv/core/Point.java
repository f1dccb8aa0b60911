// Stand-in for OpenCV 2.x's org.opencv.core.Point: a point with double coordinates.
package org.opencv.core;

public class Point {
	public double x;
	public double y;

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
