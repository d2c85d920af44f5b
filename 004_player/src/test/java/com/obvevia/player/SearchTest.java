/*
 * Drives the player through a station search on the emulated phone, reading the server's genres,
 * the filtered station list and one station's details. It checks each screen's text, commands and
 * entry counts. The helper first polls the current screen until the expected station heads the
 * list.
 */
package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;

import stubs.Phone;

/** Job 6: search the server: genres (request 9), name filter, sort, the full list (11) and its pages (10) with Next/Back, a station. */
public class SearchTest {
	@Test
	public void genreNameSortPagesStation() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		p.command("add new station");
		p.select("search the server");
		Run141.await(p, "please choose a genre");
		// The genre screen lists "any" first, followed by the genres with unticked boxes.
		assertTrue(p.text().contains("any\n[ ] Rock\n[ ] Jazz"));
		p.select("any");
		p.type("enter station name", "o");
		p.command("OK");
		p.select("best rating");
		assertEquals("Soft Rock", first(p, "Soft Rock"));
		// With the best-rating sort, the first page holds 10 stations.
		assertEquals(10, p.waitFor(List.class, 1000).size());
		p.command("next");
		assertEquals("Retro Pop", first(p, "Retro Pop"));
		// Because Retro Pop heads the second page and it offers no next command, the 20 matches
		// fill exactly two pages.
		assertFalse("20 stations have 2 pages", p.commands().contains("next"));
		p.command("BACK");
		// BACK returns to the first page. Waiting for Soft Rock to lead again makes the next
		// select act on that page.
		first(p, "Soft Rock");
		p.select("Garage Rock");
		Run141.await(p, "new station details");
		assertTrue(p.text().contains("Garage Rock\ngenre\nRock\nurl\n127.0.0.1:8141/\nstatus\nUnknown"));
		assertTrue(p.commands().contains("play"));
		// These four backs leave the details and step back to the genre screen, where Jazz is
		// chosen.
		p.command("back");
		p.command("BACK");
		p.command("back");
		p.command("back");
		p.select("Jazz");
		// An empty name filter keeps every Jazz station, and worst rating puts Smooth Jazz first
		// of 6.
		p.type("enter station name", "");
		p.command("OK");
		p.select("worst rating");
		assertEquals("Smooth Jazz", first(p, "Smooth Jazz"));
		assertEquals(6, p.waitFor(List.class, 1000).size());
	}

	/** The first entry of the station list, once it shows the one expected; each check reads the screen once. */
	static String first(Phone p, String name) throws Exception {
		// The one-element array lets the lambda pass out the entry it last read, since it can only
		// capture effectively final locals.
		String[] first = new String[1];
		Run141.until(name + " first in " + p.text(), () -> {
			Displayable screen = p.screen();
			// A screen that is not a List, or an empty list, gives null, which never equals name.
			first[0] = screen instanceof List && ((List) screen).size() > 0 ? ((List) screen).getString(0) : null;
			return name.equals(first[0]);
		});
		return first[0];
	}
}
