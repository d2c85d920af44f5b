/*
 * Presses exit on the main form, then checks that no screen is left and that MicroEmulator's
 * current MIDlet is no longer this one.
 */
package com.obvevia.player;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import stubs.Phone;

/** Job 14: Exit ends the MIDlet. */
public class ExitTest {
	@Test
	public void exitEnds() throws Exception {
		Phone p = Run141.toMain();
		p.command("exit");
		assertNull(p.screen());
		assertNotSame("the launcher is back", p.midlet(), org.microemu.MIDletBridge.getCurrentMIDlet());
	}
}
