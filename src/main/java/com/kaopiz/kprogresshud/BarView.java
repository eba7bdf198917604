/*
 * Draws determinate progress as a 100x20dp pill: a white rounded outline and, inside it, a filled
 * white bar whose right edge moves with progress. setProgress stores the value and invalidates.
 * onDraw rebuilds the inner box from the current width on each draw, so the box set in init is
 * replaced before anything is drawn. The outline's box comes from onSizeChanged.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class BarView extends View implements Determinate {
    private int mMax = 100;
    private int mProgress = 0;
    private RectF mBound;
    private RectF mInBound;
    private Paint mOuterPaint;
    private Paint mInnerPaint;
    private float mBoundGap;

    public BarView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mOuterPaint.setStrokeWidth(Helper.dpToPixel(2, getContext()));
        mOuterPaint.setColor(Color.WHITE);

        mInnerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInnerPaint.setStyle(Paint.Style.FILL);
        mInnerPaint.setColor(Color.WHITE);

        mBoundGap = Helper.dpToPixel(5, getContext());
        mInBound = new RectF(
                mBoundGap,
                mBoundGap,
                (getWidth() - mBoundGap) * mProgress / mMax,
                getHeight() - mBoundGap
        );
        mBound = new RectF();
    }

    @Override
    public void setMax(int max) {
        this.mMax = max;
    }

    @Override
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The right edge is the width less the 5dp gap, scaled by progress over max; e.g. width
        // 200px, gap 10px and progress 50 of 100 give 95.
        mInBound.set(mBoundGap, mBoundGap, (getWidth() - mBoundGap) * mProgress / mMax, getHeight() - mBoundGap);
        // A corner radius of half the height gives fully round ends to both the outline and the
        // filled bar.
        canvas.drawRoundRect(mBound, mBound.height() / 2, mBound.height() / 2, mOuterPaint);
        canvas.drawRoundRect(mInBound, mInBound.height() / 2, mInBound.height() / 2, mInnerPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = Helper.dpToPixel(100, getContext());
        int height = Helper.dpToPixel(20, getContext());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // The 2dp inset keeps the 2dp outline stroke within the view.
        int p = Helper.dpToPixel(2, getContext());
        mBound.set(
                p,
                p,
                w - p,
                h - p
        );
    }
}
