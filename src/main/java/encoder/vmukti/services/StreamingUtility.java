package encoder.vmukti.services;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belremex.R;
import com.alnoVo.activity.MainActivityStreaming;

import encoder.vmukti.gui.ErrorActivity;
import encoder.vmukti.gui.SettingsManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for the encoder service: local socket connections to the native side, foreground
 * checks, disk space, notifications, service start and stop, and frame conversion to NV21 and
 * YUV420P.
 */
public class StreamingUtility
{
	private static final String STREAM_NAME = "Not Set";

	/**
	 * Video socket name
	 */
	public static final String VIDEO_SOCK_NAME = "vmuktivideo";

	/**
	 * Audio socket name
	 */
	public static final String AUDIO_SOCK_NAME = "vmuktiaudio";

	/**
	 * Actions to be performed on notifications
	 */
	public static final String FROM_NOTIFICATION = "FROM_NOTIFICATION";
	public static final String ACTION_PLAY = "ACTION_PLAY";
	public static final String ACTION_PAUSE = "ACTION_PAUSE";
	public static final String ACTION_START_FOREGROUND_SERVICE = "ACTION_START_FOREGROUND_SERVICE";
	public static final String ACTION_STOP_FOREGROUND_SERVICE = "ACTION_STOP_FOREGROUND_SERVICE";

	/**
	 * Strings for h264 preset and rate control
	 */
	public static final String[] H264_PRESET =
	{ "ultrafast", "superfast", "veryfast", "faster", "fast", "medium", "slow", "slower", "veryslow", "placebo" };
	public static final String[] H264_RC =
	{ "ADAPTIVE", "FIXED" };

	private static final String TAG = "StreamingUtility";

	/**
	 * Method creates a local socket and return that connection object
	 * 
	 * @return Local Socket object, or null if the connection fails
	 */
	public static LocalSocket getVideoSockConn()
	{
		// The abstract namespace has no filesystem entry, so the native side must already be
		// listening on this name or connect throws and the method returns null.
		LocalSocketAddress localSocketAddress = new LocalSocketAddress(VIDEO_SOCK_NAME, LocalSocketAddress.Namespace.ABSTRACT);
		LocalSocket localSocket = new LocalSocket();
		try
		{
			localSocket.connect(localSocketAddress);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			// Callers get null instead of an exception and must check for it before use.
			localSocket = null;
		}
		return localSocket;
	}

	/**
	 * Method creates a local socket and return that connection object
	 * 
	 * @return Local Socket object, or null if the connection fails
	 */
	public static LocalSocket getAudioSockConn()
	{
		// Same contract as the video socket: returns null unless a listener is bound to the audio
		// name.
		LocalSocketAddress localSocketAddress = new LocalSocketAddress(AUDIO_SOCK_NAME, LocalSocketAddress.Namespace.ABSTRACT);
		LocalSocket localSocket = new LocalSocket();
		try
		{
			localSocket.connect(localSocketAddress);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			localSocket = null;
		}
		return localSocket;
	}

	/**
	 * Method returns complete pathname
	 * 
	 * @param ext
	 *            type of the extenstion
	 * @return complete pathname
	 */
	public static String getPathName(String prePath, String ext)
	{
		// Date and time come from two separate Date objects, so a call made just as midnight
		// passes can pair one day's date with the next day's time.
		String dt = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		String tm = new SimpleDateFormat("HH-mm-ss").format(new Date());
		// For example, prefix "/mnt/rec_" and ext ".mp4" give "/mnt/rec_05-03-2024--14-07-09.mp4".
		// Two calls within the same second give the same name.
		String URL = prePath.concat(dt).concat("--").concat(tm).concat(ext);
		Log.i(TAG, "New File Name is : ".concat(URL));
		return URL;
	}

	/**
	 * Method checks if the RTMP streaming app is in foreground
	 * 
	 * @param context
	 *            service context
	 * @param settingsManager
	 *            settings manager
	 * @return goahead to publisher service
	 */
	public static boolean isStreamerInForeground(Context context, SettingsManager settingsManager)
	{
		boolean goAhead = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = settingsManager.getRtmpApp();
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iter = procInfos.iterator();

		while (iter.hasNext())
		{
			ActivityManager.RunningAppProcessInfo appProcess = iter.next();
			// This is a substring match, so any process whose name contains the package name
			// counts, and the first one in list order decides the result.
			if (appProcess.processName.contains(packageName))
			{
				Log.i("Proccess", appProcess.processName + " : " + appProcess.pid);
				// The importance value is compared directly with IMPORTANCE_FOREGROUND (100).
				Log.i(TAG, "Process Importance : " + appProcess.importance);

				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					Log.i(TAG, "RTMP Streaming APP is in Foreground");
					goAhead = true;
					// The loop stops at the first matching process either way. A missing process
					// leaves the result false.
					break;
				}
				else
				{
					Log.i(TAG, "RTMP Streaming APP is in Background");
					goAhead = false;
					break;
				}
			}
		}
		return goAhead;
	}

	/**
	 * Method checks if aplication is running on foreground
	 * 
	 * @param context
	 *            service context
	 * @param appName
	 * @return goahead to publisher service
	 */
	public static boolean isRecorderInForeground(Context context, String appName)
	{
		boolean goAhead = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		Iterator<ActivityManager.RunningAppProcessInfo> iter = procInfos.iterator();
		while (iter.hasNext())
		{
			ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) iter.next();
			// Same check as isStreamerInForeground, except the name to match is passed in
			// directly.
			if (appProcess.processName.contains(appName))
			{
				Log.i("Proccess", appProcess.processName + " : " + appProcess.pid);
				Log.i(TAG, "Process Importance : " + appProcess.importance);
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					Log.i(TAG, "Recording APP is in Foreground");
					goAhead = true;
					break;
				}
				else
				{
					Log.i(TAG, "Recording APP is in Background");
					goAhead = false;
					break;
				}
			}
		}
		return goAhead;
	}

	/**
	 * Method gets availabel space on the external disk
	 * 
	 * @return available space in megabytes
	 */
	public static long getFreeSpaceExternal()
	{
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both factors are cast to long before multiplying, so large volumes do not overflow int.
		long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		// Integer division rounds down, so 1.9 MB of free space is reported as 1.
		long megAvailable = bytesAvailable / (1024 * 1024);
		return megAvailable;
	}

	/**
	 * Method returns free space in the internal memory
	 * 
	 * @return available space in megabytes
	 */
	public static long getFreeSpaceInternal()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
		long megAvailable = bytesAvailable / (1024 * 1024);
		return megAvailable;
	}

	/**
	 * Method shows an error dialog to the user if any of the exception occurs
	 */
	public static void showDialog(Context context)
	{
		// ErrorActivity.act being non-null means an error screen is already up, so a second one is
		// not started.
		if (ErrorActivity.act == null)
		{
			Log.i(TAG, "ErrorDialog Shown");
			Intent intent = new Intent(context, ErrorActivity.class);
			// NEW_TASK is required because the context may be a service rather than an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Method removes the error dialog to the user if any of the exception occurs
	 */
	public static void dissmissDialog()
	{
		// Finishing only happens when an instance is recorded, so calling this with no dialog
		// shown does nothing.
		if (ErrorActivity.act != null)
		{
			Log.i(TAG, "ErrorDialog Removed");
			ErrorActivity.act.finish();
		}
	}

	/**
	 * This method is used for displaying a Notification
	 */
	public static void showNotification(VmuktiService vmuktiService, int ONGOING_NOTIFICATION_ID, Class intentClass)
	{
		try
		{
			Intent notificationIntent = new Intent(vmuktiService, MainActivityStreaming.class);

			// CLEAR_TASK with NEW_TASK replaces any existing task, so tapping the notification
			// opens a fresh MainActivityStreaming.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			PendingIntent pendingIntent = PendingIntent.getActivity(vmuktiService, 0, notificationIntent, 0);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(vmuktiService);

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
			bigTextStyle.setBigContentTitle("CamApp is recording the video.");
			mBuilder.setStyle(bigTextStyle);

			mBuilder.setWhen(System.currentTimeMillis());

			mBuilder.setSmallIcon(R.drawable.camera_home);

			Bitmap bm = BitmapFactory.decodeResource(vmuktiService.getResources(), R.drawable.camera_home);
			mBuilder.setLargeIcon(bm);

			mBuilder.setFullScreenIntent(pendingIntent, true);

			Intent stopServiceIntent = new Intent(vmuktiService, VmuktiService.class);
			stopServiceIntent.setAction(ACTION_PAUSE);
			// The Stop button sends ACTION_PAUSE to VmuktiService rather than stopping it
			// directly, so the service's own handling of that action decides what stops.
			PendingIntent pstopServiceIntent = PendingIntent.getService(vmuktiService, 0, stopServiceIntent, 0);

			mBuilder.addAction(new NotificationCompat.Action(R.drawable.camera_home, "Stop", pstopServiceIntent));

			Notification notification = mBuilder.build();

			// This makes the service a foreground service that shows this notification. Any
			// failure here is only logged, so the service goes on without it.
			vmuktiService.startForeground(ONGOING_NOTIFICATION_ID, notification);
		}
		catch (Exception nae)
		{
			nae.printStackTrace();
		}
	}

	/**
	 * remove notification from status bar
	 */
	public static void removeNotification(VmuktiService vmuktiService)
	{
		NotificationManager notificationManager = (NotificationManager) vmuktiService.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only notification id 0 is cancelled, so this clears the startForeground notification
		// only when the caller used 0 as ONGOING_NOTIFICATION_ID.
		notificationManager.cancel(0);
	}

	/**
	 * Method is responsible for starting vmukti service
	 * 
	 * @param context
	 */
	public static void startVmuktiService(Context context)
	{
		Intent vmuktiServiceIntent = new Intent(context, VmuktiService.class);
		// The action tells VmuktiService to take the foreground-start path. The method below sends
		// no action.
		vmuktiServiceIntent.setAction(ACTION_START_FOREGROUND_SERVICE);
		context.startService(vmuktiServiceIntent);
	}

	/**
	 * Method is responsible for starting vmukti foreground service
	 * 
	 * @param context
	 */
	public static void startVmuktiForegroundService(Context context)
	{
		Intent vmuktiServiceIntent = new Intent(context, VmuktiService.class);
		context.startService(vmuktiServiceIntent);
	}

	/**
	 * Method is responsible for stoping vmukti service
	 * 
	 * @param context
	 */
	public static void stopVmuktiService(Context context, Boolean foreground)
	{
		try
		{
			Intent vmuktiServiceIntent = new Intent(context, VmuktiService.class);

			// The action is set on the intent, but stopService only uses it to identify the
			// service; it is never delivered to the service.
			if (foreground)
				vmuktiServiceIntent.setAction(ACTION_PAUSE);

			context.stopService(vmuktiServiceIntent);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Method draws the current date and time onto a preview frame and returns the frame in NV21 format
	 * 
	 * @param data
	 *            byte data of the preview frame
	 * @param camera
	 *            camera object
	 * @param width
	 *            width of the frame
	 * @param height
	 *            height of the frame
	 * @return frame with the timestamp as NV21 byte array
	 */
	public static byte[] onPreviewFrame(byte[] data, Camera camera, int width, int height)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// These options are never passed to decodeByteArray, so the frame is decoded at full size.
		options.inSampleSize = 2;

		// The frame is round-tripped through JPEG at quality 95, which is lossy, so the timestamp
		// frame is not pixel-identical to the camera data.
		YuvImage yuvimage = new YuvImage(data, camera.getParameters().getPreviewFormat(), width, height, null);

		Rect rect = new Rect();
		rect.set(0, 0, width, height);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		yuvimage.compressToJpeg(rect, 95, baos);

		byte[] rawImage = baos.toByteArray();

		Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);

		// A new ARGB_8888 bitmap of the requested size is made so the text can be drawn onto a
		// mutable copy.
		Bitmap myBitmap32 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Paint paint = new Paint();
		paint.setColor(Color.GRAY);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(20);

		Date mDate = new Date();

		Canvas now = new Canvas(myBitmap32);
		now.drawBitmap(bitmap, 0, 0, null);
		// Text is drawn at x 10 and y 20. The y value is the text baseline, which keeps 20px text
		// inside the top edge.
		now.drawText(mDate.toLocaleString(), 10, 20, paint);

		byte[] nv21 = getNV21(width, height, myBitmap32);
		return nv21;
	}

	/**
	 * Methods returns the preview frames into NV21 format frames
	 * 
	 * @param width
	 *            width of the frame
	 * @param height
	 *            height of the frame
	 * @param bitmap
	 *            bitmap image
	 * @return encoded byte array into NV21 format
	 */
	public static byte[] getNV21(int width, int height, Bitmap bitmap)
	{
		int[] argb = new int[width * height];
		bitmap.getPixels(argb, 0, width, 0, 0, width, height);
		// NV21 size is a full Y plane plus a quarter-size interleaved chroma plane. For example,
		// 320x240 gives 76800 + 38400 = 115200 bytes.
		byte[] yuv = new byte[width * height * 3 / 2];
		encodeYUV420SP(yuv, argb, width, height);

		// The bitmap passed in is recycled here, so callers must not use it after this call.
		bitmap.recycle();

		return yuv;
	}

	/**
	 * Method converts ARGB format into YUV 420 format
	 * 
	 * @param yuv420sp
	 * @param argb
	 * @param width
	 * @param height
	 */
	public static void encodeYUV420SP(byte[] yuv420sp, int[] argb, int width, int height)
	{
		final int frameSize = width * height;
		int yIndex = 0;
		int uvIndex = frameSize;
		int a, R, G, B, Y, U, V;
		int index = 0;
		for (int j = 0; j < height; j++)
		{
			for (int i = 0; i < width; i++)
			{
				a = (argb[index] & 0xff000000) >> 24;
				R = (argb[index] & 0xff0000) >> 16;
				G = (argb[index] & 0xff00) >> 8;
				B = (argb[index] & 0xff) >> 0;
				// These are fixed-point BT.601 limited-range coefficients scaled by 256; +128
				// rounds before the shift. For example, white (255,255,255) gives Y 235.
				Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
				U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
				V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;

				yuv420sp[yIndex++] = (byte) ((Y < 0) ? 0 : ((Y > 255) ? 255 : Y));
				// Chroma is taken once per 2x2 block, on even rows and even pixel counts. Because
				// index runs across the whole frame, this matches even columns only when the width
				// is even.
				if (j % 2 == 0 && index % 2 == 0)
				{
					// V is written before U, which is the NV21 ordering (VU interleaved).
					yuv420sp[uvIndex++] = (byte) ((V < 0) ? 0 : ((V > 255) ? 255 : V));
					yuv420sp[uvIndex++] = (byte) ((U < 0) ? 0 : ((U > 255) ? 255 : U));
				}
				index++;
			}
		}
	}

	/**
	 * Method converts the bitmap into mutable bitmaps
	 * 
	 * @param bitmap
	 *            immutable bitmap
	 * @return mutable bitmap
	 */
	public static Bitmap convertToMutable(Bitmap bitmap)
	{
		try
		{
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.tmp");
			RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
			final int width = bitmap.getWidth();
			final int height = bitmap.getHeight();
			final Bitmap.Config type = bitmap.getConfig();
			FileChannel channel = randomAccessFile.getChannel();
			// Pixel data goes through a memory-mapped file on external storage so the old bitmap
			// can be freed before the new one is allocated.
			MappedByteBuffer mby_buf = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * height);
			bitmap.copyPixelsToBuffer(mby_buf);
			// The source bitmap is recycled before the copy, so if an IOException is thrown after
			// this line the method returns a recycled bitmap.
			bitmap.recycle();
			System.gc();
			bitmap = Bitmap.createBitmap(width, height, type);
			mby_buf.position(0);
			bitmap.copyPixelsFromBuffer(mby_buf);
			channel.close();
			randomAccessFile.close();
			file.delete();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Method returns camera id
	 * 
	 * @param settingsManager
	 *            settings manager
	 * @return camera id
	 */
	public static int getCameraId(SettingsManager settingsManager)
	{
		int camId = 0;
		if (!settingsManager.isConfigured())
		{
			// With two or more cameras, the front-facing id (1) is the default. Otherwise the
			// back-facing id (0) is used. These constants are used as camera indices.
			if (Camera.getNumberOfCameras() >= 2)
			{
				camId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			}
			else
			{
				camId = Camera.CameraInfo.CAMERA_FACING_BACK;
			}

			// The chosen id is stored so later calls take the configured branch.
			settingsManager.setCameraId(camId);
		}
		else
			camId = settingsManager.getCameraId();

		return camId;
	}

	/**
	 * Method converts NV21 formats into YUV 420 format
	 * 
	 * @param inout
	 * @param out
	 */
	public static void convertNv42ToYuv420p(byte[] inout, byte[] out)
	{
		// The out array must be sized width*height*3/2, so size is the Y plane length. For
		// example, a 115200-byte out gives size 76800.
		final int size = out.length * 2 / 3;
		System.arraycopy(inout, 0, out, 0, size);
		int t = 0;
		for (int i = 0; i < size / 4; i++)
		{
			// Input chroma is VU interleaved. U goes to the first quarter plane after Y and V to
			// the second, producing planar YUV420P (I420).
			t = inout[size + 2 * i];
			out[size + i] = inout[size + 2 * i + 1];
			out[size + size / 4 + i] = (byte) t;
		}
	}

	/**
	 * Methods returns preview sizes
	 * 
	 * @return Size
	 */
	public static Camera.Size getSize(SettingsManager settingsManager, MyCamera cam)
	{
		Camera.Size size = null;
		boolean configuration = settingsManager.isConfigured();
		Camera.Parameters parameters = cam.getParameters();
		List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();
		int i = 0;
		// 8000 is the starting bound, so any real preview size below it is taken as the smallest
		// candidate.
		int minH = 8000;
		int minW = 8000;
		int minHInd = -1;
		int minWInd = -1;
		int _320x240Indx = -1;
		for (i = 0; i < sizeList.size(); i++)
		{

			Camera.Size size1 = sizeList.get(i);
			Log.i(TAG, size1.width + "x" + size1.height);

			if (320 == size1.width && 240 == size1.height)
				_320x240Indx = i;

			// Width uses <= and height uses <, so among sizes of equal height the first one found
			// is kept.
			if (size1.width <= minW && size1.height < minH)
			{
				minW = size1.width;
				minH = size1.height;
				minWInd = i;
				minHInd = i;
			}

		}
		if (configuration)
		{
			int v = settingsManager.getRecordRes();
			// The stored index is used without a range check, so a list that has changed since it
			// was stored can throw here.
			size = sizeList.get(v);
		}
		else if (-1 != _320x240Indx)
		{
			size = sizeList.get(_320x240Indx);
			settingsManager.setRecordRes(_320x240Indx);
		}
		else if (-1 != minHInd && -1 != minWInd)
		{
			size = sizeList.get(minHInd);
			settingsManager.setRecordRes(minHInd);
		}
		else
		{
			// Reached only when no size beat the 8000 bounds. An empty list throws here.
			size = sizeList.get(0);
		}

		if (null != size)
		{
			Log.e(TAG, "Preview resolution will be : " + size.width + "x" + size.height);
			Log.e(TAG, "onCreateOptionsMenu............1");
		}
		return size;
	}
}
