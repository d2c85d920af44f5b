package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import stubs.Phone;

/** Job 1: splash, then the news of the service (request 6), then the main form; the ads (request 5) are downloaded; the built-in favourites. */
public class StartTest {
	@Test
	public void splashNewsThenMainWithBanners() throws Exception {
		Phone p = Run141.start();
		Displayable first = null;
		// Polls every 5 ms, so the splash is seen before its timeout replaces it. The screen is
		// null until the first one is shown.
		for (long end = System.currentTimeMillis() + 5000; first == null && System.currentTimeMillis() < end; Thread.sleep(5)) {
			first = p.screen();
		}
		assertTrue("splash first: " + first, first instanceof Canvas);
		assertEquals("obveVia 1.41", first.getTitle());
		p.waitForText("Welcome to the obveVia stand-in service.", 10000);
		p.command("continue");
		p.waitForText("obveVia 1.41 trial", 5000);
		// The banner and the sound take two records. Only the banner is an image, so mImages holds
		// one.
		assertEquals("banner and sound stored", 2, Run141.records("RB_ADS"));
		assertEquals(1, ((java.util.Vector<?>) Run141.get(Run141.get(p.midlet(), "mAdsManager"), "mImages")).size());
		// a fresh install lists the built-in favourites at once
		p.command("favorites");
		// Uses await, because the favourites list may appear after the command returns.
		Run141.await(p, "KQED Public Radio");
	}
}
