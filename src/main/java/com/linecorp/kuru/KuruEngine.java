/*
 * Loads the native kuru library and wraps its engine calls; initialize passes the app's asset
 * manager and the path of a private "contents" directory to native code, and only after that does
 * release forward a handle.
 */
package com.linecorp.kuru;

import android.content.Context;
import android.content.res.AssetManager;

public class KuruEngine {
    static {
        System.loadLibrary("kuru");
    }

    private static boolean initialized;
    private native static void internalRelease(long enginePointer);
    private native static void internalSetAssetmanager(AssetManager assetManager, String internalFilePath);
    public native static void active(long enginePointer);
    public native static long createEngine();
    public static void release(long enginePointer) {
        // Until initialize has run, release leaves the handle untouched.
        if (initialized) {
            internalRelease(enginePointer);
        }
    }
    public static void initialize(Context context) {
        String internalFilePath = context.getDir("contents", Context.MODE_PRIVATE).getAbsolutePath() + "/";
        KuruEngine.internalSetAssetmanager(context.getAssets(), internalFilePath);
        initialized = true;
    }
}
