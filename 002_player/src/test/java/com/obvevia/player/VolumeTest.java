/*
 * Checks that LEFT and RIGHT change the playing player's volume in steps of five, capped at 100,
 * and that with nothing playing the service's volume stays at 100.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class VolumeTest {
	@Test
	public void leftAndRightChangeThePlayingPlayersVolumeInStepsOfFive() throws Exception {
		Run158 r = new Run158();
		try {
			r.loopbackCurrent();
			r.key(Canvas.LEFT); // nothing plays: no change
			assertEquals(100, r.get("ObveViaService", "volume"));
			r.phone.command("Play");
			r.waitForWidget("5", "Playing...", 15000);
			r.key(Canvas.LEFT);
			r.key(Canvas.LEFT);
			// 100 minus two steps of five gives 90.
			assertEquals(90, level(r));
			r.key(Canvas.RIGHT);
			assertEquals(95, level(r));
			r.key(Canvas.RIGHT);
			r.key(Canvas.RIGHT); // not above 100
			// 95 plus two steps would be 105, but the level stops at 100.
			assertEquals(100, level(r));
		} finally {
			r.close();
		}
	}

	/**
	 * Reads the level from the current task's volume control.
	 */
	private static Object level(Run158 r) throws Exception {
		return r.call(r.get(r.get("PlaybackController", "currentTask"), "volumeControl"), "getLevel");
	}
}
