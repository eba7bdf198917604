// Stand-in for an APNG (animated PNG) player library (apng-view) that is not served: the image
// loader. getInstance() gives the one loader, init(context) initialises it,
// displayApng("assets://name", imageView, config, listener) shows that asset image as a still in
// the ImageView and, after the configured number of plays of PLAY_MILLIS each, reports the end of
// play to the listener on the main thread.
package com.github.sahasbhop.apngview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.github.sahasbhop.apngview.assist.ApngListener;

import java.io.IOException;
import java.io.InputStream;

public class ApngImageLoader {

    static final long PLAY_MILLIS = 1000;
    private static final String ASSETS = "assets://";
    private static final ApngImageLoader instance = new ApngImageLoader();

    private Context context;
    private Handler handler;

    public static ApngImageLoader getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** The two flags (show the last frame on stop, auto play) mean nothing for a still. */
    public static class ApngConfig {
        final int numPlays;

        public ApngConfig(int numPlays, boolean showLastFrameOnStop, boolean autoPlay) {
            this.numPlays = numPlays;
        }
    }

    public void displayApng(String uri, ImageView imageView, final ApngConfig config, final ApngListener listener) throws IOException {
        InputStream input = context.getAssets().open(uri.substring(ASSETS.length()));
        try {
            imageView.setImageBitmap(BitmapFactory.decodeStream(input));
        } finally {
            input.close();
        }
        final ApngDrawable apngDrawable = new ApngDrawable(config.numPlays);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onAnimationEnd(apngDrawable);
            }
        }, config.numPlays * PLAY_MILLIS);
    }
}
