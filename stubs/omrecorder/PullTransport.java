package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Small stand-in for the omrecorder library: pulls 16-bit PCM from a source into a stream and
 * tells a listener, on the main thread, each chunk's peak.
 */
public interface PullTransport {

    PullableSource source();

    /** Pulls on the calling thread until {@link #stop()}, then stops and releases the AudioRecord. */
    void start(OutputStream out) throws IOException;

    /** Ends the pulling for good; a transport records once. */
    void stop();

    interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk chunk);
    }

    final class AudioChunk {
        private final int mMaxAmplitude;

        AudioChunk(int maxAmplitude) {
            mMaxAmplitude = maxAmplitude;
        }

        /** The largest absolute sample value in the chunk, 0 to 32768. */
        public int maxAmplitude() {
            return mMaxAmplitude;
        }
    }

    class Default implements PullTransport {
        private final PullableSource mSource;
        private final OnAudioChunkPulledListener mListener;
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        private volatile boolean mStopped;

        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            mSource = source;
            mListener = listener;
        }

        @Override
        public PullableSource source() {
            return mSource;
        }

        @Override
        public void start(OutputStream out) throws IOException {
            AudioRecord audioRecord = mSource.open();
            short[] samples = new short[mSource.bufferSizeInBytes() / 2];
            ByteBuffer bytes = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            try {
                while (!mStopped) {
                    int count = audioRecord.read(samples, 0, samples.length);
                    if (count <= 0) {
                        continue;
                    }
                    bytes.clear();
                    int peak = 0;
                    for (int i = 0; i < count; i++) {
                        bytes.putShort(samples[i]);
                        peak = Math.max(peak, Math.abs(samples[i]));
                    }
                    out.write(bytes.array(), 0, count * 2);
                    AudioChunk chunk = new AudioChunk(peak);
                    mMainHandler.post(() -> mListener.onAudioChunkPulled(chunk));
                }
            } finally {
                audioRecord.stop();
                audioRecord.release();
            }
        }

        @Override
        public void stop() {
            mStopped = true;
        }
    }
}
