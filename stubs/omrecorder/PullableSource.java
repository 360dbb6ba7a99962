package omrecorder;

import android.media.AudioRecord;

/**
 * Small stand-in for the omrecorder library: where audio is pulled from, an
 * {@link AudioRecord} built from a config.
 */
public interface PullableSource {

    AudioRecordConfig config();

    /** Size in bytes of the AudioRecord's buffer, and of each pull. */
    int bufferSizeInBytes();

    /** Builds the AudioRecord and starts it; the caller stops and releases it. */
    AudioRecord open();

    class Default implements PullableSource {
        private final AudioRecordConfig mConfig;
        private final int mBufferSizeInBytes;

        public Default(AudioRecordConfig config) {
            mConfig = config;
            mBufferSizeInBytes = AudioRecord.getMinBufferSize(
                    config.sampleRate(), config.channelMask(), config.audioEncoding());
        }

        @Override
        public AudioRecordConfig config() {
            return mConfig;
        }

        @Override
        public int bufferSizeInBytes() {
            return mBufferSizeInBytes;
        }

        @Override
        public AudioRecord open() {
            AudioRecord audioRecord = new AudioRecord(mConfig.audioSource(), mConfig.sampleRate(),
                    mConfig.channelMask(), mConfig.audioEncoding(), mBufferSizeInBytes);
            audioRecord.startRecording();
            return audioRecord;
        }
    }
}
