/*
 * Declares the native entry points of an encoder: publishing parameters, starting and stopping a
 * stream with server URL, credentials and audio/video settings, encoder selection, bitrate
 * queries, storage path and GPS updates.
 */
package encoder.vmukti.gui;

/**
 * Calls into native code, the VEncoder library that this class loads on first use.
 */
public class JniWrapper {
	static {
		// Runs at class initialisation; if the library cannot be loaded, an UnsatisfiedLinkError
		// is thrown and the class cannot be used.
		System.loadLibrary("VEncoder");
	}

	public native void setPublishPara(int encoder, int videoKeyInterval,
		int useHW, int videoFormat);

	public native void setOrigFps(int origFps);

	public native void startPublishing(String svrUrl, String rtmpUser,
			String rtmpPwd, String streamName, String langName, int audioRate, int channels,
			int videoWidth, int videoHeight,int videoBitrate,int videofps,int accuracy); 

	public native void stopPublishing();

	public native int isConnected();

	public native void encodeAudio();

	public native void useVencoder(int encoder, int bitrate, int fps);

	public native void useHwEncoder(int enable, int decoderColor, int encoderColor);

	public native int getCurAbrBitrate();

	public native void setStoragePath(String path);

	public native void updateGpsFix(double longitude, double latitude);

	public native void setPixelFormat(int format);
	

}
