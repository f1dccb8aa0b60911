/*
 * Draws a guide overlay: the top and bottom eighths and the outer thirds of the middle band are
 * shaded half-transparent gray, the central window is outlined in red, and yellow lines divide the
 * band between y/8 and 7y/8 into equal strips.
 */
package com.ralvarex.picgauge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RibOverlayImageView extends ImageView {

    /**
     * Number of strips; the loop draws lines - 1 dividers, so the default 2 gives one line at
     * mid-height and 1 or less gives none.
     */
    public int lines;

    public RibOverlayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        lines = 2;
    }

    @Override
    public void onDraw(Canvas canvas){

        canvas.save();

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

        canvas.drawColor(Color.TRANSPARENT);
        p.setColor(Color.YELLOW);

        float y = getHeight();
        float x = getWidth();
        float x0 = 0f;
        float widthDiff = getWidth();
        float heightDiff = 3*y/4/lines;

        for (int i = 1; i < lines; i++){

               canvas.drawLine(x0, y/8 + i * heightDiff, x, y/8 + i * heightDiff, p);
         }

        float startX = 0f;
        float endX = widthDiff;
        float startY = getHeight()/8;
        float endY = getHeight()/8;
        Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);
        // Alpha 128 of 255 leaves the shading about half transparent, so what lies beneath still
        // shows.
        bgPaint.setColor(Color.argb(128, 128, 128, 128));

        canvas.drawRect(0f, 0f,
                endX, startY,
                bgPaint);

        canvas.drawRect(0f, y - startY,
                endX, y,
                bgPaint);

        // The side panels cover only the band between the top and bottom strips, so the four
        // rectangles do not overlap.
        canvas.drawRect(0f, startY,
                endX / 3f, y - startY,
                bgPaint);

        canvas.drawRect(endX * 2f/ 3f, startY,
                endX, y - startY,
                bgPaint);

        // Go back and draw the boundary lines

        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);

        canvas.drawLine( startX, startY,
                         endX, endY,
                         linePaint);

        canvas.drawLine( 0f, y - startY,
                         endX, y - startY,
                         linePaint);

        // The two vertical red lines at one and two thirds of the width close the central window.
        canvas.drawLine( endX /3f, startY,
                         endX /3f, y - startY,
                         linePaint);

        canvas.drawLine( endX *2f /3f, startY,
                         endX *2f /3f, y - startY,
                        linePaint);

        super.onDraw(canvas);

        canvas.restore();
    }
}
