package com.cyvotor.portra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The content's opacity: progress 0 is fully transparent (0.0), the full bar fully opaque (1.0).
 */
public class OpacitySeekBar extends SeekBar {

    public OpacitySeekBar(Context context) {
        super(context);
    }

    public OpacitySeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSeekScaleValue() {
        return (float) getProgress() / getMax();
    }
}
