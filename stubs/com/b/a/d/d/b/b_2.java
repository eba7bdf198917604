package com.b.a.d.d.b;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in (image request library): the drawable a request delivers to its listener and its view.
 */
public abstract class b_2 extends BitmapDrawable {
    protected b_2(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
