// Stand-in for libffmpeg's command handler (com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler):
// override the callbacks wanted; the others do nothing.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
