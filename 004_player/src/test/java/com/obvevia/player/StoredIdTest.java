package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Fault: a stored ID is checked at the next start (request 3); the refusal clears it, restarts the trial count and asks to register. */
public class StoredIdTest {
	@Test
	public void refusedIdCleared() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		// The restart makes the player check the ID stored by registered(p).
		p = p.restart();
		Run141.await(p, "Your ID is invalid!");
		assertTrue(Run141.service.calls().contains("3:ID-141|-1"));
		assertEquals("", Run141.call(Run141.settings(p), "getUserCodeID"));
		// The refusal restarts the trial count, and this start counts as run 1.
		assertEquals(1, Run141.call(Run141.settings(p), "getRunCouns"));
	}
}
