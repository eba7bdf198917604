/*
 * Draws determinate progress as a 40dp pie: a white filled wedge grows clockwise from the top
 * inside a white circle outline. setProgress stores the value and invalidates. onDraw turns
 * progress over max into the wedge's angle and draws the outline on the same 4dp inset that
 * onSizeChanged gives the wedge's box.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class PieView extends View implements Determinate {
    private int mMax = 100;
    private int mProgress = 0;
    private Paint mSlicePaint;
    private Paint mCirclePaint;
    private RectF mBound;

    public PieView(Context context) {
        super(context);
        init();
    }

    private void init() {
        mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSlicePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // With FILL_AND_STROKE the wedge is filled and also edged by this 0.1dp stroke.
        mSlicePaint.setStrokeWidth(Helper.dpToPixel(0.1f, getContext()));
        mSlicePaint.setColor(Color.WHITE);

        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.STROKE);
        mCirclePaint.setStrokeWidth(Helper.dpToPixel(2, getContext()));
        mCirclePaint.setColor(Color.WHITE);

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
        float progressAngle = mProgress * 360.0F / mMax;
        // useCenter true closes the arc through the centre into a wedge; e.g. progress 50 of 100
        // gives the half disc from the top round the right side.
        canvas.drawArc(mBound, 270, progressAngle, true, mSlicePaint);

        int p = Helper.dpToPixel(4, getContext());
        // Half the width less 4dp makes the circle meet the wedge's box, given the square size
        // from onMeasure.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - p, mCirclePaint);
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

        int p = Helper.dpToPixel(4, getContext());
        mBound.set(p, p, w - p, h - p);
    }
}
