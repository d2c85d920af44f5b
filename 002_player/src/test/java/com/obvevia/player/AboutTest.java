/*
 * Checks that About shows the stored ID and the unregistered state, that Renew ID fetches the next
 * ID and saves it in the settings store, and that OK leads back to the main screen.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import org.junit.Test;

public class AboutTest {
	@Test
	public void showsTheIdAndRenewIdFetchesANewOne() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.command("About");
			r.phone.waitForText("RBID=1001", 10000);
			assertTrue(r.phone.text().contains("Not-Registered"));
			r.phone.command("Renew ID");
			r.phone.waitForText("RBID=1002", 10000);
			assertTrue(Run158.records("RADIO_RDS_STORE").contains("Q:1002"));
			r.phone.command("OK");
			r.phone.waitFor(r.MainScreen(), 5000);
		} finally {
			r.close();
		}
	}
}
