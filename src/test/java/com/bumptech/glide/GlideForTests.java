package com.bumptech.glide;

import android.content.Context;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

/**
 * A new Glide for each test, with the test's context, whose loads run on the calling thread: a
 * result reaches its view when the main looper next idles.
 */
public final class GlideForTests {
    private GlideForTests() {
    }

    public static void setUp(Context context) {
        Glide.tearDown();
        ExecutorService direct = MoreExecutors.newDirectExecutorService();
        Glide.setup(new GlideBuilder(context).setDiskCacheService(direct).setResizeService(direct));
    }
}
