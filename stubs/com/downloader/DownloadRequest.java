// Stand-in for PRDownloader, a file download library that is not served: one download.
// start(listener) fetches the URL with HTTP GET on a background thread into dirPath/fileName and
// reports start, progress, then completion or error on the main thread. Nothing pauses or
// cancels a download, so those listeners are never called.
package com.downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadRequest {

    private final String url;
    private final File file;
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(String url, File file) {
        this.url = url;
        this.file = file;
    }

    public static class Builder {
        private final String url;
        private final File file;

        Builder(String url, String dirPath, String fileName) {
            this.url = url;
            this.file = new File(dirPath, fileName);
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, file);
        }
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnPauseListener(OnPauseListener listener) {
        return this;
    }

    public DownloadRequest setOnCancelListener(OnCancelListener listener) {
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        onProgressListener = listener;
        return this;
    }

    /**
     * Returns nothing, unlike PRDownloader's start, which returns the download id used to pause,
     * resume or cancel.
     */
    public void start(final OnDownloadListener listener) {
        PRDownloader.executor.execute(new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (onStartOrResumeListener != null) {
                            onStartOrResumeListener.onStartOrResume();
                        }
                    }
                });
                try {
                    download();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadComplete();
                        }
                    });
                } catch (final IOException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(new Error(e.toString()));
                        }
                    });
                }
            }
        });
    }

    private void download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            final long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            // Opens the file from the start each time, overwriting it, whereas PRDownloader can
            // resume a partial download.
            OutputStream output = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long written = 0;
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                    written += count;
                    final Progress progress = new Progress(written, total);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (onProgressListener != null) {
                                onProgressListener.onProgress(progress);
                            }
                        }
                    });
                }
            } finally {
                output.close();
                input.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private void post(Runnable runnable) {
        PRDownloader.mainHandler.post(runnable);
    }
}
