package com.obvevia.player;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 7: the service's picks (request 8) in a list; a pick opens its station form; Back returns. */
public class PicksTest {
	@Test
	public void picksListThenStation() throws Exception {
		Phone p = Run141.toMain();
		p.command("get picks");
		// The first pick is shown unchecked as "[ ]" in the choice list text.
		Run141.await(p, "Pick One Loop\n[ ] Pick Two Loop");
		p.select("Pick Two Loop");
		Run141.await(p, "new station details");
		assertTrue(p.text().contains("Pick Two Loop\ngenre\nJazz"));
		p.command("back");
		Run141.await(p, "Pick One Loop");
		p.command("back");
		Run141.await(p, "obveVia 1.41 trial");
	}
}
