package com.obvevia.player;

import org.junit.Test;

public class MoreContextTest {
	@Test
	public void asksThePhoneToOpenTheInfoPage() throws Exception {
		Run158 r = new Run158();
		try {
			// MicroEmulator headless only logs the platform request
			r.phone.command("Get more context");
			// The result text shows in the news widget.
			r.waitForWidget("10", "browser should be open", 5000);
		} finally {
			r.close();
		}
	}
}
