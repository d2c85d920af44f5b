package com.obvevia.player;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;

import org.junit.Test;

import stubs.Phone;

/** Job 15: one minute after the start the banner of the main form turns to the downloaded ad banner. */
public class BannerTest {
	@Test
	public void bannerSwapsAfterAMinute() throws Exception {
		Phone p = Run141.toMain();
		ImageItem banner = (ImageItem) ((Form) p.screen()).get(0);
		// The two images are told apart by width: 176 for the built-in banner, 160 for the
		// downloaded one.
		assertEquals("the built-in banner", 176, banner.getImage().getWidth());
		// At 55 s the built-in banner must still be shown. until then allows 20 s more for the
		// swap.
		Thread.sleep(55000);
		assertEquals(176, banner.getImage().getWidth());
		Run141.until("the ad banner", () -> banner.getImage().getWidth() == 160);
	}
}
