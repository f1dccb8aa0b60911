/*
 * Single-method contract for objects offering a no-argument dispose call.
 */
package it.sephiroth.imagezoom;

public interface IDisposable {
	public void dispose();
}
