/*
 * Checks the first start: sixteen settings records including the listed defaults, and four
 * stations stored, one of them current and shown in the station widget. It also checks the full
 * command list and that no licence check is made while unregistered.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void firstStartWritesDefaultsAndShowsMainScreenAndNews() throws Exception {
		Run158 r = new Run158();
		try {
			List<String> settings = Run158.records("RADIO_RDS_STORE");
			assertEquals(16, settings.size());
			for (String s : new String[] { "B:300000", "C:1024", "P:250000", "T:500", "R:500", "L:English", "V:1",
					"K:-1", "W:n", "Z:y", "Q:1001" }) {
				assertTrue(s + " in " + settings, settings.contains(s));
			}
			assertEquals(4, Run158.records("stations_db").size());
			String current = settings.stream().filter(s -> s.startsWith("A:")).findFirst().get();
			assertNotEquals("a current station is stored", "A:", current);
			// The A: record holds the station's lines after the prefix; its first line, the name,
			// is what widget 6 shows.
			assertEquals(current.substring(2, current.indexOf('\n')), r.widget("6"));
			assertEquals("[Play, Hot picks, Get more context, Favorites, Search for stations, Register Full Version, "
					+ "Test phone, Add new station, Last news, About, Setup, Exit]", r.phone.commands().toString());
			// unregistered: no licence check
			assertFalse(r.api.requests.toString().contains("CheckLicense"));
		} finally {
			r.close();
		}
	}
}
