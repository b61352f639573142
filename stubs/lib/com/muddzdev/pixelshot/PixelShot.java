// Stand-in for the PixelShot screenshot library (com.muddzdev.pixelshot.PixelShot): draws a view into a
// bitmap and writes it as JPEG to <external storage><pathh>/<filename>.jpg, then tells the listener on the
// main thread.
package com.muddzdev.pixelshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class PixelShot {

    /** Folder of the next save, relative to external storage, e.g. "/Belremex". */
    public static String pathh;
    /** Name of the next save, without the ".jpg" extension. */
    public static String filename;

    public interface PixelShotListener {
        void onPixelShotSuccess(String path);

        void onPixelShotFailed();
    }

    private final View view;
    private PixelShotListener listener;

    private PixelShot(View view) {
        this.view = view;
    }

    public static PixelShot of(View view) {
        return new PixelShot(view);
    }

    public PixelShot setResultListener(PixelShotListener listener) {
        this.listener = listener;
        return this;
    }

    /** Captures the view now (call on the main thread); the file is written on a background thread. */
    public void save() {
        final Handler main = new Handler(Looper.getMainLooper());
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0 || pathh == null || filename == null) {
            main.post(this::failed);
            return;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        final File file = new File(Environment.getExternalStorageDirectory() + pathh, filename + ".jpg");
        new Thread(() -> {
            boolean ok;
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                ok = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (Exception e) {
                ok = false;
            }
            bitmap.recycle();
            final boolean saved = ok;
            main.post(() -> {
                if (listener == null) return;
                if (saved) listener.onPixelShotSuccess(file.getAbsolutePath());
                else listener.onPixelShotFailed();
            });
        }, "PixelShot").start();
    }

    private void failed() {
        if (listener != null) listener.onPixelShotFailed();
    }
}
