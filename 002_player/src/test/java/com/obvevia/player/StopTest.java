package com.obvevia.player;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StopTest {
	@Test
	public void gameKeysPlayAndStop() throws Exception {
		Run158 r = new Run158();
		try {
			r.loopbackCurrent();
			r.key(Canvas.GAME_A);
			r.waitForWidget("5", "Playing...", 15000);
			r.key(Canvas.GAME_B);
			assertFalse(r.playing());
			assertNull(r.get("PlaybackController", "currentTask"));
			assertTrue(r.phone.commands().contains("Play"));
			// stop is safe when nothing plays
			r.phone.command("Play");
			r.phone.command("Stop");
			r.key(Canvas.GAME_B);
			assertFalse(r.playing());
			assertTrue(r.phone.commands().contains("Play"));
		} finally {
			r.close();
		}
	}
}
