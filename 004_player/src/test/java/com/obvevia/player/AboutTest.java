package com.obvevia.player;

import org.junit.Test;

import stubs.Phone;

/** Job 13: About shows the version and the registration state; Back. */
public class AboutTest {
	@Test
	public void versionAndState() throws Exception {
		Phone p = Run141.toMain();
		p.command("about");
		// A fresh install has no ID, so About reports trial mode.
		Run141.await(p, "obveVia v 1.41 trial mode");
		p.command("back");
		Run141.await(p, "obveVia 1.41 trial");
	}
}
