/*
 * Implements MediaEngine as an engine that does nothing: every command is ignored and every query
 * answers with a fixed neutral value, so code holding one can call any engine method without
 * effect.
 */
package emo.commonkit.mediaplayer;

import java.awt.image.BufferedImage;

/**
 * No-op implementation of MediaEngine.
 */
public class NullMediaEngine implements MediaEngine {
    @Override
    public boolean prepare(String filePath, String... args) { return false; }
    @Override
    public boolean setSource(String filePath, String... args) { return false; }
    @Override
    public boolean addSource(String filePath, String... args) { return false; }
    @Override
    public void start() {}
    @Override
    public void setLooping(boolean looping) {}
    @Override
    public void pause() {}
    @Override
    public void resume() {}
    @Override
    public void stop() {}
    @Override
    public void setMuted(boolean muted) {}
    @Override
    public boolean isPlaying() { return false; }
    @Override
    public long getDuration() { return 0; }
    @Override
    public void setPosition(long pos) {}
    @Override
    public long getPosition() { return 0; }
    /**
     * Every state query answers false, so a caller polling isReady, isPlaying, isPaused or
     * isFinished sees an engine that never changes state.
     */
    @Override
    public boolean isReady() { return false; }
    @Override
    public boolean isPaused() { return false; }
    /**
     * The rate is 0 rather than 1, so a caller that divides or scales time by the rate must handle
     * zero.
     */
    @Override
    public float getRate() { return 0f; }
    @Override
    public void setRate(float rate) {}
    /**
     * Frame capture and thumbnail loading both return null, which callers must check before
     * drawing.
     */
    @Override
    public BufferedImage captureFrame() { return null; }
    @Override
    public boolean isTrackEnabled(int index) { return false; }
    @Override
    public void setOverlay(boolean overlay) {}
    @Override
    public boolean isFinished() { return false; }
    @Override
    public BufferedImage loadThumbnail(String path, int[] dims) { return null; }
    @Override
    public void handleEvent(Object event) {}
    @Override
    public void releaseResources() {}
    @Override
    public void setTitle(String title) {}
}
