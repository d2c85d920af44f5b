package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.Phone;

/** Job 16: a fresh install is a trial that offers Register and asks to register for gated jobs; 20 runs expire it. */
public class TrialTest {
	@Test
	public void trialThenExpired() throws Exception {
		Phone p = Run141.toMain();
		// After toMain the run count reads 2.
		assertEquals(2, Run141.call(Run141.settings(p), "getRunCouns"));
		assertTrue(p.commands().contains("register"));
		// Each gated job shows the register question, and back returns to the trial main form.
		for (String gated : new String[] { "add new station", "feedback", "language" }) {
			p.command(gated);
			Run141.await(p, "You have a trial version. Do you want it to register it?");
			p.command("back");
			Run141.await(p, "obveVia 1.41 trial");
		}
		// the trial runs are used up: the next start finds 20 runs
		Run141.call(Run141.settings(p), "setRunsCount", 20);
		p = p.restart();
		Run141.await(p, "obveVia 1.41 expired");
		// An expired trial stores "0" as the user ID, not the empty one.
		assertEquals("0", Run141.call(Run141.settings(p), "getUserCodeID"));
		// An expired player offers only these three commands, in this order.
		assertEquals(java.util.Arrays.asList("register", "about", "exit"), p.commands());
	}
}
