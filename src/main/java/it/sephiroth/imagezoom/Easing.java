/*
 * Easing curve contract mapping elapsed time within duration to a value from start and end.
 */
package it.sephiroth.imagezoom;

public interface Easing {
	public double easeOut(double time, double start, double end, double duration);
	public double easeIn(double time, double start, double end, double duration);
	public double easeInOut(double time, double start, double end, double duration);
}
