// Stand-in for the Fast Android Networking library's entry point (com.androidnetworking.AndroidNetworking):
// builds GET, POST and download requests that run over OkHttp and report on the main thread.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder("GET", url);
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder("POST", url);
    }

    /** Downloads url into the file dirPath/fileName. */
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder("GET", url).downloadTo(dirPath, fileName);
    }

    /** Cancels every running request built with setTag(tag); their listeners get onError. */
    public static void cancel(Object tag) {
        ANRequest.cancel(tag);
    }
}
