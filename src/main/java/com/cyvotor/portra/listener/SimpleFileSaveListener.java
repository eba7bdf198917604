package com.cyvotor.portra.listener;

import java.io.File;

/**
 * Hears the outcome of a file save; override only what is needed.
 */
public abstract class SimpleFileSaveListener {
    public void onFileSaved(boolean success, File file) {
    }

    public void onFileSaveError() {
    }
}
