/*
 * Stand-in for the SwagPoints circular seek bar, which no registry serves: a small View that
 * draws its points out of 100 as an arc; the screens show the number in their own text.
 */
package com.dualcores.swagpoints;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class SwagPoints extends View {
    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int points;

    public SwagPoints(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoints(int points) {
        this.points = Math.max(0, Math.min(MAX, points));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        RectF arc = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(arc, 0, 360, false, paint);
        paint.setColor(Color.GREEN);
        canvas.drawArc(arc, -90, 360f * points / MAX, false, paint);
    }
}
