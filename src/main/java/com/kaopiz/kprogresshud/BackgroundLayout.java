/*
 * A single GradientDrawable becomes the background in the constructor, so the colour and radius
 * setters change that drawable in place.
 */
package com.kaopiz.kprogresshud;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The HUD's box: a solid colour with rounded corners.
 */
public class BackgroundLayout extends LinearLayout {
    private final GradientDrawable mBackground = new GradientDrawable();

    public BackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(mBackground);
    }

    public void setBaseColor(int color) {
        mBackground.setColor(color);
    }

    /**
     * Corner radius in dp.
     */
    public void setCornerRadius(float radius) {
        // The radius is converted to whole pixels, e.g. 10dp at density 2 gives 20px.
        mBackground.setCornerRadius(Helper.dpToPixel(radius, getContext()));
    }
}
