/*
 * Saves the language, registration date, run count and last station through one Settings object.
 * It then opens a second one and checks that the values read back from the record store. Last, it
 * clears the last station and shows that null survives a reopen too.
 */
package com.obvevia.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.Phone;

/** Fault: the 1.41 members are kept in the settings store, and its defaults check counts them (no wipe on the next open). */
public class SettingsStoreTest {
	@Test
	public void keptAcrossOpen() throws Exception {
		Phone p = Run141.toMain();
		Object s = Run141.settings(p);
		Run141.call(s, "setLanguage", "Spanish");
		Run141.call(s, "setRegDTS", "Mon Jan 01 00:00:00 UTC 2007");
		Run141.call(s, "setRunsCount", 7);
		Run141.call(s, "setLastStation", Run141.make(p, "StationInfo", Run141.STATION, -1));
		Object again = Run141.make(p, "Settings");
		Run141.call(again, "open");
		// Fourteen records after the reopen show that open kept the stored members rather than
		// rebuilding defaults.
		assertEquals(14, Run141.records("RADIO_RDS_STORE"));
		assertEquals("Spanish", Run141.call(again, "getLanguage"));
		// The user ID was never set here, so it reads back as empty.
		assertEquals("", Run141.call(again, "getUserCodeID"));
		assertEquals("Mon Jan 01 00:00:00 UTC 2007", Run141.call(again, "getRegDTS"));
		assertEquals(7, Run141.call(again, "getRunCouns"));
		assertEquals(Run141.STATION, Run141.call(again, "getLastStation").toString());
		Run141.call(s, "setLastStation", (Object) null);
		Run141.call(again, "open");
		assertEquals(null, Run141.call(again, "getLastStation"));
	}
}
