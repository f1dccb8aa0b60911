/*
 * Shows an image that can be pinch-zoomed between 1x and 5x and panned once zoomed. onTouchEvent
 * tracks a gesture mode and pan offsets, then passes each event to a ScaleGestureDetector whose
 * listener updates scaleFactor. onDraw clamps the offsets to the view size recorded by
 * onSizeChanged, then translates and scales the canvas before the ImageView draws. The pan offset
 * is a saved base plus finger movement, and the base is updated whenever a finger lifts.
 */
package com.ralvarex.picgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that supports pinch zoom and dragging of the zoomed image.
 */
public class ImageZoomView extends ImageView {

    /**
     * Cumulative zoom, kept within MIN_ZOOM and MAX_ZOOM by onScale and read by onDraw and the
     * redraw test.
     */
    private float scaleFactor = 1.0f;

    private static float MIN_ZOOM = 1.0f;
    private static float MAX_ZOOM = 5.0f;

    /**
     * DRAG after the first finger, ZOOM once a second finger lands, NONE after all fingers lift;
     * only DRAG and ZOOM can trigger a redraw.
     */
    private int mode;
    private static int NONE = 0;
    private static int DRAG = 1;
    private static int ZOOM = 2;

    /**
     * Down position minus the saved offset, so ACTION_MOVE gets the new offset as the current
     * position minus this.
     */
    private float startX = 0f;
    private float startY = 0f;

    /**
     * Pinch focus saved during moves; onDraw keeps scaling about it after the pinch ends.
     */
    private float mLastGestureX = 0f;
    private float mLastGestureY = 0f;

    private float translateX = 0f;
    private float translateY = 0f;

    /**
     * Offset at the end of the last drag; new finger movement is added to it.
     */
    private float previousTranslateX = 0f;
    private float previousTranslateY = 0f;

    private boolean dragged = false;

    /**
     * Before the first size change both are 0, so onDraw clamps any offset to 0.
     */
    public float displayWidth;
    public float displayHeight;

     private ScaleGestureDetector detector;

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(getContext(), new ScaleListener());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        displayWidth = w;
        displayHeight = h;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector){

            // e.g. 4.5 times a step of 1.2 gives 5.4, which the next line stores as 5.
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = Math.max(MIN_ZOOM, Math.min(scaleFactor, MAX_ZOOM));

            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev){


        // Masking drops the pointer index bits, so second-finger events match ACTION_POINTER_DOWN
        // and ACTION_POINTER_UP.
        switch (ev.getAction() & MotionEvent.ACTION_MASK){

            case MotionEvent.ACTION_DOWN:{

                mode = DRAG;
                // e.g. saved offset -50 and a touch at 200 give startX 250; moving to 180 then
                // makes translateX -70.
                startX = ev.getX() - previousTranslateX;
                startY = ev.getY() - previousTranslateY;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN:{

                mode = ZOOM;
                break;
            }
            case MotionEvent.ACTION_UP:{

                mode = NONE;
                dragged = false;

                // The next drag continues from this offset, which onDraw may already have clamped.
                previousTranslateX = translateX;
                previousTranslateY = translateY;

                break;
            }
            case MotionEvent.ACTION_POINTER_UP:{

                mode = DRAG;

                previousTranslateX = translateX;
                previousTranslateY = translateY;

                break;
            }


            case MotionEvent.ACTION_MOVE:{

                translateX = ev.getX() - startX;
                translateY = ev.getY() - startY;

                if (detector.isInProgress()){
                    mLastGestureX = detector.getFocusX();
                    mLastGestureY = detector.getFocusY();
                }

                // startX + previousTranslateX is the down point, so this is how far the finger has
                // moved since ACTION_DOWN.
                double distance =
                        Math.sqrt(
                        Math.pow(ev.getX() - (startX + previousTranslateX), 2) +
                        Math.pow(ev.getY() - (startY + previousTranslateY), 2));

                if (distance > 0) {
                    dragged = true;
                    distance *= scaleFactor;
                }

                break;
            }
        }

        // Every event also reaches the detector after the switch; it calls onScale while a pinch
        // runs.
        detector.onTouchEvent(ev);

        // At zoom 1 a drag never redraws; onDraw would clamp the offset to 0 anyway, since (1 - 1)
        // times the size is 0.
        if ((mode == DRAG && scaleFactor != 1f && dragged) || mode == ZOOM)
              invalidate();

        return true;
    }

    @Override
    public void onDraw(Canvas canvas){

        // save and restore keep this translate and scale from reaching later drawing on the same
        // canvas.
        canvas.save();

         // Keeps offsets between (1 - scale) * size and 0. For example, scale 2 and displayWidth
         // 300 allow translateX from -300 to 0.
         if ((translateX * -1) < 0) {
             translateX = 0 ;
         }
         else if ((translateX * -1) > (scaleFactor - 1) * displayWidth) {
             translateX = (1 - scaleFactor) * displayWidth;
         }

         if ((translateY * -1) < 0) {
             translateY = 0;
         }
         else if ((translateY * -1) > (scaleFactor - 1) * displayHeight) {
             translateY = (1 - scaleFactor) * displayHeight;
         }


        // Pan is applied at 1/scale of the stored offset, then the image is scaled about the
        // pinch focus: the detector's while pinching, else the one saved from the pinch.
        canvas.translate(translateX /scaleFactor , translateY / scaleFactor);
        if (detector.isInProgress()) {
            canvas.scale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
        } else {
            canvas.scale(scaleFactor, scaleFactor, mLastGestureX, mLastGestureY);
        }

        // The ImageView draws its drawable under the current transform, so the image appears
        // panned and zoomed.
        super.onDraw(canvas);
        canvas.restore();
    }

}
