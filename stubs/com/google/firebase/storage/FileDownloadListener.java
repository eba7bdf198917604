/*
 * Stand-in for the success and failure listeners (OnSuccessListener, OnFailureListener) of a
 * Firebase storage file download (see FirebaseStorage): one listener with both callbacks, a shape
 * the real library lacks.
 */
package com.google.firebase.storage;

import java.io.File;

public interface FileDownloadListener {
    void onSuccess(File file);

    void onFailure(Exception e);
}
