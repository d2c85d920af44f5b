/*
 * Registers with details the API stub refuses and checks that the refusal code is shown and that
 * the request carries the email, product and number. It also checks that nothing lands in the
 * registration store and that Register Full Version is still offered.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import org.junit.Test;

public class RegisterTest {
	@Test
	public void theRefusalIsShown() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.command("Register Full Version");
			r.phone.waitForText("Registration number", 5000);
			r.phone.type("E-mail", "me@example.org");
			r.phone.type("Registration number", "12345");
			r.phone.command("Register");
			r.phone.waitForText("Non valid registration, code  : -1", 10000);
			assertTrue(r.api.requests.toString().contains(
					"/API1.8/RequestRegistration.php?emailAddress=me@example.org&productId=987987&regNumber=12345&deviceId="));
			// An empty store shows that a refused registration saves nothing.
			assertTrue(Run158.records("RB_REG_STORE158").isEmpty());
			r.phone.command("Back");
			r.phone.waitFor(r.MainScreen(), 5000);
			assertTrue(r.phone.commands().contains("Register Full Version"));
		} finally {
			r.close();
		}
	}
}
