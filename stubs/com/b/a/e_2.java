package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;

import com.b.a.d.c.g;
import com.b.a.d.d.a.j;
import com.b.a.d.d.b.b_2;
import com.b.a.d.e;
import com.b.a.g.f;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image request library the first commit names com.b.a.* (also imported as
 * com.b.imagerequest.e_2), which can't be had under these names: a small working replacement.
 * e_2.a(Activity) / e_2.b(Context) give the loader of that context; a(path), a(resource id) and
 * a(Uri) (file, content and file:///android_asset/ Uris) make the first commit's request builder
 * a_2, whose a(ImageView) decodes the image into the view (c_2 says how).
 */
public class e_2 {
    private static final String ASSET_PREFIX = "/android_asset/";

    private final Context context;

    private e_2(Context context) {
        this.context = context;
    }

    public static e_2 a(Activity activity) {
        return new e_2(activity);
    }

    public static e_2 b(Context context) {
        return new e_2(context);
    }

    /** A file path. */
    public a_2<String> a(String path) {
        return request(String.class, path);
    }

    /** A raw image resource. */
    public a_2<Integer> a(Integer resourceId) {
        return request(Integer.class, resourceId);
    }

    public a_2<Uri> a(Uri uri) {
        return request(Uri.class, uri);
    }

    private <T> a_2<T> request(Class<T> modelClass, T model) {
        return new a_2<T>(context, modelClass, new Steps<T>(), this, null, null).a(model);
    }

    /** Centre crop: fills the size, cutting off what lies outside it. */
    public com.b.a.d.g<com.b.a.d.d.e.a_2> c() {
        return new com.b.a.d.g<com.b.a.d.d.e.a_2>() {
            @Override
            public com.b.a.d.d.e.a_2 a(com.b.a.d.d.e.a_2 resource, int width, int height) {
                Bitmap source = resource.a();
                if (width <= 0 || height <= 0) {
                    return resource;
                }
                float scale = Math.max((float) width / source.getWidth(), (float) height / source.getHeight());
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                matrix.postTranslate((width - source.getWidth() * scale) / 2, (height - source.getHeight() * scale) / 2);
                Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                new Canvas(out).drawBitmap(source, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
                return new com.b.a.d.d.e.a_2(out);
            }
        };
    }

    /** Fit centre: the whole image, scaled to fit inside the size. */
    public com.b.a.d.g<com.b.a.d.d.e.a_2> d() {
        return new com.b.a.d.g<com.b.a.d.d.e.a_2>() {
            @Override
            public com.b.a.d.d.e.a_2 a(com.b.a.d.d.e.a_2 resource, int width, int height) {
                Bitmap source = resource.a();
                if (width <= 0 || height <= 0) {
                    return resource;
                }
                float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
                int outWidth = Math.max(1, Math.round(source.getWidth() * scale));
                int outHeight = Math.max(1, Math.round(source.getHeight() * scale));
                if (outWidth == source.getWidth() && outHeight == source.getHeight()) {
                    return resource;
                }
                return new com.b.a.d.d.e.a_2(Bitmap.createScaledBitmap(source, outWidth, outHeight, true));
            }
        };
    }

    /**
     * Opens a file path, a resource id or a Uri, decodes the image, and makes it a drawable.
     */
    class Steps<T> implements f<T, g, com.b.a.d.d.e.a_2, b_2> {
        @Override
        public g a(T model) throws IOException {
            if (model instanceof Integer) {
                return new g(context.getResources().openRawResource((Integer) model));
            }
            if (model instanceof Uri) {
                Uri uri = (Uri) model;
                String path = uri.getPath();
                if ("file".equals(uri.getScheme()) && path != null && path.startsWith(ASSET_PREFIX)) {
                    return new g(context.getAssets().open(path.substring(ASSET_PREFIX.length())));
                }
                if ("file".equals(uri.getScheme())) {
                    return new g(new FileInputStream(path));
                }
                return new g(context.getContentResolver().openInputStream(uri));
            }
            return new g(new FileInputStream(String.valueOf(model)));
        }

        @Override
        public e<g, com.b.a.d.d.e.a_2> b() {
            return new e<g, com.b.a.d.d.e.a_2>() {
                @Override
                public com.b.a.d.d.e.a_2 a(g source, int width, int height) throws IOException {
                    InputStream stream = source.a();
                    try {
                        Bitmap bitmap = BitmapFactory.decodeStream(stream);
                        if (bitmap == null) {
                            throw new IOException("Not an image");
                        }
                        return new com.b.a.d.d.e.a_2(bitmap);
                    } finally {
                        stream.close();
                    }
                }
            };
        }

        @Override
        public b_2 c(com.b.a.d.d.e.a_2 resource) {
            return new j(context.getResources(), resource.a());
        }
    }
}
