/*
 * Plays a favourite station until "now playing" shows, then presses stop. It checks that play
 * replaces stop among the commands and that the MIDlet's doRun flag reads false.
 */
package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 3: Stop ends the playing station and offers Play again. */
public class StopTest {
	@Test
	public void stopEndsPlaying() throws Exception {
		Phone p = Run141.toMain();
		Run141.favourites(Run141.STATION);
		p.command("play");
		p.waitForText("now playing", 20000);
		p.command("stop");
		assertTrue(p.commands().contains("play"));
		assertFalse(p.commands().contains("stop"));
		// The flag is reached by reflection through the MIDlet's doRun field and its getFlag
		// method.
		assertEquals(Boolean.FALSE, Run141.call(Run141.get(p.midlet(), "doRun"), "getFlag"));
	}
}
