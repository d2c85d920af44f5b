/*
 * Walks the registration dialogs. An ID the service refuses is cleared from the settings, an
 * e-mail address without an @ is refused on the phone, and the new-ID request the service refuses
 * is logged with its address and country.
 */
package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 9: an ID is refused (request 2) and cleared; a new ID request needs a valid e-mail and is refused too (request 1). */
public class RegisterTest {
	@Test
	public void idRefusedThenRequestRefused() throws Exception {
		Phone p = Run141.toMain();
		p.command("register");
		Run141.await(p, "Do you have already obveVia ID?");
		p.command("yes");
		p.type("Enter obveVia ID", "ID-141");
		p.command("send");
		Run141.await(p, "Your obveVia ID is invalid or expired. Do you want to request it?");
		// A refused ID must leave the stored ID empty rather than keep "ID-141".
		assertEquals("", Run141.call(Run141.settings(p), "getUserCodeID"));
		p.command("YES");
		Run141.await(p, "please select your country:");
		p.choose("please select your country", "Norway");
		// An address with no @ is refused before anything is sent.
		p.type("email address", "someone-at-mail");
		p.command("submit");
		Run141.await(p, "please enter valid email address");
		p.command("OK");
		p.type("email address", "someone@mail.example");
		p.command("submit");
		Run141.await(p, "someone@mail.example");
		p.command("yes");
		Run141.await(p, "Your obveVia ID is expired or invalid. Go to REGISTER again and request a new ID");
		assertEquals("", Run141.call(Run141.settings(p), "getUserCodeID"));
		// The service's call log must hold request 1, carrying the address and the country code
		// for Norway.
		assertTrue(Run141.service.calls().contains("1:someone@mail.example|NOR"));
	}
}
