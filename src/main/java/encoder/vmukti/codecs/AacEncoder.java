/*
 * Wraps a MediaCodec AAC-LC mono encoder that turns raw PCM chunks into length-prefixed ADTS
 * frames on an OutputStream. initCodec must run before encode or releaseCodec, and it returns the
 * first input buffer's capacity, which bounds the chunk size passed to encode. Each encode call
 * queues one chunk, waiting for a free input buffer, then drains every ready output buffer. For
 * each output buffer it writes a 4-byte little-endian length, the 7-byte ADTS header and the AAC
 * payload. A single header array is rewritten for every frame.
 */
package encoder.vmukti.codecs;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AacEncoder {

    private static final String TAG = "Vmukti_AacEncoder";
    private static final String AUDIO_CODEC = MediaFormat.MIMETYPE_AUDIO_AAC;

    private int mSamplingF = -1;
    private int mBitRate = -1;
    private MediaCodec mMediaCodec = null;
    private MediaFormat mMediaFormat = null;
    private ByteBuffer[] mInputBuffers = null;
    private ByteBuffer[] mOutputBuffers = null;
    private BufferInfo mBufferInfo = null;
    /**
     * Reused for every frame and overwritten by fillAdtsHeader just before each write.
     */
    private byte[] mAacHeader = null;

    /**
     * The sampling rate is in Hz and goes into both the format and the ADTS frequency index. The
     * bitrate is passed to KEY_BIT_RATE unchanged, so it is already in bits per second.
     */
    public AacEncoder(int sampligF, int bitrate) {

        mSamplingF = sampligF;
        mBitRate = bitrate;
        mAacHeader = new byte[7];
    }

    public int initCodec() {

        mBufferInfo = new BufferInfo();

        // The channel count of 1 must match chanCfg in fillAdtsHeader.
        mMediaFormat = MediaFormat.createAudioFormat(AUDIO_CODEC, mSamplingF,
                1);
        mMediaFormat.setString(MediaFormat.KEY_MIME, AUDIO_CODEC);
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        mMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);

        try {
            mMediaCodec = MediaCodec.createEncoderByType(AUDIO_CODEC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaCodec.configure(mMediaFormat, null, null,
                MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();

        mInputBuffers = mMediaCodec.getInputBuffers();
        mOutputBuffers = mMediaCodec.getOutputBuffers();

        // A chunk larger than this capacity makes put throw BufferOverflowException. The catch in
        // encode then only logs it.
        return mInputBuffers[0].capacity();
    }

    public synchronized void encode(byte[] input, OutputStream mOutputStream) {

        try {
            // A timeout of -1 blocks until the codec frees an input buffer.
            int index = mMediaCodec.dequeueInputBuffer(-1);
            if (index >= 0) {
                ByteBuffer inputBuffer = mInputBuffers[index];
                ((Buffer) inputBuffer).clear();
                inputBuffer.put(input);
                // Every chunk is queued with presentation time 0 and no flags.
                mMediaCodec
                        .queueInputBuffer(index, 0, input.length, 0, 0);
            }

            // Every output buffer that is ready is drained per call with no wait.
            BufferInfo mBufferInfo = new BufferInfo();
            int outIndex;
            // Buffer-changed and format-changed results loop again. Only INFO_TRY_AGAIN_LATER ends
            // the drain.
            do {
                outIndex = mMediaCodec
                        .dequeueOutputBuffer(mBufferInfo, 0);

                if (outIndex >= 0) {

                    ByteBuffer outBuffer = mOutputBuffers[outIndex];
                    ((Buffer) outBuffer).position(mBufferInfo.offset);
                    ((Buffer) outBuffer).limit(mBufferInfo.offset + mBufferInfo.size);
                    byte[] outData = new byte[mBufferInfo.size];
                    outBuffer.get(outData);
                    // The prefix counts the ADTS header plus the payload. For example, a 200-byte
                    // AAC frame gets a prefix of 207.
                    writeLen(mOutputStream, mBufferInfo.size + 7);
                    fillAdtsHeader(mAacHeader, mBufferInfo.size);
                    mOutputStream.write(mAacHeader);
                    mOutputStream.write(outData);
                    // The buffer goes back to the codec only after its bytes are copied into
                    // outData.
                    mMediaCodec.releaseOutputBuffer(outIndex, false);
                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    // With the array-based buffer API the codec can replace its output buffers, so
                    // indexes must be looked up in the fresh array.
                    mOutputBuffers = mMediaCodec.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    mMediaFormat = mMediaCodec.getOutputFormat();
                }
            } while (outIndex != MediaCodec.INFO_TRY_AGAIN_LATER);
        } catch (Throwable t) {
            Log.e(TAG, "--------------- Exception ----------------");
            t.printStackTrace();
        }
    }

    /**
     * Requires a prior initCodec; the encoder cannot be reused afterwards.
     */
    public void releaseCodec(){

        mMediaCodec.stop();
        mMediaCodec.release();
    }

    /**
     * A rate's position in this table is its ADTS sampling frequency index, for example 44100 → 4
     * and 16000 → 8.
     */
    private static final int[] ADTS_SAMPLING_RATES = {96000, 88200, 64000, 48000, 44100, 32000,
            24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private static int adtsFreqIndex(int samplingF) {
        for (int i = 0; i < ADTS_SAMPLING_RATES.length; i++) {
            if (ADTS_SAMPLING_RATES[i] == samplingF) {
                return i;
            }
        }
        // Any rate not listed falls back to index 11, which the table maps to 8000 Hz. For
        // example, 22000 would be signalled as 8000.
        return 11;
    }

    // 7-byte ADTS header: AAC LC, sampling frequency index of the configured rate, one channel
    private void fillAdtsHeader(byte[] adtsHeader, int aacRawDataSize) {

        // 2 is the AAC LC object type. The header stores it minus one.
        final int profile = 2;
        final int freqIdx = adtsFreqIndex(mSamplingF);
        final int chanCfg = 1;

        // Frame length covers the header plus the payload. The bytes below keep its low 11 bits
        // plus bits 11–12.
        int fullSize = 7 + aacRawDataSize;
        fullSize = fullSize & 0xFFFF;
        adtsHeader[0] = (byte) 0xFF;
        // 0xFFF1 is the 12-bit ADTS sync word followed by MPEG-4 id, layer 0 and protection
        // absent, so no CRC follows the 7 bytes.
        adtsHeader[1] = (byte) 0xF1;
        // For 44100 Hz: (1 << 6) + (4 << 2) + (1 >> 2) = 64 + 16 + 0 = 0x50.
        adtsHeader[2] = (byte) (((profile - 1) << 6) + (freqIdx << 2) + (chanCfg >> 2));
        adtsHeader[3] = (byte) (((chanCfg & 3) << 6) | ((((fullSize & 0x1800) >> 11) & 0xFF) << 6));
        // The byte cast keeps bits 3–10 of the length. For 207 this is 207 >> 3 = 25 (0x19).
        adtsHeader[4] = (byte) (fullSize >> 3);
        // The low 3 length bits go to the top of this byte: 207 & 7 = 7, shifted gives 0xE0. The
        // remaining header bits stay zero.
        adtsHeader[5] = (byte) ((fullSize & 7) << 5);
        adtsHeader[6] = (byte) 0x00;
    }

    // Writes the size as a 4-byte little-endian prefix
    private void writeLen(OutputStream mPsOutputStream, int size) {

        // Example: 207 is written as CF 00 00 00.
        byte[] data = new byte[4];
        data[0] = (byte) ((size >> 0) & 0xFF);
        data[1] = (byte) ((size >> 8) & 0xFF);
        data[2] = (byte) ((size >> 16) & 0xFF);
        data[3] = (byte) ((size >> 24) & 0xFF);
        try {
            mPsOutputStream.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
