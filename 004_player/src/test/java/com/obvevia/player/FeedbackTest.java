package com.obvevia.player;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import stubs.Phone;

/** Job 8: a rating and a comment for the station to play go to the service (request 7); its reply is shown. */
public class FeedbackTest {
	@Test
	public void ratingAndCommentSent() throws Exception {
		Phone p = Run141.toMain();
		Run141.favourites(Run141.STATION);
		Run141.registered(p);
		p.command("feedback");
		Run141.await(p, "Your rating for Loop FM");
		// The choice "the best" is sent as rating 5, which the service echoes in its reply.
		p.choose("Your rating for", "the best");
		p.type("Your comment", "clear sound");
		p.command("OK");
		Run141.await(p, "Thank you! Your rating 5 for 127.0.0.1:8141/ was received.");
		assertEquals("ID-141|127.0.0.1:8141/|5|clear sound", Run141.service.feedback().get(0));
		p.command("OK");
		Run141.await(p, "obveVia 1.41");
	}
}
