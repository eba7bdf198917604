package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class g extends View implements Determinate {
    private int d = 100;
    private int e = 0;
    private Paint a;
    private Paint b;
    private RectF c;

    public g(Context context) {
        super(context);
        a();
    }

    private void a() {
        a = new Paint(Paint.ANTI_ALIAS_FLAG);
        a.setStyle(Paint.Style.FILL_AND_STROKE);
        a.setStrokeWidth(Helper.dpToPixel(0.1f, getContext()));
        a.setColor(-1);

        b = new Paint(Paint.ANTI_ALIAS_FLAG);
        b.setStyle(Paint.Style.STROKE);
        b.setStrokeWidth(Helper.dpToPixel(2, getContext()));
        b.setColor(-1);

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
        canvas.drawArc(c, 270, progressAngle, true, a);

        int p = Helper.dpToPixel(4, getContext());
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - p, b);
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
