// Stand-in for PRDownloader, a file download library that is not served: why a download failed
// (an HTTP status or an I/O error), as toString() tells it.
package com.downloader;

public class Error {

    private final String message;

    Error(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
