// Stand-in for PRDownloader, a file download library that is not served: a download listener,
// never called, as nothing here cancels a download.
package com.downloader;

public interface OnCancelListener {
    void onCancel();
}
