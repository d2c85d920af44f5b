package com.obvevia.player;

import org.junit.Test;

import stubs.Phone;

/** Fault: after the picks, Back on a station added by link goes back to the add menu, not to the picks. */
public class LinkBackTest {
	@Test
	public void backToAddMenu() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		// The picks are visited first, so the link form's back target cannot be left on the picks
		// list.
		p.command("get picks");
		p.select("Pick One Loop");
		Run141.await(p, "new station details");
		p.command("back");
		p.command("back");
		p.command("add new station");
		p.select("add new station link");
		p.type("please enter url", "127.0.0.1:8141/");
		p.command("connect");
		Run141.await(p, "new station details");
		p.command("back");
		Run141.await(p, "search the server");
	}
}
