/*
 * Wraps a MediaCodec H.264 encoder picked by name from the device codec list, fed with planar
 * YUV420 frames. Each output buffer is written to a stream as a 4-byte little-endian length, a
 * caller-supplied header and then the encoded bytes. The constructor takes the bitrate in kbps.
 * initCodec sets a one-second keyframe interval and must precede encode and releaseCodec. Each
 * encode call queues one frame but fetches at most one output buffer without waiting, so output
 * can trail input.
 */
package encoder.vmukti.codecs;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class H264Encoder {

    private static final String TAG = "Vmukti_H264Encoder";
    /**
     * This name is excluded from the hardware search, so the Google software encoder is never
     * selected by getHwCodecName.
     */
    private static final String SW_CODEC = "OMX.google.h264.encoder";

    private MediaCodec mMediaCodec = null;
    private MediaFormat mMediaFormat = null;
    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;
    private BufferInfo mBufferInfo = null;
    private int mWidth = -1;
    private int mHeight = -1;
    private int mBitrate = -1;
    private int mFps = -1;

    public H264Encoder(int width, int height, int bitrate, int fps) {

        mWidth = width;
        mHeight = height;
        // Converts kbps to bits per second; for example, 2000 becomes 2,000,000.
        mBitrate = bitrate * 1000;
        mFps = fps;
    }

    /**
     * Returns true below API 16, or when the scan finds no hardware encoder name.
     */
    public static boolean isSwCoded() {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        String hwCodec = getHwCodecName();
        return hwCodec == null ? true : false;
    }

    /**
     * Matches on codec names only. A name must contain "encoder" or "ENCODER" and must differ from
     * SW_CODEC. A name containing "H264" or "h264" always overwrites the choice, so the last such
     * match wins. An "AVC" or "avc" name is taken only while nothing is chosen. For example,
     * [OMX.x.encoder.avc, OMX.google.h264.encoder] returns the first name. The method returns null
     * when nothing matches.
     */
    private static String getHwCodecName() {

        String hwCodecName = null;
        MediaCodecInfo info = null;
        for (int index = 0; index < MediaCodecList.getCodecCount(); index++) {

            info = MediaCodecList.getCodecInfoAt(index);
            Log.e(TAG, ">>>> Codec : " + info.getName());
            if ((info.getName().contains("ENCODER") || info.getName().contains("encoder"))
                    && !info.getName().equalsIgnoreCase(SW_CODEC)) {

                if (info.getName().contains("H264") || info.getName().contains("h264"))
                    hwCodecName = info.getName();

                if (hwCodecName == null && (info.getName().contains("AVC") || info.getName().contains("avc")))
                    hwCodecName = info.getName();
            }
        }
        Log.e(TAG, "HW Encoder : " + hwCodecName);
        return hwCodecName;
    }

    public void initCodec() {

        mBufferInfo = new BufferInfo();

        mMediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        // Each input frame must be planar YUV420, which is width × height × 3 / 2 bytes; 640×480
        // gives 460800 bytes.
        mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
        // Requests one keyframe per second of video.
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

        try {
            mMediaCodec = MediaCodec.createByCodecName(getHwCodecName());
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();

        mInputBuffers = mMediaCodec.getInputBuffers();
        mOutputBuffers = mMediaCodec.getOutputBuffers();
    }

    public synchronized void encode(byte[] input, OutputStream mOutputStream, byte[] header) {

        try {
            // A timeout of -1 waits until an input buffer is free.
            int index = mMediaCodec.dequeueInputBuffer(-1);
            if (index >= 0) {

                ByteBuffer inputBuffer = mInputBuffers[index];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(input);
                mMediaCodec.queueInputBuffer(index, 0, input.length, 0, 0);
            }

            BufferInfo mBufferInfo = new BufferInfo();
            // A timeout of 0 makes this a single non-blocking poll. If nothing is ready, the
            // encoded data stays in the codec until a later call.
            int outIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 0);

            if (outIndex >= 0) {

                ByteBuffer outBuffer = mOutputBuffers[outIndex];
                ((Buffer) outBuffer).position(mBufferInfo.offset);
                ((Buffer) outBuffer).limit(mBufferInfo.offset + mBufferInfo.size);
                byte[] outData = new byte[mBufferInfo.size];
                outBuffer.get(outData);
                // The prefix counts only the encoded bytes, not the caller's header written after
                // it. AacEncoder's prefix, by contrast, includes its own 7-byte header.
                writeLen(mOutputStream, mBufferInfo.size);
                mOutputStream.write(header);
                mOutputStream.write(outData);
                mMediaCodec.releaseOutputBuffer(outIndex, false);
            } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // A buffer-changed or format-changed result uses up this call's single poll, so no
                // frame is written this time.
                mOutputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mMediaFormat = mMediaCodec.getOutputFormat();
            }
        } catch (Throwable t) {
            Log.e(TAG, "--------------- Exception ----------------");
            t.printStackTrace();
        }
    }

    /**
     * flush discards frames still queued in the codec before it is stopped and released.
     */
    public void releaseCodec() {

        mMediaCodec.flush();
        mMediaCodec.stop();
        mMediaCodec.release();
    }

    // Writes the size as a 4-byte little-endian prefix
    private void writeLen(OutputStream outputStream, int size) {

        // Example: 300 is written as 2C 01 00 00.
        byte[] data = new byte[4];
        data[0] = (byte) ((size >> 0) & 0xFF);
        data[1] = (byte) ((size >> 8) & 0xFF);
        data[2] = (byte) ((size >> 16) & 0xFF);
        data[3] = (byte) ((size >> 24) & 0xFF);
        try {
            outputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
