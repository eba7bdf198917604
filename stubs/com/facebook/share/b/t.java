// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: a photo to
// share, made by its builder a_2 (a(Bitmap), c() to build).
package com.facebook.share.b;

import android.graphics.Bitmap;

public class t {

    final Bitmap bitmap;

    t(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class a_2 {
        private Bitmap bitmap;

        public a_2 a(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public t c() {
            return new t(bitmap);
        }
    }
}
