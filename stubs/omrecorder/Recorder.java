package omrecorder;

import java.io.IOException;

/**
 * Small stand-in for the omrecorder library: a recording that can be started, paused (stops
 * pulling audio) and stopped (finishes the file).
 */
public interface Recorder {

    void startRecording();

    void pauseRecording();

    void stopRecording() throws IOException;
}
