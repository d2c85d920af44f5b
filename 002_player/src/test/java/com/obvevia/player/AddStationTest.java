/*
 * Drives Add new station from end to end. An unregistered user first gets the full-version alert.
 * Once registered, a URL with nothing behind it shows an error, and two stream stubs are probed
 * and stored with name, address, genre and bitrate.
 */
package com.obvevia.player;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import stubs.StreamServer;

public class AddStationTest {
	@Test
	public void unregisteredGetTheAlertRegisteredProbeAndAdd() throws Exception {
		Run158 r = new Run158();
		try {
			r.phone.menu("Add new station");
			r.phone.waitFor(Alert.class, 5000);
			assertTrue(r.phone.text().contains("You need to get the full version"));
			r.phone.command("OK");
			r.phone.waitFor(r.MainScreen(), 5000);
			Run158.register();
			r.phone.command("Add new station");
			r.phone.waitForText("Station URL", 5000);
			// Nothing answers at this URL, so the probe must fail and the status must show Error.
			r.phone.type("Station URL", "127.0.0.1:1");
			r.phone.command("Add");
			r.phone.waitForText("Error :", 10000);
			r.phone.type("Station URL", "http://127.0.0.1:8158/");
			r.phone.command("Add");
			r.phone.waitForText("Added : Loopback FM", 10000);
			// The stored record has four lines: name, host and path without the scheme, genre, and
			// bitrate.
			assertTrue(Run158.records("stations_db").contains("Loopback FM\n127.0.0.1:8158/\nPop\n128"));
			// a station that sends "icy-br: 64", a space after the colon
			StreamServer spaced = StreamServer.start(0, "Spaced FM", "Jazz", " 64");
			r.phone.type("Station URL", spaced.getUrl());
			r.phone.command("Add");
			r.phone.waitForText("Added : Spaced FM", 10000);
			// The header sent " 64" but the stored bitrate is "64", so the probe trims the value.
			assertTrue(Run158.records("stations_db").contains("Spaced FM\n127.0.0.1:" + spaced.getPort() + "/\nJazz\n64"));
			spaced.close();
			r.phone.command("Back");
			r.phone.waitFor(r.MainScreen(), 5000);
		} finally {
			r.close();
		}
	}
}
