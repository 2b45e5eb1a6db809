/*
 * Stand-in for the SpeedView gauge, which no registry serves: a small View that draws its speed as
 * a needle on a half-circle dial from 0 to a settable maximum, with the value written under it.
 * speedTo moves the needle at once or over a duration; with tremble on, each new speed is offset
 * by up to one percent of the maximum.
 */
package com.github.anastr.speedviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;
import java.util.Random;

public class SpeedView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private float maxSpeed = 100;
    private float speed;
    private boolean withTremble = true;
    private ValueAnimator animator;

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void speedTo(float speed) {
        speedTo(speed, 0);
    }

    public void speedTo(float speed, long duration) {
        if (withTremble) {
            speed += (random.nextFloat() * 2 - 1) * maxSpeed / 100;
        }
        float target = Math.max(0, Math.min(maxSpeed, speed));
        if (animator != null) {
            animator.cancel();
        }
        if (duration <= 0) {
            this.speed = target;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(this.speed, target).setDuration(duration);
        animator.addUpdateListener(a -> {
            this.speed = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
        invalidate();
    }

    public void setWithTremble(boolean withTremble) {
        this.withTremble = withTremble;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() * 0.75f;
        float radius = Math.min(cx, cy) * 0.9f;
        paint.setStrokeWidth(radius / 15);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.DKGRAY);
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, 180, 180, false, paint);
        double angle = Math.PI * (1 - (maxSpeed > 0 ? speed / maxSpeed : 0));
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(angle)), cy - (float) (radius * Math.sin(angle)), paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 5);
        canvas.drawText(String.format(Locale.US, "%.2f", speed), cx, cy + radius / 4, paint);
    }
}
