package omrecorder;

/**
 * Small stand-in for the omrecorder library: the settings an {@link android.media.AudioRecord} is
 * built with.
 */
public interface AudioRecordConfig {

    /** A MediaRecorder.AudioSource value. */
    int audioSource();

    /** An AudioFormat.ENCODING_* value; the recorder writes 16-bit samples. */
    int audioEncoding();

    /** An AudioFormat.CHANNEL_IN_* mask. */
    int channelMask();

    int sampleRate();

    class Default implements AudioRecordConfig {
        private final int mAudioSource;
        private final int mAudioEncoding;
        private final int mChannelMask;
        private final int mSampleRate;

        public Default(int audioSource, int audioEncoding, int channelMask, int sampleRate) {
            mAudioSource = audioSource;
            mAudioEncoding = audioEncoding;
            mChannelMask = channelMask;
            mSampleRate = sampleRate;
        }

        @Override
        public int audioSource() {
            return mAudioSource;
        }

        @Override
        public int audioEncoding() {
            return mAudioEncoding;
        }

        @Override
        public int channelMask() {
            return mChannelMask;
        }

        @Override
        public int sampleRate() {
            return mSampleRate;
        }
    }
}
