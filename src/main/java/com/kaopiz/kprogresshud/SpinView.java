/*
 * Animates twelve white bars round a centre. A runnable advances the current bar, invalidates and,
 * while the view is attached to a window, reposts itself every frame time. onAttachedToWindow
 * starts this loop and onDetachedFromWindow stops it. onDraw rotates the canvas once per bar and
 * fades each bar by its distance from the current one.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Spinner of twelve bars that steps round one bar at a time while attached to a window.
 */
class SpinView extends View implements Indeterminate {
    private static final int BARS = 12;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mCurrentBar;
    /**
     * 83ms is 1000/12 in whole milliseconds, about one second per turn.
     */
    private int mFrameTime = 83;
    private boolean mNeedToUpdateView;

    private final Runnable mUpdateViewRunnable = new Runnable() {
        @Override
        public void run() {
            mCurrentBar = (mCurrentBar + 1) % BARS;
            invalidate();
            if (mNeedToUpdateView) {
                postDelayed(this, mFrameTime);
            }
        }
    };

    public SpinView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(Helper.dpToPixel(3, context));
    }

    /**
     * Speed 1 takes one second a turn, 2 half a second.
     */
    @Override
    public void setAnimationSpeed(float speed) {
        // The integer division comes first: 1000/12 is 83, then speed 2 gives 41.5, stored as 41.
        mFrameTime = (int) (1000 / BARS / speed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mNeedToUpdateView = true;
        post(mUpdateViewRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The flag stops a run already under way from reposting, and removeCallbacks drops the one
        // that is queued.
        mNeedToUpdateView = false;
        removeCallbacks(mUpdateViewRunnable);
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
        // Taking off the stroke width keeps the round caps inside the view; cx also serves as the
        // vertical centre, because the view is square.
        float r = getWidth() / 2f - mPaint.getStrokeWidth();
        for (int n = 0; n < BARS; n++) {
            // A bar at distance d after the current one gets alpha 255 - d*200/12, so d 0 gives
            // 255 and d 11 gives 72.
            mPaint.setAlpha(255 - ((n - mCurrentBar + BARS) % BARS) * 200 / BARS);
            canvas.save();
            canvas.rotate(n * 360f / BARS, cx, cx);
            canvas.drawLine(cx, cx - r, cx, cx - r / 2, mPaint);
            canvas.restore();
        }
    }
}
