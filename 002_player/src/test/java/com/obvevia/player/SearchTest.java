/*
 * Exercises the search form: genre search with paging, the Play refusal while unregistered, and
 * Play and Add to favorites once registered. It also covers free-text search with any genre, and
 * Cancel and Back. The second test closes the API server first and checks that the form still
 * offers any genre and Search.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class SearchTest {
	@Test
	public void genresPagesRegisteredPlayAndAddBackAndCancel() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.command("Search for stations");
			r.phone.waitForText("[ ] Jazz", 10000);
			r.phone.choose("Genres:", "Pop");
			r.phone.command("Search");
			r.phone.waitForText("Page=1", 10000);
			assertTrue(r.phone.text().contains("Loop Pop Three"));
			// Loop Pop Four appears only on page 2, so the genre's results span more than one
			// page.
			assertFalse(r.phone.text().contains("Loop Pop Four"));
			assertFalse(r.phone.commands().contains("Previous"));
			r.phone.command("Next");
			r.phone.waitForText("Page=2", 10000);
			assertTrue(r.phone.text().contains("Loop Pop Four"));
			r.phone.command("Next");
			r.phone.waitForText("Page=3", 10000);
			assertFalse(r.phone.commands().contains("Next")); // an empty page ends the paging
			r.phone.command("Previous");
			r.phone.waitForText("Page=2", 10000);
			r.phone.command("Previous");
			r.phone.waitForText("Page=1", 10000);
			// unregistered: Play is refused
			r.phone.choose("Please choose", "Loop Pop Two");
			r.phone.command("Play");
			r.phone.waitFor(Alert.class, 5000);
			assertFalse(r.playing());
			r.phone.command("OK");
			r.phone.waitForText("Page=1", 5000);
			// Registration is written straight to the store, and the next Play sees it with no
			// restart.
			Run158.register();
			r.phone.command("Play");
			r.phone.waitForText("Playing...", 15000);
			// The playing view shows the bitrate the stream reports.
			assertTrue(r.phone.text(), r.phone.text().contains("bitrate :\n128"));
			r.phone.command("Back");
			r.phone.waitForText("Please choose", 5000);
			r.phone.command("Add to favorites");
			r.phone.waitFor(r.MainScreen(), 5000);
			assertEquals("Loop Pop Two", r.widget("6"));
			assertTrue(Run158.records("stations_db").contains("Loop Pop Two\n127.0.0.1:8158/\nPop\n128"));
			r.waitForWidget("5", "Playing...", 15000);
			// search text, any genre
			r.phone.command("Search for stations");
			r.phone.waitForText("Genres:", 10000);
			r.phone.choose("Genres:", "any");
			r.phone.type("Search", "rock one");
			r.phone.command("Search");
			r.phone.waitForText("Loop Rock One", 10000);
			assertFalse(r.phone.text().contains("Loop Pop"));
			// The search text is URL-encoded, a space as %20, and any sends an empty genre.
			assertTrue(r.api.requests.toString().contains("search=rock%20one&genre=&page=1"));
			r.phone.command("Cancel");
			r.phone.waitFor(r.MainScreen(), 5000);
			// Cancel from the results ends the playback that Add to favorites started.
			assertFalse(r.playing());
			r.phone.command("Search for stations");
			r.phone.waitForText("Genres:", 10000);
			r.phone.command("Back");
			r.phone.waitFor(r.MainScreen(), 5000);
		} finally {
			r.close();
		}
	}

	@Test
	public void withTheServerGoneTheFormOffersAnyGenre() throws Exception {
		Run158 r = new Run158();
		try {
			// Closed first so the genre list cannot be fetched.
			r.api.close();
			r.phone.command("Search for stations");
			r.phone.waitForText("Genres:", 10000);
			// any is offered even without the server's genre list.
			assertTrue(r.phone.text().contains("any"));
			assertTrue(r.phone.commands().contains("Search"));
		} finally {
			r.close();
		}
	}
}
