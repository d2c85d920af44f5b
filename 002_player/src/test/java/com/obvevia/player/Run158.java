package com.obvevia.player;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import stubs.Api158;
import stubs.Phone;
import stubs.StreamServer;

/** Test helper: obveVia 1.58 run headless against the 1.58 API stub and a stream stub on 127.0.0.1:8158. */
final class Run158 {
	/**
	 * A station record: name, address without scheme, genre and bitrate, one per line.
	 */
	static final String LOOP = "Loopback FM\n127.0.0.1:8158\nPop\n128";

	final Api158 api;
	final StreamServer station;
	final Phone phone;

	/**
	 * The stubs start before the phone, so the MIDlet's first fetches at start reach them.
	 */
	Run158() throws Exception {
		api = Api158.start("../stubs/data158");
		station = StreamServer.start(8158, "Loopback FM", "Pop", "128");
		File props = File.createTempFile("obvevia", ".jad");
		props.deleteOnExit();
		// The MIDlet reads this property as the address Test phone probes, here the stream stub.
		Files.write(props.toPath(), "Test-Probe-Address: 127.0.0.1:8158\n".getBytes());
		phone = Phone.start("com.obvevia.player.ObveVia", "--propertiesjad", props.getPath());
		phone.waitFor(MainScreen(), 20000);
		// the news fetch (an ID first) ends with a refresh of the main screen that drops a queued command
		waitForWidget("10", "Loopback FM news", 10000);
	}

	Class<? extends Canvas> MainScreen() throws Exception {
		return type("MainScreen").asSubclass(Canvas.class);
	}

	/** The MIDlet's own copy of a class (MicroEmulator loads the suite with a class loader of its own). */
	Class<?> type(String name) throws Exception {
		return phone.midlet().getClass().getClassLoader().loadClass("com.obvevia.player." + name);
	}

	/**
	 * A String owner names a class whose static field is read; any other owner has its own
	 * instance field read. getDeclaredField finds only fields declared on that class itself.
	 */
	Object get(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner instanceof String ? null : owner);
	}

	/**
	 * Calls only methods with no arguments; the owner rule is as in get.
	 */
	Object call(Object owner, String name) throws Exception {
		Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
		Method m = c.getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(owner instanceof String ? null : owner);
	}

	/** Text of a widget of the main screen ("5" status, "6" station, "10" news). */
	String widget(String key) throws Exception {
		return (String) get(((Hashtable<?, ?>) get(get("MainScreen", "instance"), "widgets")).get(key), "text");
	}

	boolean playing() throws Exception {
		// Through reflection, because the MIDlet's PlayerState comes from its own class loader,
		// and a cast to the test's class would fail.
		return (Boolean) call(get("PlaybackController", "state"), "isPlaying");
	}

	void key(int gameAction) throws Exception {
		// A game action maps to a device key code, so the code is asked of the shown Canvas.
		phone.key(((Canvas) phone.screen()).getKeyCode(gameAction));
	}

	static List<String> records(String store) throws Exception {
		List<String> records = new ArrayList<String>();
		// Opened with create true: a missing store reads as empty, but it exists afterwards.
		RecordStore rs = RecordStore.openRecordStore(store, true);
		// Record IDs start at 1. Deleted IDs throw and are skipped, so the list holds only present
		// records in ID order.
		for (int id = 1; id < rs.getNextRecordID(); id++) {
			try {
				records.add(new String(rs.getRecord(id), "UTF-8"));
			} catch (javax.microedition.rms.InvalidRecordIDException deleted) {
				// not there
			}
		}
		rs.closeRecordStore();
		return records;
	}

	static void add(String store, String... records) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		for (String r : records) {
			rs.addRecord(r.getBytes("UTF-8"), 0, r.getBytes("UTF-8").length);
		}
		rs.closeRecordStore();
	}

	/** Stored state of a registered user. */
	static void register() throws Exception {
		// Three records: registration number, e-mail and "1".
		add("RB_REG_STORE158", "12345", "me@example.org", "1");
	}

	/** The loopback station stored and current (the A: setting), read again on a resume. */
	void loopbackCurrent() throws Exception {
		add("stations_db", LOOP);
		// Opened with create false, because the first start has already written the settings. The
		// A: record is replaced by the loopback station.
		RecordStore rs = RecordStore.openRecordStore("RADIO_RDS_STORE", false);
		for (int id = 1; id < rs.getNextRecordID(); id++) {
			if (new String(rs.getRecord(id), "UTF-8").startsWith("A:")) {
				byte[] a = ("A:" + LOOP).getBytes("UTF-8");
				rs.setRecord(id, a, 0, a.length);
			}
		}
		rs.closeRecordStore();
		// The MIDlet reads its settings again on start, so the new current station takes effect.
		resume();
	}

	/** The phone pauses the MIDlet and starts it again. */
	void resume() throws Exception {
		MIDletAccess access = MIDletBridge.getMIDletAccess(phone.midlet());
		access.pauseApp();
		access.startApp();
	}

	static void waitUntil(Callable<Boolean> condition, long millis) throws Exception {
		long giveUp = System.currentTimeMillis() + millis;
		// Polls every 50 ms. The condition is checked at least once, even with a zero wait.
		while (!condition.call()) {
			if (System.currentTimeMillis() > giveUp) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	void waitForWidget(final String key, final String fragment, long millis) throws Exception {
		try {
			waitUntil(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					return widget(key).contains(fragment);
				}
			}, millis);
		} catch (AssertionError e) {
			// Rethrown with the widget's actual text, so the failure shows what was on screen.
			throw new AssertionError("widget " + key + " shows \"" + widget(key) + "\", not \"" + fragment + "\"");
		}
	}

	void close() {
		api.close();
		try {
			// A stream stub a test has already closed is ignored.
			station.close();
		} catch (Exception e) {
			// gone
		}
	}
}
