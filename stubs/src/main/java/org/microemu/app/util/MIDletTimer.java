/*
 * Stand-in for MicroEmulator's org.microemu.app.util.MIDletTimer, placed before the MicroEmulator jar on
 * the class path. MicroEmulator loads each MIDlet class with java.util.Timer rewritten to this class (and
 * java.util.TimerTask to MIDletTimerTask). MicroEmulator 2.0.4's own timer thread reads its task list in
 * one synchronized block and then waits, with no timeout, in a second one, so a task scheduled between
 * the two never runs: obveVia 1.41 schedules its banner task as soon as it makes the timer, and in some
 * starts the banner never changed. This one hands the scheduling to java.util.Timer, on a daemon thread
 * as MicroEmulator's timer thread is, and keeps MicroEmulator's one call into it: when a MIDlet ends,
 * contextDestroyed cancels that MIDlet's timers.
 */
package org.microemu.app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;

public class MIDletTimer extends java.util.Timer {

	/** the timers of each running MIDlet, by its context */
	private static final Map<MIDletContext, Vector<MIDletTimer>> timers = new HashMap<MIDletContext, Vector<MIDletTimer>>();

	public MIDletTimer() {
		super(true);
		MIDletContext context = MIDletBridge.getMIDletContext();
		synchronized (timers) {
			Vector<MIDletTimer> own = timers.get(context);
			if (own == null) {
				own = new Vector<MIDletTimer>();
				timers.put(context, own);
			}
			own.addElement(this);
		}
	}

	public static void contextDestroyed(MIDletContext context) {
		Vector<MIDletTimer> own;
		synchronized (timers) {
			own = timers.remove(context);
		}
		if (own != null) {
			for (MIDletTimer timer : own) {
				timer.cancel();
			}
		}
	}
}
