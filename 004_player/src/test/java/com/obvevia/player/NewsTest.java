package com.obvevia.player;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import stubs.Phone;

/** Job 12: the last news, kept from the start's check, is shown again; Remove clears it. */
public class NewsTest {
	@Test
	public void showThenRemove() throws Exception {
		Phone p = Run141.toMain();
		p.command("last news");
		Run141.await(p, "Welcome to the obveVia stand-in service.");
		p.command("remove");
		Run141.await(p, "obveVia 1.41 trial");
		p.command("last news");
		// With the news removed, only the heading remains.
		Run141.await(p, "obveVia.com news :");
		assertFalse(p.text().contains("Welcome"));
	}
}
