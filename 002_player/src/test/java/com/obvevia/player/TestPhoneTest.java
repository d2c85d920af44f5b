/*
 * Checks that Test phone reports the MMAPI version and mp3 support over http, and probes the
 * station named by the app property. Back then returns to the main screen.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import org.junit.Test;

public class TestPhoneTest {
	@Test
	public void showsVersionsProtocolsAndTheProbedStation() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.command("Test phone");
			// the probe address is the app property Test-Probe-Address: the stream stub
			r.phone.waitForText("Loopback FM", 10000);
			String text = r.phone.text();
			assertTrue(text, text.contains("MMAPI :\n1.1\nmp3 support over :\n http\n"));
			r.phone.command("Back");
			r.phone.waitFor(r.MainScreen(), 5000);
		} finally {
			r.close();
		}
	}
}
