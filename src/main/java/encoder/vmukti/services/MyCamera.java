/*
 * Wraps an android.hardware.Camera so that every call is synchronized on the wrapper and does
 * nothing once release has cleared the camera, so a call from another thread never reaches a
 * released camera. The field is volatile so its null state is seen across threads.
 */
package encoder.vmukti.services;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MyCamera {
    private volatile Camera mCamera = null;

    /**
     * The camera passed in may be null, in which case every method does nothing.
     */
    public MyCamera(Camera cam) {
        mCamera = cam;
    }

    /**
     * Calling it again does nothing, because the field is set to null after releasing.
     */
    public synchronized void release() {
        if (mCamera == null) return;
        mCamera.release();
        mCamera = null;
    }

    public synchronized void reconnect() throws IOException {
        if (mCamera == null) return;
        mCamera.reconnect();
    }

    public synchronized void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (mCamera == null) return;
        mCamera.setPreviewDisplay(holder);
    }

    public synchronized void setPreviewCallback(Camera.PreviewCallback callback) throws IOException {
        if (mCamera == null) return;
        mCamera.setPreviewCallback(callback);
    }
    public synchronized void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) throws IOException {
        if (mCamera == null) return;
        mCamera.setPreviewCallbackWithBuffer(callback);
    }

    public synchronized void addCallbackBuffer(byte[] callbackBuffer) throws IOException {
        if (mCamera == null) return;
        mCamera.addCallbackBuffer(callbackBuffer);
    }

    /**
     * Returns null after release, so callers must check before reading parameters.
     */
    public synchronized Camera.Parameters getParameters() {
        if (mCamera == null) return null;
        return mCamera.getParameters();
    }
    public synchronized void setParameters(Camera.Parameters params) {
        if (mCamera == null) return;
        mCamera.setParameters(params);    	
    }
    public synchronized void setOrientation(int degree) {
         if (mCamera == null) return;
        mCamera.setDisplayOrientation(degree);
    }
    public synchronized void startPreview() {
        if (mCamera == null) return;
        mCamera.startPreview();
    }
    public synchronized void stopPreview() {
        if (mCamera == null) return;
        mCamera.stopPreview();
    }
    public synchronized void unlock() {
        if (mCamera == null) return;
        mCamera.unlock();
    }
}
