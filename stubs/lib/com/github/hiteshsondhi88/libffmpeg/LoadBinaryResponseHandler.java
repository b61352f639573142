// Stand-in for libffmpeg's binary-loading handler (com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler):
// override the callbacks wanted; the others do nothing.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onFinish() {
    }
}
