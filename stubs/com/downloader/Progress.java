// Stand-in for PRDownloader, a file download library that is not served: bytes written so far,
// of the total the server announced (-1 when it announced none).
package com.downloader;

public class Progress {

    public final long currentBytes;
    public final long totalBytes;

    Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
