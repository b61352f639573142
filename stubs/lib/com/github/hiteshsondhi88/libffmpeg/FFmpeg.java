// Stand-in for the FFmpeg-for-Android wrapper (com.github.hiteshsondhi88.libffmpeg.FFmpeg): instead of an
// ffmpeg binary shipped for Android it runs the machine's ffmpeg (/usr/bin/ffmpeg, else ffmpeg on the PATH)
// with the given arguments on a background thread; the handlers hear start, each output line, success or
// failure with the whole output, and finish, on the main thread. One command runs at a time.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String DEBIAN_FFMPEG = "/usr/bin/ffmpeg";

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Process running;

    /**
     * The context is ignored; the library's FFmpeg is got through FFmpeg.getInstance(context)
     * rather than this constructor.
     */
    public FFmpeg(Context context) {
    }

    private static String binary() {
        if (new File(DEBIAN_FFMPEG).canExecute()) return DEBIAN_FFMPEG;
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File f = new File(dir, "ffmpeg");
                if (f.canExecute()) return f.getPath();
            }
        }
        return null;
    }

    /** Finds the ffmpeg binary; throws when this machine has none. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        if (binary() == null) throw new FFmpegNotSupportedException("ffmpeg is not installed");
        // Handlers are posted at once, since nothing is copied or installed, unlike the library,
        // which first prepares the binary it ships.
        main.post(() -> {
            handler.onStart();
            handler.onSuccess();
            handler.onFinish();
        });
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (isFFmpegCommandRunning()) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        final String ffmpeg = binary();
        final List<String> command = new ArrayList<>();
        command.add(ffmpeg);
        command.addAll(Arrays.asList(cmd));
        Log.d("Running " + command);
        Process started = null;
        String error = "ffmpeg is not installed";
        if (ffmpeg != null) {
            try {
                started = new ProcessBuilder(command).redirectErrorStream(true).start();
            } catch (IOException e) {
                Log.e(e);
                error = e.toString();
            }
        }
        if (started == null) {
            final String message = error;
            main.post(() -> {
                handler.onStart();
                handler.onFailure(message);
                handler.onFinish();
            });
            return;
        }
        final Process process = started;
        running = process;
        main.post(handler::onStart);
        new Thread(() -> {
            StringBuilder output = new StringBuilder();
            int exit;
            try {
                process.getOutputStream().close();
                try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    String line;
                    while ((line = r.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(() -> handler.onProgress(progress));
                    }
                }
                exit = process.waitFor();
            } catch (Exception e) {
                Log.e(e);
                output.append(e);
                exit = -1;
            }
            final boolean ok = exit == 0;
            final String text = output.toString();
            running = null;
            main.post(() -> {
                if (ok) handler.onSuccess(text);
                else handler.onFailure(text);
                handler.onFinish();
            });
        }, "FFmpeg").start();
    }

    public boolean isFFmpegCommandRunning() {
        Process p = running;
        return p != null && p.isAlive();
    }
}
