package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 10: a language from the list is loaded and kept; the rebuilt screens speak it, with no restart. */
public class LanguageTest {
	@Test
	public void germanScreens() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		p.command("language");
		p.select("German");
		Run141.await(p, "obveVia 1.41");
		// Only the commands change language. The title text stays the same, so the await alone
		// proves nothing about language.
		assertTrue(p.commands().toString(), p.commands().containsAll(java.util.Arrays.asList("Abspielen", "Sprache", "Favoriten", "Beenden", "Info")));
		assertEquals("German", Run141.call(Run141.settings(p), "getLanguage"));
		p.command("Sprache");
		p.select("Bulgarian");
		Run141.await(p, "obveVia 1.41");
		// A second change, to another script, must rebuild the commands again.
		assertTrue(p.commands().toString(), p.commands().contains("Пусни"));
	}

	/** About, feedback and the search's name filter, opened before a change of language, open again after it. */
	@Test
	public void screensOpenAgainAfterChange() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		// Two rounds: screens built before a language change must open again after it.
		for (int round = 0; round < 2; round++) {
			p.command("about");
			Run141.await(p, "obveVia v 1.41");
			p.command("back");
			p.command("feedback");
			Run141.await(p, "Your rating for");
			p.command("back");
			p.command("add new station");
			p.select("search the server");
			p.select("any");
			Run141.await(p, "enter station name");
			p.command("back");
			p.command("back");
			p.command("back");
			p.command("language");
			p.select("English");
			Run141.await(p, "obveVia 1.41");
		}
	}
}
