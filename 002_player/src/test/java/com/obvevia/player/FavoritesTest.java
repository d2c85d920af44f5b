/*
 * Walks through the Favorites form: the details of a stored station, Back to the list, and Play of
 * the loopback station, which becomes current and plays. It then deletes that station and checks
 * that another station is current afterwards.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import org.junit.Test;

public class FavoritesTest {
	@Test
	public void detailsPlayDeleteAndBack() throws Exception {
		Run158 r = new Run158();
		try {
			// Two records go on top of the four default stations, so six are stored and five
			// remain after one delete.
			Run158.add("stations_db", Run158.LOOP, "Loopback Two\n127.0.0.1:8158\nPop\n128");
			r.phone.command("Favorites");
			r.phone.waitForText("Loopback FM", 5000);
			r.phone.choose("Stations:", "Texas Country");
			r.phone.command("Details");
			r.phone.waitForText("203.0.113.10:11712", 5000);
			r.phone.command("Back");
			r.phone.waitForText("Favorites", 5000);
			r.phone.choose("Stations:", "Loopback FM");
			r.phone.command("Play");
			r.phone.waitFor(r.MainScreen(), 5000);
			assertEquals("Loopback FM", r.widget("6"));
			r.waitForWidget("5", "Playing...", 15000);
			r.phone.command("Favorites");
			r.phone.waitForText("Loopback FM", 5000);
			r.phone.choose("Stations:", "Loopback FM");
			r.phone.command("Delete");
			// Checked at once without waiting, because Delete rebuilds the list inside the command
			// handler.
			assertFalse(r.phone.text().contains("Loopback FM"));
			assertEquals(5, Run158.records("stations_db").size());
			r.phone.command("Back");
			r.phone.waitFor(r.MainScreen(), 5000);
			// the deleted station was the current one: another one is now
			assertNotEquals("Loopback FM", r.widget("6"));
		} finally {
			r.close();
		}
	}
}
