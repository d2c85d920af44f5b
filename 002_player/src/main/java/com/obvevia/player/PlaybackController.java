package com.obvevia.player;

/**
 * The one playback controller (static only): play() runs a StreamPlayer or a StreamPlayer2 on its
 * own thread, as the Setup choice "Single Player?" (Settings.singlePlayer) says, and both players
 * work on the one state.
 */
public final class PlaybackController {
    public static PlayerState state;
    public static PlayerControl currentTask;
    public static String currentUrl = "";
    public static StatusListener listener;
    private static Thread worker;

    /**
     * Synchronized like stop's block, so a play and a stop do not interleave. The earlier player
     * is stopped with its own URL, before currentUrl is overwritten.
     */
    public static synchronized void play(String url, StatusListener statusListener) {
        if (currentTask != null) {
            currentTask.stop(currentUrl);
        }
        listener = statusListener;
        currentUrl = url;
        if (Settings.singlePlayer) {
            currentTask = new StreamPlayer(url);
        } else {
            currentTask = new StreamPlayer2(url);
        }
        // A request left by an earlier stop() would otherwise end the new stream reader at once.
        state.setStopRequested(false);
        state.setPlaying(true);
        worker = new Thread(currentTask, "playback");
        worker.start();
    }

    /**
     * Stops at once and tells the listener; safe when nothing plays. A call from the thread of a
     * player that was already replaced does nothing, so it cannot stop the next playback.
     */
    public static void stop() {
        Thread caller = Thread.currentThread();
        // a player's thread is "playback" (MicroEmulator names it "MIDletThread-playback")
        if (caller.getName().endsWith("playback") && caller != worker) {
            return;
        }
        // Only the swap is done under the lock. The old player is stopped after it is released, so
        // play() is not held up while it closes.
        PlayerControl task;
        synchronized (PlaybackController.class) {
            task = currentTask;
            currentTask = null;
            state.setStopRequested(true);
            state.setPlaying(false);
        }
        if (task != null) {
            task.stop(currentUrl);
        }
        if (listener != null) {
            listener.setEnabled(false);
        }
    }

    public static void setVolume(int level) {
        // Read once into a local, so a stop() that clears currentTask between the check and the
        // call cannot cause a NullPointerException.
        PlayerControl task = currentTask;
        if (task != null) {
            task.setVolume(level);
        }
    }
}
