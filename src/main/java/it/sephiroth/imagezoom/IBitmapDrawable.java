/*
 * Contract for objects that hand out an Android Bitmap through getBitmap.
 */
package it.sephiroth.imagezoom;

import android.graphics.Bitmap;

public interface IBitmapDrawable {

    public Bitmap getBitmap();
}
