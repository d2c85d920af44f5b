package com.obvevia.player;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import stubs.Phone;

/** Fault: a link whose station does not answer gives an error and goes back to the link form. */
public class BadLinkTest {
	@Test
	public void unreachableStation() throws Exception {
		Phone p = Run141.toMain();
		Run141.registered(p);
		p.command("add new station");
		p.select("add new station link");
		// Nothing listens on port 1 on the loopback host, so the connection is refused.
		p.type("please enter url", "127.0.0.1:1/");
		p.command("connect");
		Run141.await(p, "error updating station");
		p.command("OK");
		Run141.await(p, "new station wizard");
	}

	/** Fault: a link that answers with an HTTP error status line is not taken for a station that is OK. */
	@Test
	public void httpErrorStatus() throws Exception {
		ICYMetaData icy = new ICYMetaData();
		icy.readICYTags(new ByteArrayInputStream("HTTP/1.1 404 Not Found\r\nContent-Type: text/html\r\n\r\n".getBytes()));
		// The status is taken from the text after the code on the status line.
		assertEquals("Not Found", icy.getStationStatus());
	}
}
