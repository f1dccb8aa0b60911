// ImageViewTouch under the name that AnalyzeImageActivity imports: a thin subclass of the served
// image zoom library's view (it.sephiroth.android.library.imagezoom:imagezoom), which does the
// zoom and pan.
package it.sephiroth.imagezoom;

import android.content.Context;
import android.util.AttributeSet;

public class ImageViewTouch extends it.sephiroth.android.library.imagezoom.ImageViewTouch {

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
