/*
 * Merges a video derived from a .264 path with a matching .wav into an MP4 once storage
 * permissions are granted. convertVideoFile stores the path and context, then asks for read and
 * write external storage. On grant it calls the native stringFromJNI step, and only a
 * case-insensitive "Success" leads to the progress dialog and loading of the FFmpeg binary. After
 * the binary loads, execFFmpegBinary runs a mux command built from the stored path, and a
 * successful run ends in deleteFiles. The dialog and filePath fields are shared across these
 * callbacks, so showDialog must run before any path that dismisses the dialog.
 */
package com.dorleDor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ConvertVideoFile {

    /**
     * Created by showDialog and dismissed by the load failure, the run failure and the end of
     * deleteFiles.
     */
    ProgressDialog dialog;
    Context mcontext;
    String fileName = "";
    /**
     * Set before the binary is loaded, because the load callback and deleteFiles build all three
     * file names from it.
     */
    String filePath = "";

    FFmpeg ffmpeg;

    // Loads the 'videoConverter' native library.
    static {
        // Runs once when the class is initialised, so the native stringFromJNI is linked before
        // any instance can call it; a missing library raises UnsatisfiedLinkError at that point.
        System.loadLibrary("videoConverter");
    }

    public void convertVideoFile(final String filePath, final Context context) {
        // If the path has no slash, lastIndexOf gives -1 and substring(0) keeps the whole string
        // as the file name.
        int pos = filePath.lastIndexOf("/");
        fileName = filePath.substring(pos + 1);
        this.filePath = filePath;

        this.mcontext = context;
        ffmpeg = new FFmpeg(context);

        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                Log.d("system out", "Permission Granted....!!!!");
                // Any result other than "Success", in any letter case, ends the flow here with no
                // dialog and no FFmpeg work.
                if(stringFromJNI(filePath).equalsIgnoreCase("Success")){

                    showDialog();
                    loadFFMpegBinary(context);
                }


            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Log.d("system out", "Permission denied....!!!!");

            }

        };

        // check() requests both storage permissions; denial only logs, and the denied message
        // tells the user to turn them on in settings.
        TedPermission.with(context)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Each call builds a new dialog and replaces the field, so the callbacks always dismiss the
     * most recent one.
     */
    void showDialog(){
        dialog=new ProgressDialog(mcontext);
        dialog.setMessage("Saving the file...");
        // The user cannot close the dialog; it is dismissed when the conversion ends or fails.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void loadFFMpegBinary(final Context context) {
        try {
            // Both a load failure and the exception below dismiss the dialog and show the same
            // toast.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    dialog.dismiss();
                    Toast.makeText(context, "Device not sipported, Please try again" ,Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess() {
                    // For /sdcard/rec/clip.264 this takes clip1.mp4 as the video input and
                    // clip.wav as the audio input, copies the video stream without re-encoding,
                    // and writes clip.mp4 in the same folder.
                    String cmd[] = {"-i", filePath.replace(".264", "1.mp4"), "-i", filePath.replace(".264", ".wav"), "-vcodec", "copy", filePath.replace(".264", ".mp4")};
                    execFFmpegBinary(cmd);
                }
            });
        } catch (FFmpegNotSupportedException e) {
            dialog.dismiss();
            Toast.makeText(context, "Device not sipported, Please try again" ,Toast.LENGTH_SHORT).show();
        }
    }

    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Log.d("System out", "FAILED with output : " + s);
                    dialog.dismiss();
                }

                @Override
                public void onSuccess(String s) {
                    Log.d("System out", "SUCCESS with output : " + s);
                    // Files are removed only after a successful run; the dialog is dismissed either way.
                    deleteFiles();
                }

                @Override
                public void onProgress(String s) {
                    Log.d("System out", "Started command : ffmpeg " + command);
                    Log.d("System out", "progress : " + s);
                }

                @Override
                public void onStart() {
                    Log.d("System out", "Started command : ffmpeg " + command);
                }

                @Override
                public void onFinish() {
                    Log.d("System out", "Finished command : ffmpeg " + command);
                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the video input, the audio input and the original .264 file. For each it tries a
     * plain delete, then a delete through the canonical path, then Context.deleteFile by bare
     * name, which only reaches files in the app's private files directory. Each later attempt runs
     * only while the file still exists.
     */
    private void deleteFiles(){

        String videoPath = filePath.replace(".264", "1.mp4");
        String audioPath = filePath.replace(".264", ".wav");
        String fileRoot = filePath;

        File f = new File(videoPath);
        f.delete();
        if(f.exists()){
            // Deletes file from the canonical path
            try {
                f.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(f.exists()){
                mcontext.deleteFile(f.getName());
            }
        }

        File audioFile = new File(audioPath);
        audioFile.delete();
        if(audioFile.exists()){
            // Deletes audio file from the canonical path
            try {
                audioFile.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(audioFile.exists()){
                mcontext.deleteFile(audioFile.getName());
            }
        }

        File rootFile = new File(fileRoot);
        rootFile.delete();
        if(rootFile.exists()){
            // Deletes root file from the canonical path
            try {
                rootFile.getCanonicalFile().delete();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if(rootFile.exists()){
                mcontext.deleteFile(rootFile.getName());
            }
        }

        // Dismissed only after all three deletions, so the dialog stays up while files are
        // removed.
        dialog.dismiss();
    }

    /**
     * A native method that is implemented by the 'videoConverter' native library,
     * which is packaged with this application.
     */
    public native String stringFromJNI(String filePath);
}
