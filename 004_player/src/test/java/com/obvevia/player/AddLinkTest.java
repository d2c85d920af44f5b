package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import stubs.Phone;

/** Job 5: a station added by its link: the ICY headers fill the form, test play, stop, add to favourites (request 7 "added"). */
public class AddLinkTest {
	@Test
	public void autoloadPlayStopAdd() throws Exception {
		Phone p = Run141.toMain();
		// One other favourite is stored first, so adding Loop FM leaves two records.
		Run141.favourites("Other\n127.0.0.1:8141/other\nPop\n1");
		Run141.registered(p);
		p.command("add new station");
		p.select("add new station link");
		p.type("please enter url", "http://127.0.0.1:8141/");
		p.command("connect");
		Run141.await(p, "new station details");
		assertTrue(p.text(), p.text().contains("Loop FM\ngenre\nRock\nurl\n127.0.0.1:8141/\nstatus\nOK"));
		p.command("play");
		Run141.until("playing", () -> Run141.log(p).contains("now playing"));
		p.command("stop");
		assertTrue(p.commands().contains("play"));
		p.command("add to favorites");
		Run141.await(p, "obveVia 1.41");
		assertEquals(2, Run141.records("stations_db"));
		// The feedback reaches the service only after the form is left, so it is polled for.
		Run141.until("feedback", () -> !Run141.service.feedback().isEmpty());
		// Request 7 sends ID, URL, rating and comment joined by "|". An added station goes with
		// rating 3 and the word "added".
		assertEquals("ID-141|127.0.0.1:8141/|3|added", Run141.service.feedback().get(0));
	}

	/** Fault: a station that sends its bitrate as "icy-br: 128" is read as one that sends "icy-br:128". */
	@Test
	public void bitrateAfterASpace() throws Exception {
		ICYMetaData icy = new ICYMetaData();
		icy.readICYTags(new ByteArrayInputStream("ICY 200 OK\r\nicy-br: 128\r\n\r\n".getBytes()));
		assertEquals(128, icy.getQuality());
	}

	/** Fault: a chunk handed to the test play keeps its bytes while the station's next bytes come in. */
	@Test
	public void playedChunkKeepsItsBytes() throws Exception {
		Settings s = new Settings();
		// Fields are set directly. With a buffer of 8 and a play chunk of 4, the two writes fill
		// the buffer exactly.
		s.BufferSize = 8;
		s.PlayChunck = 4;
		RBBuffer buffer = new RBBuffer(s);
		buffer.writeToBuff(new byte[] { 1, 2, 3, 4 });
		ByteArrayInputStream chunk = buffer.getData();
		buffer.writeToBuff(new byte[] { 5, 6, 7, 8 });
		assertEquals(1, chunk.read());
	}
}
