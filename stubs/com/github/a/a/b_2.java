// Stand-in for an APNG (animated PNG) player library that is not served: the image loader. a()
// gives the one loader, a(context) initialises it, a("assets://name", imageView, config, listener)
// shows that asset image as a still in the ImageView and, after the configured number of plays of
// PLAY_MILLIS each, reports the end of play to the listener on the main thread.
package com.github.a.a;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.github.a.a.a.e;

import java.io.IOException;
import java.io.InputStream;

public class b_2 {

    static final long PLAY_MILLIS = 1000;
    private static final String ASSETS = "assets://";
    private static final b_2 instance = new b_2();

    private Context context;
    private Handler handler;

    public static b_2 a() {
        return instance;
    }

    public void a(Context context) {
        this.context = context.getApplicationContext();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /** The two flags (show the last frame on stop, auto play) mean nothing for a still. */
    public static class a_2 extends com.github.a.a.a_2 {
        public a_2(int numPlays, boolean showLastFrameOnStop, boolean autoPlay) {
            super(numPlays);
        }
    }

    public void a(String uri, ImageView imageView, final com.github.a.a.a_2 config, final e listener) throws IOException {
        InputStream input = context.getAssets().open(uri.substring(ASSETS.length()));
        try {
            imageView.setImageBitmap(BitmapFactory.decodeStream(input));
        } finally {
            input.close();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.a(config);
            }
        }, config.numPlays * PLAY_MILLIS);
    }
}
