/*
 * Plays a favourite and checks that it is kept as the last station. Then opens its details,
 * removes the other favourite after the confirmation, and goes back to the main form.
 */
package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 4: a favourite plays and is kept as the last station; More shows it; Remove asks and deletes; Back. */
public class FavouritesTest {
	@Test
	public void playMoreRemoveBack() throws Exception {
		Phone p = Run141.toMain();
		Run141.favourites(Run141.STATION, "Jazz Loop\n127.0.0.1:8141/\nJazz\n64");
		p.command("favorites");
		p.select("Jazz Loop");
		p.waitForText("now playing", 20000);
		// The last station is read through two reflective getter calls on the running MIDlet's
		// settings.
		assertEquals("Jazz Loop", Run141.call(Run141.call(Run141.settings(p), "getLastStation"), "getName"));
		p.command("stop");
		p.command("favorites");
		Run141.highlight(p, "Jazz Loop");
		p.command("more");
		Run141.await(p, "Jazz");
		assertTrue(p.text().contains("127.0.0.1:8141/"));
		p.command("back");
		// Loop FM is the other of the two favourites stored above.
		Run141.highlight(p, "Loop FM");
		p.command("remove");
		Run141.await(p, "are you sure you want to remove");
		p.command("YES");
		Run141.await(p, "Jazz Loop");
		assertFalse(p.text().contains("Loop FM"));
		// One of the two stored records remains.
		assertEquals(1, Run141.records("stations_db"));
		p.command("back");
		Run141.await(p, "obveVia 1.41 trial");
	}
}
