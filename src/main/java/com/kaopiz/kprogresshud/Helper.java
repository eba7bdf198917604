package com.kaopiz.kprogresshud;

import android.content.Context;

class Helper {
    /**
     * Density-independent pixels to whole pixels, rounded, e.g. 40dp at density 2 gives 80.
     */
    public static int dpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
