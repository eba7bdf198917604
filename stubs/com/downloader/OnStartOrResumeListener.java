// Stand-in for PRDownloader, a file download library that is not served: a download listener,
// called on the main thread when the download starts.
package com.downloader;

public interface OnStartOrResumeListener {
    void onStartOrResume();
}
