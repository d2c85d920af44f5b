/*
 * Runs each user job of the player MIDlet inside MicroEmulator: the news at start, the station
 * list, playing, adding by wizard, editing, removing, settings, help, about, last news and exit.
 * Three tests instead check the buffer and the header reader directly. One stream server and one
 * news server are started once for the class and shared by every test, so a test that changes the
 * news text or delay must set it back. startAtList brings a fresh phone to the station list, and
 * storeLoopbackStation then adds a record for the local stream server. trace reads the MIDlet's
 * private dump field by reflection, and waitForTrace polls it.
 */
package com.obvevia.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.NewsServer;
import stubs.Phone;
import stubs.StreamServer;

/** The jobs of mRadio 1.1m, each on the real MIDlet in MicroEmulator, against the stand-in servers. */
public class MRadioMidletTest {

	/**
	 * Passed to Phone.start, so it must match the MIDlet's class name exactly, case included.
	 */
	private static final String MIDLET = "com.obvevia.player.mRadioMidlet";

	/**
	 * Shared by all tests; its port is only known once it has started, so records and typed URLs
	 * are built from getPort.
	 */
	private static StreamServer station;

	/**
	 * Shared by all tests; setNews and setDelay change what every later test sees.
	 */
	private static NewsServer news;

	@BeforeClass
	public static void startServers() throws Exception {
		// Port 0 asks for any free port. The other values are what the tests later look for on
		// screen: "Loopback FM", "Jazz" and "sound quality: 32".
		station = StreamServer.start(0, "Loopback FM", "Jazz", "32");
		news = NewsServer.start("Station news 1");
	}

	@AfterClass
	public static void stopServers() throws Exception {
		station.close();
		news.close();
	}

	/**
	 * Starts the MIDlet, answers the news and returns at the station list once startApp has returned:
	 * it opens the settings store, and writes the defaults over what is saved before.
	 */
	private static Phone startAtList() throws Exception {
		Phone phone = Phone.start(MIDLET);
		// The long wait covers the news fetch that startApp makes before anything else is shown.
		phone.waitForText("Station news", 15000);
		phone.command("continue");
		phone.waitForText("play list", 5000);
		// Without this wait, a record stored right after could be written over by the defaults
		// that startApp stores.
		phone.started(5000);
		return phone;
	}

	/** Stores the loopback station the way the station list keeps it, and shows the list again. */
	private static void storeLoopbackStation(Phone phone) throws Exception {
		RecordStore store = RecordStore.openRecordStore("stations_db", true);
		byte[] record = ("Loopback FM\n127.0.0.1:" + station.getPort() + "/\nJazz\n32").getBytes();
		store.addRecord(record, 0, record.length);
		store.closeRecordStore();
		// Going to help and back makes the list be shown afresh, which is how the new record
		// becomes visible.
		phone.command("help");
		phone.command("BACK");
		phone.waitForText("Loopback FM", 5000);
	}

	private static String trace(Phone phone) throws Exception {
		// The field is looked up on the running MIDlet's own class; String.valueOf turns a null
		// trace into "null", so contains never throws.
		java.lang.reflect.Field dump = phone.midlet().getClass().getDeclaredField("dump");
		dump.setAccessible(true);
		return String.valueOf(dump.get(phone.midlet()));
	}

	private static void waitForTrace(Phone phone, String fragment, long millis) throws Exception {
		long giveUp = System.currentTimeMillis() + millis;
		// The trace is read again every 100 ms. The assertion fails on the first poll after the
		// deadline, and its message carries the whole trace.
		while (!trace(phone).contains(fragment)) {
			assertTrue("no \"" + fragment + "\" in the trace:\n" + trace(phone), System.currentTimeMillis() < giveUp);
			Thread.sleep(100);
		}
	}

	@Test
	public void startShowsNewNewsOnceAndUnchangedNewsGoesStraightToTheList() throws Exception {
		Phone phone = Phone.start(MIDLET);
		// The first screen is the obveVia form, shown within 3 s and before any news has arrived.
		assertEquals("obveVia", phone.waitFor(Form.class, 3000).getTitle());
		phone.waitForText("Station news 1", 15000);
		phone.command("continue");
		phone.waitForText("play list", 5000);
		phone.command("exit");

		// The news is unchanged since the last run, so the restart must go straight to the list.
		phone = phone.restart();
		phone.waitForText("play list", 15000);

		// Changed news must be shown again on the next start; the shared text is then put back for
		// later tests.
		news.setNews("Station news 2");
		phone = phone.restart();
		phone.waitForText("Station news 2", 15000);
		news.setNews("Station news 1");
	}

	@Test
	public void skipLeavesTheNewsCheckForTheList() throws Exception {
		// A 6 s delay keeps the news check pending long enough to press skip while it runs.
		news.setDelay(6000);
		try {
			Phone phone = Phone.start(MIDLET);
			phone.waitForText("checking latest news", 15000);
			phone.started(1000);
			phone.command("skip");
			phone.waitForText("play list", 5000);
			// Sleeping past the 6 s delay lets the late reply arrive; the list must still be the
			// screen afterwards.
			Thread.sleep(7000);
			assertTrue(phone.text().contains("play list"));
		} finally {
			// The reset is in finally so that a failed assertion cannot leave the delay for other
			// tests.
			news.setDelay(0);
		}
	}

	@Test
	public void stationListShowsTheDefaultsAndStoredStations() throws Exception {
		Phone phone = startAtList();
				// A fresh install shows 7 default entries; the phone text is the failure message.
				assertEquals(phone.text(), 7, ((javax.microedition.lcdui.List) phone.screen()).size());
		storeLoopbackStation(phone);
		// 7 defaults plus the stored loopback record give 8.
		assertEquals(8, ((javax.microedition.lcdui.List) phone.screen()).size());
		assertTrue(phone.commands().containsAll(java.util.Arrays.asList("edit", "add new", "remove", "settings")));
	}

	@Test
	public void playShowsTheHeadersAndChainsChunkPlayersUntilStop() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.select("Loopback FM");
		phone.waitForText("server status: OK", 10000);
		String log = phone.text();
		assertTrue(log, log.contains("now playing") && log.contains("Loopback FM") && log.contains("sound quality: 32"));
		// Up to 20 s for "rolling 2" to appear in the trace, which this test takes as playback
		// having gone on to a further chunk player.
		waitForTrace(phone, "rolling 2", 20000);

		phone.command("stop");
		phone.waitForText("play list", 5000);
		// The trace is taken at stop and must be the same 6 s later, so nothing is added to it
		// once playback has stopped.
		String stopped = trace(phone);
		Thread.sleep(6000);
		assertEquals("no chunk player starts after stop", stopped, trace(phone));
	}

	@Test
	public void aChunkHandedToAPlayerKeepsItsBytesWhileTheStreamWritesOn() throws Exception {
		// Two bytes are written and handed out as a chunk. Writing two more must not change that
		// chunk, so its first read still returns 1.
		RBBuffer buffer = new RBBuffer(4, 2);
		buffer.writeToBuff(new byte[] {1, 1});
		java.io.ByteArrayInputStream chunk = buffer.getData();
		buffer.writeToBuff(new byte[] {2, 2});
		assertEquals(1, chunk.read());
	}

	@Test
	public void headersReadABitrateWithASpaceAfterTheColon() throws Exception {
		ICYMetaData headers = new ICYMetaData();
		// The space after the colon must not stop the bitrate being read as 128.
		headers.readICYTags(new java.io.ByteArrayInputStream("ICY 200 OK\r\nicy-br: 128\r\n\r\n".getBytes()));
		assertEquals(128, headers.getQuality());
	}

	@Test
	public void playIsRefusedWhenTheBufferIsSmallerThanAReadChunk() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.command("settings");
		// 100 is below the read chunk size, so the next play must be refused with a message.
		phone.type("buffer size", "100");
		phone.command("save");
		phone.select("Loopback FM");
		phone.waitForText("buffer size could not be smaller", 5000);
	}

	@Test
	public void addByWizardProbesTheStationAndAddsIt() throws Exception {
		Phone phone = startAtList();
		phone.command("add new");
		// Autoload with no URL typed shows an Alert asking for one, then goes back to the wizard.
		phone.command("autoload");
		phone.waitForText("please enter url", 5000);
		assertTrue(phone.screen() instanceof Alert);

		phone.waitForText("new station wizard", 5000);
		phone.type("please enter url", "http://127.0.0.1:" + station.getPort() + "/");
		phone.command("autoload");
		phone.waitForText("Loopback FM", 10000);
		assertTrue(phone.text(), phone.text().contains("Jazz") && phone.text().contains("127.0.0.1:" + station.getPort() + "/"));

		// A blank name is refused with an alert; the form then comes back with the probed genre
		// still filled in.
		phone.type("name", "");
		phone.command("OK");
		phone.waitForText("please enter name", 5000);
		phone.waitForText("Jazz", 5000);
		phone.type("name", "Loopback FM");
		phone.command("OK");
		phone.waitForText("Loopback FM", 5000);
		assertEquals(8, ((javax.microedition.lcdui.List) phone.screen()).size());
	}

	@Test
	public void addByWizardKeepsTheWwwOfTheStationHost() throws Exception {
		Phone phone = startAtList();
		phone.command("add new");
		phone.type("please enter url", "http://www.stations.example:" + station.getPort() + "/");
		phone.command("autoload");
		phone.waitForText("www.stations.example:" + station.getPort() + "/", 10000);
		assertTrue(phone.text(), phone.text().contains("Loopback FM"));
	}

	@Test
	public void autoloadOnTheAddFormKeepsAddingTheStation() throws Exception {
		Phone phone = startAtList();
		phone.command("add new");
		phone.type("please enter url", "127.0.0.1:" + station.getPort() + "/");
		phone.command("autoload");
		phone.waitForText("Jazz", 10000);
		phone.waitForText("127.0.0.1:" + station.getPort() + "/", 5000);
		// A second autoload on the filled form keeps the form titled "add new" instead of leaving
		// it.
		phone.command("autoload");
		assertEquals("add new", phone.waitForText("127.0.0.1:" + station.getPort() + "/", 10000).getTitle());
		phone.command("OK");
		phone.waitForText("Loopback FM", 5000);
		assertEquals(8, ((javax.microedition.lcdui.List) phone.screen()).size());
	}

	@Test
	public void addRefusesAStationAlreadyInTheList() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.command("add new");
		phone.type("please enter url", "127.0.0.1:" + station.getPort() + "/");
		phone.command("autoload");
		phone.waitForText("Jazz", 10000);
		// The same address is already stored, so OK is refused.
		phone.command("OK");
		phone.waitForText("station is already in the list", 5000);
	}

	@Test
	public void editStoresTheChangedDetails() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.command("add new");
		phone.type("please enter url", "127.0.0.1:" + station.getPort() + "/");
		phone.command("autoload");
		// The wizard's autoload leads to the "add new" form; BACK leaves it without adding.
		assertEquals("add new", phone.waitForText("Jazz", 10000).getTitle());
		phone.command("BACK");
		phone.highlight("Loopback FM");
		phone.command("edit");
		assertEquals("edit details", phone.waitForText("Jazz", 5000).getTitle());
		phone.type("name", "Loopback Radio");
		phone.type("genre", "Blues");
		phone.command("OK");
		phone.waitForText("Loopback Radio", 5000);
		// Opening the edit form again shows the stored genre.
		phone.highlight("Loopback Radio");
		phone.command("edit");
		phone.waitForText("Blues", 5000);
	}

	@Test
	public void autoloadRefreshesTheDetailsFromTheStation() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.highlight("Loopback FM");
		phone.command("edit");
		phone.type("name", "Old name");
		phone.type("genre", "Old genre");
		// Autoload must replace the typed name and genre with the values the server reports.
		phone.command("autoload");
		phone.waitForText("Jazz", 10000);
		assertTrue(phone.text(), phone.text().contains("Loopback FM") && !phone.text().contains("Old"));
	}

	@Test
	public void editOnAnEmptyListLeavesTheListWorking() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.highlight("Loopback FM");
		phone.command("edit");
		// A newline in the genre adds a line to the newline-separated record. The test expects the
		// list to show 0 entries afterwards, with edit and add new still working.
		phone.type("genre", "Jazz\nBlues");
		phone.command("OK");
		assertEquals(0, phone.waitFor(javax.microedition.lcdui.List.class, 5000).size());
		phone.command("edit");
		phone.command("add new");
		phone.waitForText("new station wizard", 5000);
	}

	@Test
	public void removeAsksYesOrNo() throws Exception {
		Phone phone = startAtList();
		storeLoopbackStation(phone);
		phone.highlight("Loopback FM");
		phone.command("remove");
		phone.waitForText("are you sure you want to remove\nLoopback FM", 5000);
		// "no" keeps the station and goes back to the list.
		phone.command("no");
		phone.waitForText("Loopback FM", 5000);
		phone.highlight("Loopback FM");
		phone.command("remove");
		phone.command("yes");
		phone.waitForText("play list", 5000);
		assertFalse(phone.text().contains("Loopback FM"));
	}

	@Test
	public void settingsAreSavedAndReadBackAfterARestart() throws Exception {
		Phone phone = startAtList();
		phone.command("settings");
		phone.type("buffer size", "20000");
		phone.type("chunck size", "2048");
		phone.type("timeout 1", "1500");
		// The keep sock? choice is set to its second entry, "no".
		phone.choose("keep sock?", "no");
		phone.command("save");
		phone.waitForText("play list", 5000);

		phone = phone.restart();
		phone.waitForText("play list", 15000);
		phone.started(5000);
		phone.command("settings");
		String form = phone.text();
		assertTrue(form, form.contains("20000") && form.contains("2048") && form.contains("1500"));
		// The choice is rendered one entry per line, with [x] marking the chosen one.
		assertTrue(form, form.contains("keep sock?:\n[ ] yes\n[x] no"));
	}

	@Test
	public void settingsSaveRefusesANonNumber() throws Exception {
		Phone phone = startAtList();
		phone.command("settings");
		// An empty timeout cannot be parsed, so save must leave the "radio settings" form on
		// screen.
		phone.type("timeout 2", "");
		phone.command("save");
		assertTrue(phone.text().contains("radio settings"));
	}

	@Test
	public void helpAndAboutShowTheirTextsAndGoBack() throws Exception {
		Phone phone = startAtList();
		phone.command("help");
		phone.waitForText("internet radio player", 5000);
		phone.command("BACK");
		phone.waitForText("play list", 5000);
		phone.command("about");
		phone.waitForText("obveVia v.1.1m", 5000);
		phone.command("BACK");
		phone.waitForText("play list", 5000);
	}

	@Test
	public void lastNewsShowsTheStoredNewsAndRemovesIt() throws Exception {
		Phone phone = startAtList();
		phone.command("Last news");
		phone.waitForText("Station news 1", 5000);
		phone.command("remove");
		phone.waitForText("play list", 5000);
		phone.command("Last news");
		// Once removed, the news screen shows only its heading, with no stored text.
		phone.waitForText("news :", 5000);
		assertFalse(phone.text().contains("Station news 1"));
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		Phone phone = startAtList();
		phone.command("exit");
		// ended reports whether the MIDlet has finished after the exit command.
		assertTrue(phone.ended());
	}
}
