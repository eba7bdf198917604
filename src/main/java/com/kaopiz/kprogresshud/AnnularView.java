/*
 * Draws determinate progress as a 40dp ring: a white arc grows clockwise from the top while a grey
 * arc covers the rest of the circle. setProgress stores the value and invalidates, and onDraw
 * turns progress over max into the white arc's sweep inside the box that onSizeChanged insets by
 * 4dp.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class AnnularView extends View implements Determinate {
    private int mMax = 100;
    private int mProgress = 0;
    private Paint mWhitePaint;
    private Paint mGreyPaint;
    private RectF mBound;

    public AnnularView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mWhitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mWhitePaint.setStyle(Paint.Style.STROKE);
        mWhitePaint.setStrokeWidth(Helper.dpToPixel(3, getContext()));
        mWhitePaint.setColor(Color.WHITE);

        mGreyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mGreyPaint.setStyle(Paint.Style.STROKE);
        mGreyPaint.setStrokeWidth(Helper.dpToPixel(3, getContext()));
        mGreyPaint.setColor(context.getResources().getColor(R.color.kprogresshud_grey_color));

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

        // Sweep in degrees, e.g. progress 25 of max 100 gives 90, a quarter of the ring.
        float progressAngle = mProgress * 360.0F / mMax;

        // Angle 270 is the top, since drawArc counts clockwise from three o'clock; the grey arc
        // starts where the white one ends, so together they always close the circle.
        canvas.drawArc(mBound, 270, progressAngle, false, mWhitePaint);
        canvas.drawArc(mBound, 270 + progressAngle, 360 - progressAngle, false, mGreyPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = Helper.dpToPixel(40, getContext());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // The 4dp inset keeps the 3dp stroke, half of which lies outside the box, within the view.
        int p = Helper.dpToPixel(4, getContext());
        mBound.set(p, p, w - p, h - p);
    }
}
