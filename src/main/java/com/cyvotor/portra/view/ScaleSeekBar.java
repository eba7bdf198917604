package com.cyvotor.portra.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The content's scale: progress 0 leaves it at its own size (1.0), the full bar doubles it (2.0).
 */
public class ScaleSeekBar extends SeekBar {

    public ScaleSeekBar(Context context) {
        super(context);
    }

    public ScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getSeekScaleValue() {
        return 1.0f + (float) getProgress() / getMax();
    }
}
