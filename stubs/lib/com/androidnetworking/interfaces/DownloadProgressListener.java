// Stand-in for com.androidnetworking.interfaces.DownloadProgressListener: bytes written so far and the
// total the server announced (-1 when it gave no length).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {
    void onProgress(long bytesDownloaded, long totalBytes);
}
