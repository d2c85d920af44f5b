/*
 * Checks that Exit during playback ends the MIDlet, stops playback and leaves the main screen's
 * running flag false.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitStopsPlaybackAndEndsTheMidlet() throws Exception {
		Run158 r = new Run158();
		try {
			r.loopbackCurrent();
			r.phone.command("Play");
			r.waitForWidget("5", "Playing...", 15000);
			r.phone.command("Exit");
			// The MIDlet counts as ended once the bridge no longer reports it as the current one.
			Run158.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != r.phone.midlet(), 5000);
			assertFalse(r.playing());
			assertFalse((Boolean) r.get(r.get("MainScreen", "instance"), "running"));
		} finally {
			r.close();
		}
	}
}
