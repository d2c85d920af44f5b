package com.obvevia.player;

/**
 * State of the one playback: playing from play() until stop(), a stop request that ends the stream
 * reader, and status texts, which go on to the playback's listener.
 */
public final class PlayerState {
    private boolean playing;
    private boolean stopRequested;

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    /**
     * Same as isPlaying.
     */
    public boolean isRunning() {
        return isPlaying();
    }

    /**
     * Same as isPlaying.
     */
    public boolean isActive() {
        return isPlaying();
    }

    public synchronized void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public synchronized boolean isStopRequested() {
        return stopRequested;
    }

    /**
     * The message goes to the listener of the latest play(). With no listener set, it is dropped.
     */
    public void setStatus(String message) {
        StatusListener listener = PlaybackController.listener;
        if (listener != null) {
            listener.setMessage(message);
        }
    }

    /**
     * Same as setStatus.
     */
    public void setMessage(String message) {
        setStatus(message);
    }
}
