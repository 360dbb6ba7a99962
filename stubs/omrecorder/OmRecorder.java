/*
 * Records a transport's 16-bit PCM into a WAV file on a background thread, writing a zero-size
 * header first and rewriting it with the real sizes after stopRecording joins that thread.
 */
package omrecorder;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small stand-in for the omrecorder library: records a transport's audio into a WAV file on a
 * background thread.
 */
public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new Wav(transport, file);
    }

    /**
     * Writes a header with zero sizes first and rewrites it with the real sizes at stop.
     */
    private static final class Wav implements Recorder {
        private static final int HEADER_SIZE = 44;

        private final PullTransport mTransport;
        private final File mFile;
        private Thread mThread;
        private volatile IOException mError;

        Wav(PullTransport transport, File file) {
            mTransport = transport;
            mFile = file;
        }

        @Override
        public void startRecording() {
            mThread = new Thread(() -> {
                try (OutputStream out = new BufferedOutputStream(new FileOutputStream(mFile))) {
                    out.write(header(0));
                    mTransport.start(out);
                } catch (IOException e) {
                    mError = e;
                }
            }, "omrecorder");
            mThread.start();
        }

        @Override
        public void pauseRecording() {
            // In this stub, pausing ends the recording for good, unlike omrecorder, where a paused
            // recording can be resumed.
            mTransport.stop();
        }

        @Override
        public void stopRecording() throws IOException {
            mTransport.stop();
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (mError != null) {
                throw mError;
            }
            try (RandomAccessFile wav = new RandomAccessFile(mFile, "rw")) {
                wav.write(header(wav.length() - HEADER_SIZE));
            }
        }

        private byte[] header(long dataSize) {
            AudioRecordConfig config = mTransport.source().config();
            // CHANNEL_IN_MONO has one bit set and CHANNEL_IN_STEREO two.
            short channels = (short) Integer.bitCount(config.channelMask());
            short blockAlign = (short) (channels * 2);
            return ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN)
                    .put(new byte[]{'R', 'I', 'F', 'F'})
                    .putInt((int) (dataSize + HEADER_SIZE - 8))
                    .put(new byte[]{'W', 'A', 'V', 'E', 'f', 'm', 't', ' '})
                    .putInt(16)
                    .putShort((short) 1)
                    .putShort(channels)
                    .putInt(config.sampleRate())
                    .putInt(config.sampleRate() * blockAlign)
                    .putShort(blockAlign)
                    .putShort((short) 16)
                    .put(new byte[]{'d', 'a', 't', 'a'})
                    .putInt((int) dataSize)
                    .array();
        }
    }
}
