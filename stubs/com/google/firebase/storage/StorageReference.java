/*
 * Stand-in for a Firebase storage reference (StorageReference, see FirebaseStorage).
 */
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * Copies the stored file to destination when the main thread comes to it, and
     * answers there.
     */
    public void getFile(final File destination, final FileDownloadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new FileInputStream(new File(new File(com.google.firebase.database.FirebaseDatabase.folder(), "storage"), path));
                     OutputStream out = new FileOutputStream(destination)) {
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, count);
                    }
                } catch (Exception ex) {
                    destination.delete();
                    listener.onFailure(ex);
                    return;
                }
                listener.onSuccess(destination);
            }
        });
    }

    @Override
    public String toString() {
        // The bucket name is fixed in this stub, unlike Firebase, where it comes from the app's
        // configured storage bucket.
        return "gs://photolab/" + path;
    }
}
