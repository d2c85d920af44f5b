package com.obvevia.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.Phone;

/** Job 11: the settings form shows the player's values, saves the edits to the store and goes back. */
public class SettingsTest {
	@Test
	public void editSaveBack() throws Exception {
		Phone p = Run141.toMain();
		p.command("settings");
		// The form opens with the player's current buffer size, 10000.
		Run141.await(p, "buffer size\n10000");
		p.type("buffer size", "20000");
		p.type("min play size", "6000");
		p.type("timeout 2", "1500");
		p.command("save");
		Run141.await(p, "obveVia 1.41 trial");
		Object stored = Run141.make(p, "Settings");
		Run141.call(stored, "open");
		assertEquals(20000, Run141.call(stored, "getBufferSize"));
		assertEquals(6000, Run141.call(stored, "getPlayChunck"));
		// getTimeout2 returns a long, so the expected value must be 1500L; an int 1500 would not
		// equal it.
		assertEquals(1500L, Run141.call(stored, "getTimeout2"));
	}
}
