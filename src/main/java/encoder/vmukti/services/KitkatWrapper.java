/*
 * Reaches files on external storage through the MediaStore Files provider instead of direct file
 * access, and picks the storage path used elsewhere. getFileUri turns a filesystem path into a
 * content URI, inserting a MediaStore row when none exists, and the public helpers open, write or
 * delete through that URI. finalizeStoragePath combines check4SdCard and isSdcardSelected, then
 * writes a probe file to set the shared static fields VmuktiConfig.STORAGE_PATH and
 * VmuktiConfig.GET_JAVA_FD.
 */
package encoder.vmukti.services;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

public class KitkatWrapper {
	private static final String TAG = "MediaFile";

	/**
	 * Finds the row whose DATA equals the path exactly and returns its id-based URI; if none
	 * matches it inserts one, so asking for a new path creates a MediaStore entry. A null cursor
	 * returns the base Files collection URI itself, while a missing resolver or any exception
	 * returns null.
	 */
	private static Uri getFileUri(Context context, String f) {
		Uri uri = null;
		try {
			ContentResolver resolver = context.getContentResolver();
			if (resolver == null) {
				Log.e(TAG, "getFileUri : Failed to get content resolver");
				return null;
			}
			final String columns[] = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA };
			final String where = MediaStore.Files.FileColumns.DATA +" = ? ";
			final String[] whereArgs = new String[] { f };


			Uri videos = MediaStore.Files.getContentUri("external");
			Cursor cur = resolver.query(videos, columns, where, whereArgs, MediaStore.Files.FileColumns._ID);

			if(cur != null){
				try {
					if (cur.getCount() > 0) {
						// Found it!
						cur.moveToFirst();

						// Make sure we have a match
						final String fullname = cur.getString(cur.getColumnIndex(MediaStore.Files.FileColumns.DATA));
						if(!fullname.equals(f)){
							Log.e(TAG, "getFileUri : not == fullname");

							uri = null;
						}else{

							final long fileId = cur.getLong(cur.getColumnIndex(MediaStore.Files.FileColumns._ID));
							uri = MediaStore.Files.getContentUri("external", fileId);
						}
					} else {
						// Not found yet, so insert it
						final ContentValues values = new ContentValues();
						values.put(MediaStore.Files.FileColumns.DATA, f);

						uri = resolver.insert(MediaStore.Files.getContentUri("external"), values);
					}
				} catch(Throwable e){
					e.printStackTrace();
					Log.e(TAG, "getFileUri : Exception thrown1");
					uri = null;
				}
				cur.close();
			} else {
				uri = videos;
			}
		} catch(Throwable e){
			e.printStackTrace();
			Log.e(TAG, "getFileUri : Exception thrown2");
		}
		return uri;
	}

	public static OutputStream getOutputStreamViaContentProvider(Context ctx, String f) { 
		Uri uri = getFileUri(ctx, f); 
		if (uri == null) { 
			Log.e(TAG, "getOutputStreamViaContentProvider : URI is null"); 
			return null; 
		} 
		try { 
			ContentResolver resolver = ctx.getContentResolver(); 
			OutputStream fout; 
			fout = resolver.openOutputStream(uri); 
			return fout; 
		} catch(Throwable e){
			Log.e(TAG, "getOutputStreamViaContentProvider : exception"); 
			return null; 
		} 

	}

	/**
	 * Detaches the raw descriptor, so the caller owns the returned int and must close it; -1 means
	 * the URI lookup or the open failed.
	 */
	public static int getFlvFd(Context ctx, String f) { 
		Uri uri = getFileUri(ctx, f);
		if (uri == null) {
			Log.e(TAG, "getFlvFd : URI is null"); 
			return -1; 
		}
		try { 
			ContentResolver resolver = ctx.getContentResolver(); 
			ParcelFileDescriptor pfd; 

			pfd = resolver.openFileDescriptor(uri, "w"); 
			int fd = pfd.detachFd(); 
			return fd; 
		} catch(Throwable e){
			e.printStackTrace();
			Log.e(TAG, "getFlvFd : exception"); 
			return -1; 
		} 
	}

	public static boolean deleteViaContentProvider(Context ctx, String f) { 
		Uri uri = getFileUri(ctx, f); 
		// The base collection URI, which getFileUri returns when its query cursor is null, is
		// refused so the delete never targets the whole collection.
		if (uri == null || uri.equals(MediaStore.Files.getContentUri("external"))) {
			return false; 
		}		
		try { 
			ContentResolver resolver = ctx.getContentResolver(); 
			ContentValues values = new ContentValues(); 
			// Sets media_type to 1 on the row before deleting it; the result is true only when the
			// delete removes at least one row.
			values.put("media_type", 1); 
			resolver.update(uri, values, null,null); 
			if(resolver.delete(uri, null, null) > 0) return true; 
		} catch(Throwable e){
			e.printStackTrace();
		}
		
		return false; 
	}
	
	/**
	 * Inserts an image row for ghisler_temp.jpg inside the given directory and reports whether the
	 * insert returned a URI; any exception gives false.
	 */
	public static boolean mkDirViaContentProvider(Context ctx,String stMkdir) { 
		Uri uri = null; 
		try { 
			ContentResolver resolver = ctx.getContentResolver(); 
			ContentValues values = new ContentValues();
			String fileName = strcatslash(stMkdir)+"ghisler_temp.jpg";
			values.put(MediaStore.Images.Media.DATA, fileName);
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch(Throwable e){
			e.printStackTrace();
			return false; 
		} 
		return (uri!=null); 
	}

	/**
	 * "a/b" becomes "a/b/", while "" and "a/" come back unchanged; a null argument throws.
	 */
	public static String strcatslash(String stMkdir) { 
		if(stMkdir.length()>0&&!stMkdir.endsWith("/")) stMkdir += "/";
		return stMkdir;
	}

	/**
	 * The URI returned by the insert is discarded and exceptions reach the caller.
	 */
	public static void mkFile(Context ctx,String mPath) {

		ContentValues cv = new ContentValues();
		cv.put(MediaStore.Files.FileColumns.DATA, mPath);//path is filepath
		cv.put(MediaStore.Files.FileColumns.TITLE, "foo.txt");
		cv.put(MediaStore.Files.FileColumns.MIME_TYPE, "text/plain");
		cv.put(MediaStore.Files.FileColumns.DISPLAY_NAME, "foo.txt");
		Uri base = MediaStore.Files.getContentUri("external");
		ctx.getContentResolver().insert(base,cv);
	}

	/**
	 * Starts from /mnt/sdcard2/ with GET_JAVA_FD 0. A mounted SD card that is not the selected
	 * default falls back to /sdcard/ and returns false. Otherwise, including when no card is
	 * found, a test file is written through the provider. Success keeps /mnt/sdcard2/ and sets
	 * GET_JAVA_FD to 1, failure falls back to /sdcard/ with 0, and the result is true either way.
	 */
	public static boolean finalizeStoragePath(Context c) {
		VmuktiConfig.STORAGE_PATH = "/mnt/sdcard2/"; 
		VmuktiConfig.GET_JAVA_FD = 0; 

		boolean isSdPresent = check4SdCard();
		boolean isSdSelected = isSdcardSelected(c);

		Log.e(TAG, "SD found : "+isSdPresent+
				", SD Selected : "+isSdSelected);
		
		if(isSdPresent && !isSdSelected) {
			VmuktiConfig.STORAGE_PATH = "/sdcard/"; VmuktiConfig.GET_JAVA_FD = 0; 
			return false;
		} else {  
			Log.e(TAG, Build.VERSION.SDK_INT+" >= Kitkat Path : "+VmuktiConfig.STORAGE_PATH); 
			String file = VmuktiConfig.STORAGE_PATH + "fdregfsx.txt"; 
			OutputStream fos = getOutputStreamViaContentProvider(c, file); 
			if(fos == null) { 
				VmuktiConfig.STORAGE_PATH = "/sdcard/"; VmuktiConfig.GET_JAVA_FD = 0; 
			} else { 
				try { 
					fos.write("This is Test".getBytes()); 
					fos.close(); 
					VmuktiConfig.GET_JAVA_FD = 1; 
				} catch(IOException e) { 
					e.printStackTrace(); 
					VmuktiConfig.STORAGE_PATH = "/sdcard/"; VmuktiConfig.GET_JAVA_FD = 0; 
				}
			}
			return true;
		}
	}

	/**
	 * Searches only what one read of /proc/mounts returns, at most 10240 bytes, for
	 * /storage/sdcard1; an unreadable file, an empty read or an I/O error gives false.
	 */
	public static boolean check4SdCard() {
		File mountFile = new File("/proc/mounts");
		boolean sdcardFound = false;
		FileInputStream fis = null;
		if((mountFile != null) && !mountFile.canRead() ){
			Log.e(TAG, "Can't Read : "+mountFile);
			return false;
		} else {
			try {
				fis = new FileInputStream(mountFile);
				byte temp [] = new byte[10 * 1024];
				int len = fis.read(temp);
				if(len <= 0) {
					Log.e(TAG, "Failed to read : "+len);
					if(fis != null) fis.close();
					fis = null;
					return false;
				} else {
					byte bytes [] = new byte[len];
					for(int i = 0; i < len; i++) bytes[i] = temp[i];
					String data = new String(bytes);
					sdcardFound = data.contains("/storage/sdcard1");
				}
				if(fis != null) fis.close();
				fis = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sdcardFound;
	}

	/**
	 * Reads persist.sys.sd.defaultpath through reflection on android.os.SystemProperties and
	 * compares it case-insensitively with /storage/sdcard1; any failure leaves the result false.
	 */
	public static boolean isSdcardSelected(Context ctx) {
		boolean retVal = false;
		try {
			ClassLoader cLoader = ctx.getClassLoader();
			Class sclass = cLoader.loadClass("android.os.SystemProperties");

			Class[] typeArgs = new Class[1]; typeArgs[0] = String.class;
			Method method = sclass.getMethod("get", typeArgs);

			Object[] valueArgs = new Object[1];
			valueArgs[0] = new String("persist.sys.sd.defaultpath");
			String path = (String) method.invoke(sclass, valueArgs);

			Log.e(TAG, "Default Storage Path : "+path);

			retVal = (path != null && path.equalsIgnoreCase("/storage/sdcard1"));
		} catch(Exception e){}

		return retVal;
	}
	
	
	public static void showMemoryCardSettings(Context c) {
		Intent i = new Intent("android.settings.MEMORY_CARD_SETTINGS");
		// NEW_TASK is needed when the context is not an Activity, such as a service.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}

}
