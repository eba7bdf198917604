// Stand-in for the Facebook share SDK, a social service that is not rebuilt here: a photo to
// share, made by its Builder (setBitmap, build).
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {

    final Bitmap bitmap;

    SharePhoto(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static class Builder {
        private Bitmap bitmap;

        public Builder setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(bitmap);
        }
    }
}
