package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The HUD's box: a solid colour with rounded corners.
 */
public class BackgroundLayout extends LinearLayout {
    private final GradientDrawable a = new GradientDrawable();

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(a);
    }

    public void a(int color) {
        a.setColor(color);
    }

    /**
     * Corner radius in dp.
     */
    public void a(float radius) {
        a.setCornerRadius(Helper.dpToPixel(radius, getContext()));
    }
}
