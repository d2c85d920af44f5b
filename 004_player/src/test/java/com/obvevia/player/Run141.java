package com.obvevia.player;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import stubs.Phone;
import stubs.Service141;
import stubs.StreamServer;

/** Starts obveVia 1.41 against its stubs; reads and sets the MIDlet's state (it lives in MicroEmulator's class loader). */
final class Run141 {
	static final String STATION = "Loop FM\n127.0.0.1:8141/\nRock\n128";
	static Service141 service;

	/** Starts the MIDlet as a new install; the stand-ins are started once for the test class. */
	static Phone start() throws Exception {
		// Only the first call in the JVM starts the servers. service stays set after that, so they
		// run until the JVM ends.
		if (service == null) {
			service = Service141.start(new File("../stubs/data141"));
			// Port 8141 must match the URLs in STATION and in the tests' records.
			StreamServer.start(8141, "Loop FM", "Rock", "128");
		}
		return Phone.start("com.obvevia.player.ObveVia");
	}

	/** Starts, reads the start's news and goes on to the main form (trial on a fresh install). */
	static Phone toMain() throws Exception {
		Phone p = start();
		p.waitForText("stand-in service", 10000);
		p.command("continue");
		p.waitForText("obveVia 1.41 trial", 5000);
		return p;
	}

	/** The stored state: the Settings object of the running MIDlet, which writes the settings store. */
	static Object settings(Phone p) throws Exception {
		return get(p.midlet(), "mSettings");
	}

	/** Registers the install behind the check, as a valid ID would: the stored ID is set. */
	static void registered(Phone p) throws Exception {
		call(settings(p), "setUserCodeID", "ID-141");
		// A runs count of 0 keeps the install from being counted toward expiry.
		call(settings(p), "setRunsCount", 0);
		set(p.midlet(), "mUserCode", "ID-141");
	}

	/** Waits until the check holds. */
	static void until(String what, java.util.concurrent.Callable<Boolean> check) throws Exception {
		// Gives up after 20 s, polling every 50 ms.
		for (long end = System.currentTimeMillis() + 20000; !check.call(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no " + what);
			}
		}
	}

	/** The text of the main form's log line, where the player reports. */
	static String log(Phone p) throws Exception {
		return ((javax.microedition.lcdui.StringItem) get(p.midlet(), "logItem")).getText();
	}

	/** Replaces the favourites store with these station records. */
	static void favourites(String... records) throws Exception {
		try {
			// A missing store is not an error here; the store is created again just below.
			RecordStore.deleteRecordStore("stations_db");
		} catch (javax.microedition.rms.RecordStoreNotFoundException none) {
		}
		RecordStore rs = RecordStore.openRecordStore("stations_db", true);
		for (String record : records) {
			// The character count equals the byte count only for single-byte text, so the records
			// passed here are ASCII.
			rs.addRecord(record.getBytes(), 0, record.length());
		}
		rs.closeRecordStore();
	}

	static int records(String store) throws Exception {
		RecordStore rs = RecordStore.openRecordStore(store, true);
		int n = rs.getNumRecords();
		rs.closeRecordStore();
		return n;
	}

	static Object get(Object owner, String name) throws Exception {
		// Walks the superclasses so inherited fields are found. set looks only at the object's own
		// class.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException next) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}

	static Object call(Object owner, String name, Object... args) throws Exception {
		// The first declared method with that name and argument count wins. Overloads with the
		// same count are not told apart, and primitives arrive boxed.
		for (Method m : owner.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(owner, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** The class of the MIDlet's own loader with this simple name, e.g. "StationInfo". */
	static Object make(Phone p, String simpleName, Object... args) throws Exception {
		// Loaded through the MIDlet's own loader, so the instance can be handed to the MIDlet's
		// code.
		Class<?> c = p.midlet().getClass().getClassLoader().loadClass("com.obvevia.player." + simpleName);
		for (java.lang.reflect.Constructor<?> k : c.getDeclaredConstructors()) {
			if (k.getParameterTypes().length == args.length) {
				k.setAccessible(true);
				return k.newInstance(args);
			}
		}
		throw new NoSuchMethodException(simpleName);
	}

	static void await(Phone p, String fragment) throws Exception {
		p.waitForText(fragment, 10000);
	}

	/** Highlights the list entry that contains the text, without selecting it. */
	static void highlight(Phone p, String entry) throws Exception {
		javax.microedition.lcdui.List list = p.waitFor(javax.microedition.lcdui.List.class, 5000);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).contains(entry)) {
				// setSelectedIndex only moves the selection. Unlike select, it does not fire the
				// list's command.
				list.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError("no " + entry + " in " + p.text());
	}
}
