package com.obvevia.player;

import org.junit.Test;

import stubs.Phone;

/** Fault: a link whose station does not answer gives an error and goes back to the link form. */
public class BadLinkTest {
	@Test
	public void unreachableStation() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		p.command("add new station");
		p.select("add new station link");
		p.type("please enter url", "127.0.0.1:1/");
		p.command("connect");
		Run141.await(p, "error updating station");
		p.command("OK");
		Run141.await(p, "new station wizard");
	}
}
