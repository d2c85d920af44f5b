package com.obvevia.player;

import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RecheckTest {
	@Test
	public void whenRegisteredTheRefusalDeletesTheRegistration() throws Exception {
		Run158 r = new Run158();
		try {
			Run158.register();
			r.resume(); // a start while registered runs the check
			// polled without opening it: an open store cannot be deleted
			Run158.waitUntil(() -> !Arrays.asList(RecordStore.listRecordStores()).contains("RB_REG_STORE158"), 10000);
			// The check sends the stored e-mail and registration number. The stub refuses, and the
			// refusal removes the registration store.
			assertTrue(r.api.requests.toString().contains(
					"/API1.8/CheckLicense.php?emailAddress=me@example.org&productId=987987&regNumber=12345&deviceId="));
			assertFalse((Boolean) r.call("ObveViaService", "isRegistered"));
		} finally {
			r.close();
		}
	}
}
