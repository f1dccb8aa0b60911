/*
 * An ImageView that pinch-zooms between 1x and 5x and pans by dragging. Touch events update the
 * translation and mode, the gesture detector updates the zoom, and onDraw clamps the pan and
 * applies both to the canvas. The translation from the last finished drag is kept, so each new
 * drag continues from it.
 */
package com.ralvarex.picgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class CopyOfImageZoomView extends ImageView {

	/**
	 * Current zoom, kept within MIN_ZOOM and MAX_ZOOM by the scale listener.
	 */
	private float scaleFactor = 1.0f;
	private static float MIN_ZOOM = 1.0f;
	private static float MAX_ZOOM = 5.0f;
	private float startX = 0.0f;
	private float startY = 0.0f;
	private float mLastGestureX = 0.0f;
	private float mLastGestureY = 0.0f;
	private float translateX = 0.0f;
	private float translateY = 0.0f;
	private float previousTranslateX = 0.0f;
	private float previousTranslateY = 0.0f;
	private boolean dragged = false;
	private static int NONE = 0;
	private static int DRAG = 1;
	private static int ZOOM = 2;
	private int mode;
	private ScaleGestureDetector detector;
	private float displayWidth;
	private float displayHeight;

	public CopyOfImageZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new ScaleGestureDetector(getContext(),
				new ScaleListener());
		// The view is not laid out yet in the constructor, so both sizes are read as zero;
		// onSizeChanged sets them once it is.
		displayWidth = getWidth();
		displayHeight = getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		displayWidth = w;
		displayHeight = h;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		public boolean onScale(ScaleGestureDetector detector) {
			// Zoom builds up by multiplying; 4 times a gesture factor of 1.5 would be 6 and is cut
			// to 5.
			scaleFactor *= detector.getScaleFactor();
			scaleFactor = Math.max(MIN_ZOOM,
					Math.min(scaleFactor, MAX_ZOOM));
			return true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = DRAG;
			// Subtracting the saved pan makes later moves add to it: with a saved -100 and a touch
			// at 300, startX is 400, so moving to 250 pans to -150.
			startX = event.getX() - previousTranslateX;
			startY = event.getY() - previousTranslateY;
			break;
		case MotionEvent.ACTION_MOVE:
			translateX = event.getX() - startX;
			translateY = event.getY() - startY;

			if (detector.isInProgress()) {
				mLastGestureX = detector.getFocusX();
				mLastGestureY = detector.getFocusY();
			}

			// This equals the distance from the touch-down point, so any movement at all marks the
			// touch as a drag.
			double distance = Math.sqrt(Math.pow(event.getX()
					- (startX + previousTranslateX), 2)
					+ Math.pow(
							event.getY() - (startY + previousTranslateY),
							2));

			if (distance > 0) {
				dragged = true;
			}

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = DRAG;
			previousTranslateX = translateX;
			previousTranslateY = translateY;
			break;
		case MotionEvent.ACTION_UP:
			mode = NONE;
			dragged = false;
			previousTranslateX = translateX;
			previousTranslateY = translateY;
			break;
		}

		detector.onTouchEvent(event);

		// Plain drags redraw only when zoomed in, since at 1x the pan is clamped to 0 anyway.
		if ((mode == DRAG && scaleFactor != 1f && dragged)
				|| mode == ZOOM) {
			invalidate();
		}
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.save();

		// Limits the pan to between (1 - zoom) times the display size and 0.
		if (this.translateX * -1 < 0) {
			this.translateX = 0;
		} else if (this.translateX * -1 > (scaleFactor - 1) * displayWidth) {
			// With zoom 2 and width 500 the pan stays between -500 and 0, so the image edge never
			// comes inside the view.
			this.translateX = (1 - scaleFactor) * displayWidth;
		}
		if (this.translateY * -1 < 0) {
			this.translateY = 0;
		} else if (this.translateY * -1 > (scaleFactor - 1) * displayHeight) {
			this.translateY = (1 - scaleFactor) * displayHeight;
		}

		canvas.translate(this.translateX, this.translateY);

		// While pinching, the zoom centers on the current focus; afterwards it uses the last focus
		// recorded during a move.
		if (detector.isInProgress()) {
			canvas.scale(scaleFactor, scaleFactor, detector.getFocusX(),
					detector.getFocusY());
		} else {
			canvas.scale(scaleFactor, scaleFactor, mLastGestureX,
					mLastGestureY);
		}

		super.onDraw(canvas);
		canvas.restore();
	}

}
