package com.cyvotor.portra.listener;

import com.cyvotor.portra.model.ContentBase;

/**
 * Hears a content download from the remote storage, answered on the main thread.
 */
public interface StroageDownloadListener {
    void onDownloadStart();

    void onFailure(Exception e);

    void onSuccess(boolean isSuccess, ContentBase content);
}
