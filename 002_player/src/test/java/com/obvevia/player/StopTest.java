/*
 * Checks that game key A plays and B stops, leaving the player state off, no task and Play
 * offered, and that stop does no harm when nothing plays. It also checks that stopping the single
 * player leaves no error status and closes the station's stream.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.InputStream;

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

	@Test
	public void singlePlayerStopsWithNoErrorStatus() throws Exception {
		Run158 r = new Run158();
		try {
			r.loopbackCurrent();
			r.phone.command("Setup");
			r.phone.waitForText("System settings", 5000);
			r.phone.type("Buffer size", "20000");
			r.phone.type("full-in size", "10000");
			r.phone.choose("Player type", "Single Player?");
			r.phone.command("Save");
			r.phone.waitFor(r.MainScreen(), 5000);
			r.phone.command("Play");
			r.waitForWidget("5", "Playing...", 15000);
			Object player = r.get("PlaybackController", "currentTask");
			assertEquals("StreamPlayer", player.getClass().getSimpleName());
			// Taken before Stop, because stopping sets currentTask to null.
			InputStream stream = (InputStream) r.get(player, "inputStream");
			r.phone.command("Stop");
			// Gives the player thread time to post any status after Stop.
			Thread.sleep(1000);
			assertFalse(r.widget("5"), r.widget("5").contains("error"));
			// the station's connection is closed
			try {
				// A read on the stream taken before Stop must now fail.
				stream.read();
				fail("the connection is still open");
			} catch (IOException closed) {
				// as it should be
			}
		} finally {
			r.close();
		}
	}
}
