package com.obvevia.player;

import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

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
		// 9.5 s rather than 10, to leave room for timing.
		assertTrue("the ad comes first", System.currentTimeMillis() - pressed >= 9500);
		assertTrue(p.text().contains("Loop FM"));
		assertTrue(p.commands().contains("stop"));
	}

	/** Play pressed again during the ad: the second station player stops the first, so one stream plays. */
	@Test
	public void playAgainDuringAd() throws Exception {
		Phone p = Run141.toMain();
		Run141.favourites(Run141.STATION);
		p.command("play");
		// Play is pressed again 1.5 s in, while the ad sound is still playing.
		Thread.sleep(1500);
		p.command("play");
		Run141.until("a player", () -> Run141.get(p.midlet(), "curPlayer") != null);
		Object first = Run141.get(p.midlet(), "curPlayer");
		Run141.until("a second player", () -> Run141.get(p.midlet(), "curPlayer") != first);
		for (String each : new String[] { "p1", "p2" }) {
			Player player = (Player) Run141.get(first, each);
			// Each player of the first station player is either never made or closed.
			assertTrue(each + " of the first plays on", player == null || player.getState() == Player.CLOSED);
		}
		p.waitForText("now playing", 20000);
	}

	/** An install that started expired has no ads manager; once registered in that session, Play plays the station. */
	@Test
	public void registeredAfterExpiredStart() throws Exception {
		Phone p = Run141.toMain();
		Run141.favourites(Run141.STATION);
		// A runs count of 20 makes the next start report the install as expired.
		Run141.call(Run141.settings(p), "setRunsCount", 20);
		p = p.restart();
		Run141.await(p, "obveVia 1.41 expired");
		p.command("about");
		// registered in this session: a registration that succeeds leaves the main form to be built again (RegThread)
		Run141.registered(p);
		// Clearing mainForm makes back build the main form again, as a successful registration
		// leaves it.
		Run141.set(p.midlet(), "mainForm", null);
		p.command("back");
		p.command("play");
		p.waitForText("now playing", 20000);
	}
}
