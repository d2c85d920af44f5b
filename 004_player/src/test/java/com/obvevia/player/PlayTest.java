package com.obvevia.player;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 2: Play plays the ad sound (10 s), then the first favourite, the loopback station. */
public class PlayTest {
	@Test
	public void adSoundThenFirstFavourite() throws Exception {
		Phone p = Run141.toMain();
		Run141.favourites(Run141.STATION);
		long pressed = System.currentTimeMillis();
		p.command("play");
		p.waitForText("now playing", 20000);
		assertTrue("the ad comes first", System.currentTimeMillis() - pressed >= 9500);
		assertTrue(p.text().contains("Loop FM"));
		assertTrue(p.commands().contains("stop"));
	}
}
