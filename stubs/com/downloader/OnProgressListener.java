// Stand-in for PRDownloader, a file download library that is not served: a download listener,
// called on the main thread after each block written.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
