/*
 * Declares what a media playback engine must offer: loading or queueing a source file with extra
 * string arguments, start, pause, resume, stop and looping, position, duration and rate, muting,
 * frame and thumbnail capture, event handling and release of its resources.
 */
package emo.commonkit.mediaplayer;

import java.awt.image.BufferedImage;

/**
 * Interface defining the contract for a media playback engine.
 */
public interface MediaEngine {
    boolean prepare(String filePath, String... args);

    boolean setSource(String filePath, String... args);

    boolean addSource(String filePath, String... args);

    void start();

    void setLooping(boolean looping);

    void pause();

    void resume();

    void stop();

    void setMuted(boolean muted);

    boolean isPlaying();

    long getDuration();

    void setPosition(long pos);

    long getPosition();

    boolean isReady();

    boolean isPaused();

    float getRate();

    void setRate(float rate);

    BufferedImage captureFrame();

    boolean isTrackEnabled(int index);

    void setOverlay(boolean overlay);

    boolean isFinished();

    BufferedImage loadThumbnail(String path, int[] dims);

    void handleEvent(Object event);

    void releaseResources();

    void setTitle(String title);
}
