/*
 * Stand-in for the phone's audio device: the VolumeControl of a StandInPlayer (level 0..100, mute).
 * On the class path ahead of the MicroEmulator jar; never packed into a MIDlet suite.
 */
package javax.microedition.media;

import javax.microedition.media.control.VolumeControl;

final class StandInVolumeControl implements VolumeControl {

	private int level = 100;

	private boolean muted;

	/**
	 * No VOLUME_CHANGED event reaches the listeners, unlike MMAPI.
	 */
	public synchronized int setLevel(int newLevel) {
		level = Math.max(0, Math.min(100, newLevel));
		return level;
	}

	public synchronized int getLevel() {
		return level;
	}

	public synchronized void setMute(boolean mute) {
		muted = mute;
	}

	public synchronized boolean isMuted() {
		return muted;
	}
}
