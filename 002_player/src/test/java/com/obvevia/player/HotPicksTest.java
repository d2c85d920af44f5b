/*
 * Covers Hot picks: the list is fetched with the stored ID, Play streams a pick and Back stops it.
 * Add to favorites stores the pick and plays it from the main screen, and Cancel stops playback.
 * With the server closed, the list then comes up with no picks.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import org.junit.Test;

public class HotPicksTest {
	@Test
	public void listPlayBackAddToFavoritesAndCancel() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.command("Hot picks");
			r.phone.waitForText("Pick Loop Hits", 10000);
			assertTrue(r.phone.text().contains("Pick Loop Talk"));
			// The request carries the ID held in the settings store.
			assertTrue(r.api.requests.toString().contains("getPicks.php?id=1001"));
			r.phone.choose("Please choose", "Pick Loop Talk");
			r.phone.command("Play");
			r.phone.waitForText("Playing...", 15000);
			assertTrue(r.phone.text().contains("127.0.0.1:8158/"));
			r.phone.command("Back");
			r.phone.waitForText("Please choose", 5000);
			// Leaving the playing view with Back ends playback.
			assertFalse(r.playing());
			r.phone.command("Add to favorites");
			r.phone.waitFor(r.MainScreen(), 5000);
			assertEquals("Pick Loop Talk", r.widget("6"));
			r.waitForWidget("5", "Playing...", 15000);
			assertTrue(Run158.records("stations_db").contains("Pick Loop Talk\n127.0.0.1:8158/\nNews\n64"));
			r.phone.command("Hot picks");
			r.phone.waitForText("Pick Loop Hits", 10000);
			r.phone.command("Cancel");
			r.phone.waitFor(r.MainScreen(), 5000);
			assertFalse(r.playing());
			// Play being offered again shows that the main screen is back in its stopped state.
			assertTrue(r.phone.commands().contains("Play"));
			// the server is gone: no picks, not the last ones
			r.api.close();
			r.phone.command("Hot picks");
			r.phone.waitForText("Please choose", 10000);
			assertFalse(r.phone.text().contains("Pick Loop"));
		} finally {
			r.close();
		}
	}
}
