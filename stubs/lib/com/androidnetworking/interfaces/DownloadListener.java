// Stand-in for com.androidnetworking.interfaces.DownloadListener: told when a download has been written or failed.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {
    void onDownloadComplete();

    void onError(ANError anError);
}
