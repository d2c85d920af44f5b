/*
 * Checks the Setup form. A buffer size below the limit is refused with an alert and leaves the
 * stored value. Valid sizes and Single Player? are saved as settings records, and Play then uses
 * StreamPlayer.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import java.util.List;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

public class SetupTest {
	@Test
	public void tooSmallValuesAreRefusedAndSaveStoresTheSettings() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.command("Setup");
			r.phone.waitForText("System settings", 5000);
			r.phone.type("Buffer size", "1500");
			r.phone.command("Save");
			r.phone.waitFor(Alert.class, 5000);
			assertTrue(r.phone.text().contains("wrong settings"));
			// The default buffer record is unchanged after the refusal.
			assertTrue(Run158.records("RADIO_RDS_STORE").contains("B:300000"));
			r.phone.command("OK");
			r.phone.waitForText("System settings", 5000);
			r.phone.type("Buffer size", "400000");
			r.phone.type("full-in size", "200000");
			r.phone.choose("Player type", "Single Player?");
			r.phone.command("Save");
			r.phone.waitFor(r.MainScreen(), 5000);
			List<String> settings = Run158.records("RADIO_RDS_STORE");
			assertTrue(settings.toString(), settings.containsAll(java.util.Arrays.asList("B:400000", "P:200000", "W:y", "Z:y")));
			// "Single Player?" plays with StreamPlayer
			r.loopbackCurrent();
			r.phone.command("Play");
			Object task = r.get("PlaybackController", "currentTask");
			assertEquals("StreamPlayer", task.getClass().getSimpleName());
			// Waits until the single player's media player reaches the started state.
			Run158.waitUntil(() -> r.get(task, "currentPlayer") != null
					&& (Integer) r.call(r.get(task, "currentPlayer"), "getState") == 400, 15000); // STARTED
		} finally {
			r.close();
		}
	}
}
