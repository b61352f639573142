package org.belremex.aac;

/**
 * The app's JNI wrapper around its native AAC encoder, used by VMqttClient to send talkback audio as AAC.
 */
public class NativeAacEncoder {

    static {
        // Runs once when the class loads. Without libaacencoder.so, the first use of the class
        // throws UnsatisfiedLinkError.
        System.loadLibrary("aacencoder");
    }

    /**
     * Opens the encoder at the given bit rate.
     *
     * @return the PCM samples the encoder takes per frame, or a negative value when it can't be opened
     */
    public native int init(int bitrateKbps);

    /**
     * Encodes samples PCM samples from pcm into out, starting at offset.
     *
     * @return the bytes written, or a negative value on failure
     */
    public native int encode(short[] pcm, int samples, byte[] out, int offset);

    /** Closes the encoder. */
    public native void release();
}
