// Stand-in for PRDownloader, a file download library that is not served: initialize(context)
// sets up its background threads; download(url, dirPath, fileName).build() makes a request, which
// start(listener) runs (DownloadRequest).
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PRDownloader {

    static ExecutorService executor;
    static Handler mainHandler;

    public static synchronized void initialize(Context context) {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }
}
