// Stand-in for PRDownloader, a file download library that is not served: the end of a download,
// reported on the main thread: the file is complete, or an error stopped it.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
