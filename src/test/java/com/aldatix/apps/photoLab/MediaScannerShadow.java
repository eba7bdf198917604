package com.aldatix.apps.photoLab;

import android.content.ContentUris;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Host setting (robolectric.properties): stands for the device's media scanner, which
 * Robolectric's own shadow never answers. Each scanned file gets the next media id, and the
 * listener hears its content Uri on the main thread.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {
    /** The scanned paths; media id n is the path at n - 1. */
    static final List<String> scanned = new ArrayList<>();

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes, final OnScanCompletedListener callback) {
        for (final String path : paths) {
            scanned.add(path);
            final Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), scanned.size());
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(() -> callback.onScanCompleted(path, uri));
            }
        }
    }

    @Resetter
    public static void reset() {
        scanned.clear();
    }
}
