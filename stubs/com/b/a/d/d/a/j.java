package com.b.a.d.d.a;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.b.a.d.d.b.b_2;

/**
 * Stand-in (image request library): the drawable of a decoded bitmap; b() gives the bitmap.
 */
public class j extends b_2 {
    public j(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }

    public Bitmap b() {
        return getBitmap();
    }
}
