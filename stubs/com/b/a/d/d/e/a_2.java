package com.b.a.d.d.e;

import android.graphics.Bitmap;

/**
 * Stand-in (image request library): a decoded image.
 */
public class a_2 {
    private final Bitmap bitmap;

    public a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap a() {
        return bitmap;
    }
}
