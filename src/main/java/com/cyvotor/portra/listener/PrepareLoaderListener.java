package com.cyvotor.portra.listener;

/**
 * Told once the content metadata has been loaded (or could not be), with whether a load has ever
 * completed.
 */
public interface PrepareLoaderListener {
    void onCompletion(boolean succeeded);
}
