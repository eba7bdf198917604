package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class a_2 extends View implements Determinate {
    private int d = 100;
    private int e = 0;
    private Paint a;
    private Paint b;
    private RectF c;

    public a_2(Context context) {
        super(context);
        a(context);
    }

    private void a(Context context) {
        a = new Paint(Paint.ANTI_ALIAS_FLAG);
        a.setStyle(Paint.Style.STROKE);
        a.setStrokeWidth(Helper.dpToPixel(3, getContext()));
        a.setColor(-1);

        b = new Paint(Paint.ANTI_ALIAS_FLAG);
        b.setStyle(Paint.Style.STROKE);
        b.setStrokeWidth(Helper.dpToPixel(3, getContext()));
        b.setColor(context.getResources().getColor(R.color.kprogresshud_grey_color));

        c = new RectF();
    }

    @Override
    public void setMax(int max) {
        this.d = max;
    }

    @Override
    public void setProgress(int progress) {
        this.e = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float progressAngle = e * 360.0F / d;

        canvas.drawArc(c, 270, progressAngle, false, a);
        canvas.drawArc(c, 270 + progressAngle, 360 - progressAngle, false, b);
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
        c.set(p, p, w - p, h - p);
    }
}
