package com.obvevia.player;

/**
 * Made once at start (ObveVia.startApp); the code calls none of its members.
 */
final class Scheduler {
    /**
     * The constructor sets up nothing.
     */
    Scheduler() {
    }
}
