/*
 * Writes text into the first news record and checks that Last news shows it in the main screen's
 * news widget.
 */
package com.obvevia.player;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class LastNewsTest {
	@Test
	public void showsTheStoredNews() throws Exception {
		Run158 r = new Run158();
		try {
			RecordStore news = RecordStore.openRecordStore("RB_NEWS_STORE", false);
			// 11 is the byte length of the text written.
			news.setRecord(1, "Stored news".getBytes(), 0, 11);
			news.closeRecordStore();
			r.phone.command("Last news");
			r.waitForWidget("10", "Stored news", 5000);
		} finally {
			r.close();
		}
	}
}
