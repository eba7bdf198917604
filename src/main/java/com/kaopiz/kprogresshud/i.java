package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Spinner of twelve bars that steps round one bar at a time while attached to a window.
 */
class i extends View implements Indeterminate {
    private static final int BARS = 12;
    private final Paint a = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int b;
    private int c = 83;
    private boolean d;

    private final Runnable f = new Runnable() {
        @Override
        public void run() {
            b = (b + 1) % BARS;
            invalidate();
            if (d) {
                postDelayed(this, c);
            }
        }
    };

    public i(Context context) {
        super(context);
        a.setColor(-1);
        a.setStrokeCap(Paint.Cap.ROUND);
        a.setStrokeWidth(Helper.dpToPixel(3, context));
    }

    /**
     * Speed 1 takes one second a turn, 2 half a second.
     */
    @Override
    public void setAnimationSpeed(float speed) {
        c = (int) (1000 / BARS / speed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        d = true;
        post(f);
    }

    @Override
    protected void onDetachedFromWindow() {
        d = false;
        removeCallbacks(f);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Helper.dpToPixel(40, getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float r = getWidth() / 2f - a.getStrokeWidth();
        for (int n = 0; n < BARS; n++) {
            a.setAlpha(255 - ((n - b + BARS) % BARS) * 200 / BARS);
            canvas.save();
            canvas.rotate(n * 360f / BARS, cx, cx);
            canvas.drawLine(cx, cx - r, cx, cx - r / 2, a);
            canvas.restore();
        }
    }
}
