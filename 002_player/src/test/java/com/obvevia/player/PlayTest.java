/*
 * Checks that Play on the current station streams with the two-player chain and swaps Play for
 * Stop. It also checks that a chunk read from StreamBuffer keeps its bytes after the buffer is
 * written again.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class PlayTest {
	@Test
	public void playsTheCurrentStation() throws Exception {
		Run158 r = new Run158();
		try {
			r.loopbackCurrent();
			r.waitForWidget("6", "Loopback FM", 5000);
			r.phone.command("Play");
			r.waitForWidget("5", "Playing...", 15000);
			assertTrue(r.playing());
			assertTrue(r.phone.commands().contains("Stop"));
			assertFalse(r.phone.commands().contains("Play"));
			// the default Setup (not "Single Player?") plays with the two-player chain
			assertEquals("StreamPlayer2", r.get("PlaybackController", "currentTask").getClass().getSimpleName());
		} finally {
			r.close();
		}
	}

	@Test
	public void aChunkKeepsItsBytesWhileTheBufferFillsAgain() {
		Settings.bufferSize = 4;
		Settings.fillInSize = 2;
		StreamBuffer buffer = new StreamBuffer();
		buffer.write(new byte[] { 1, 2 }, 2);
		ByteArrayInputStream chunk = buffer.read();
		buffer.write(new byte[] { 3, 4 }, 2);
		// The chunk still yields 1 and then 2 after the second write of 3 and 4, so a chunk from
		// read is not overwritten by later writes.
		assertEquals(1, chunk.read());
		assertEquals(2, chunk.read());
	}
}
