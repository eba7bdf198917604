package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

class b_2 extends View implements Determinate {
    private int e = 100;
    private int f = 0;
    private RectF c;
    private RectF d;
    private Paint a;
    private Paint b;
    private float g;

    public b_2(Context context) {
        super(context);
        a();
    }

    private void a() {
        a = new Paint(Paint.ANTI_ALIAS_FLAG);
        a.setStyle(Paint.Style.STROKE);
        a.setStrokeWidth(Helper.dpToPixel(2, getContext()));
        a.setColor(-1);

        b = new Paint(Paint.ANTI_ALIAS_FLAG);
        b.setStyle(Paint.Style.FILL);
        b.setColor(-1);

        g = Helper.dpToPixel(5, getContext());
        d = new RectF(
                g,
                g,
                (getWidth() - g) * f / e,
                getHeight() - g
        );
        c = new RectF();
    }

    @Override
    public void setMax(int max) {
        this.e = max;
    }

    @Override
    public void setProgress(int progress) {
        this.f = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        d.set(g, g, (getWidth() - g) * f / e, getHeight() - g);
        canvas.drawRoundRect(c, c.height() / 2, c.height() / 2, a);
        canvas.drawRoundRect(d, d.height() / 2, d.height() / 2, b);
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

        int p = Helper.dpToPixel(2, getContext());
        c.set(
                p,
                p,
                w - p,
                h - p
        );
    }
}
