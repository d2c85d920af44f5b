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
		assertTrue(p.commands().toString(), p.commands().containsAll(java.util.Arrays.asList("Abspielen", "Sprache", "Favoriten", "Beenden", "Info")));
		assertEquals("German", Run141.call(Run141.settings(p), "getLanguage"));
		p.command("Sprache");
		p.select("Bulgarian");
		Run141.await(p, "obveVia 1.41");
		assertTrue(p.commands().toString(), p.commands().contains("Пусни"));
	}
}
