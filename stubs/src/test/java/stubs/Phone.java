/*
 * Test harness: runs a MIDlet in MicroEmulator headless, in this JVM, with its record stores in memory,
 * then reads the screens it shows and works them as a user does with the soft keys: commands, list
 * selections, text fields and keys. Each test class runs in a JVM of its own (see the root pom).
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

public final class Phone {

	private static final long COMMAND_WAIT_MILLIS = 10000;

	private static Phone last;

	private final MIDlet midlet;

	private final String[] args;

	private final Thread launcher;

	private Phone(MIDlet midlet, String[] args, Thread launcher) {
		this.midlet = midlet;
		this.args = args;
		this.launcher = launcher;
	}

	/** MicroEmulator keeps its settings and the record stores under the home folder: one of this JVM's own. */
	private static final File HOME;

	static {
		try {
			HOME = Files.createTempDirectory("phone").toFile();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("user.home", HOME.getPath());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				delete(HOME);
			}
		});
	}

	/**
	 * Starts the MIDlet as a new install, as MicroEmulator runs it headless; args go before the class name
	 * (--propertiesjad ...). A MIDlet this JVM still runs is ended first, as the phone runs one at a time.
	 */
	public static Phone start(String midletClass, String... args) throws Exception {
		end();
		File[] stores = new File(HOME, ".microemulator").listFiles();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].getName().startsWith("suite-")) {
				delete(stores[i]);
			}
		}
		return launch(midletClass, args);
	}

	/** Ends the MIDlet and starts it again, with the record stores it left. */
	public Phone restart() throws Exception {
		end();
		return launch(midlet.getClass().getName(), args);
	}

	private static void end() throws Exception {
		if (last != null && !last.ended()) {
			Method destroy = MIDlet.class.getDeclaredMethod("destroyApp", boolean.class);
			destroy.setAccessible(true);
			destroy.invoke(last.midlet, Boolean.TRUE);
			last.midlet.notifyDestroyed();
		}
	}

	private static void delete(File file) {
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++) {
			delete(inside[i]);
		}
		file.delete();
	}

	private static Phone launch(String midletClass, String[] args) throws Exception {
		List<String> line = new ArrayList<String>(Arrays.asList("--impl", "javax.microedition.media.StandInImplementation",
				"--rms", "file"));
		line.addAll(Arrays.asList(args));
		line.add(midletClass);
		final String[] arguments = line.toArray(new String[0]);
		// MicroEmulator calls startApp on the thread that starts it, as the phone's own launcher does
		Thread launcher = new Thread(new Runnable() {
			public void run() {
				Headless.main(arguments);
			}
		}, "launcher");
		launcher.setDaemon(true);
		launcher.start();
		long giveUp = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < giveUp) {
			MIDlet running = MIDletBridge.getCurrentMIDlet();
			if (running != null && running.getClass().getName().equals(midletClass)
					&& (last == null || running != last.midlet)) {
				last = new Phone(running, args, launcher);
				return last;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("MIDlet " + midletClass + " did not start");
	}

	/** Waits until the MIDlet's start has ended: startApp has returned on the launcher thread. */
	public void started(long millis) throws InterruptedException {
		launcher.join(millis);
		if (launcher.isAlive()) {
			throw new AssertionError("the MIDlet's start has not ended; the screen shows:\n" + text());
		}
	}

	public MIDlet midlet() {
		return midlet;
	}

	public Display display() {
		return Display.getDisplay(midlet);
	}

	/** The current screen, null once the MIDlet has ended. */
	public Displayable screen() {
		return ended() ? null : display().getCurrent();
	}

	/** Whether the MIDlet has ended (notifyDestroyed). */
	public boolean ended() {
		return MIDletBridge.getMIDletContext(midlet) == null;
	}

	/** Everything the current screen shows as text, a line each: title, ticker, items, list entries, alert text. */
	public String text() {
		return text(screen());
	}

	public static String text(Displayable screen) {
		StringBuilder text = new StringBuilder();
		if (screen == null) {
			return "";
		}
		line(text, screen.getTitle());
		if (screen.getTicker() != null) {
			line(text, screen.getTicker().getString());
		}
		if (screen instanceof Alert) {
			line(text, ((Alert) screen).getString());
		} else if (screen instanceof TextBox) {
			line(text, ((TextBox) screen).getString());
		} else if (screen instanceof Choice) {
			choices(text, (Choice) screen);
		} else if (screen instanceof Form) {
			Form form = (Form) screen;
			for (int i = 0; i < form.size(); i++) {
				Item item = form.get(i);
				line(text, item.getLabel());
				if (item instanceof StringItem) {
					line(text, ((StringItem) item).getText());
				} else if (item instanceof TextField) {
					line(text, ((TextField) item).getString());
				} else if (item instanceof ChoiceGroup) {
					choices(text, (ChoiceGroup) item);
				} else if (item instanceof Gauge) {
					line(text, String.valueOf(((Gauge) item).getValue()));
				}
			}
		}
		return text.toString();
	}

	private static void choices(StringBuilder text, Choice choice) {
		for (int i = 0; i < choice.size(); i++) {
			line(text, (choice.isSelected(i) ? "[x] " : "[ ] ") + choice.getString(i));
		}
	}

	private static void line(StringBuilder text, String line) {
		if (line != null && line.length() > 0) {
			text.append(line).append('\n');
		}
	}

	/** Waits until the current screen shows the fragment; fails with what it shows otherwise. */
	public Displayable waitForText(String fragment, long millis) throws InterruptedException {
		long giveUp = System.currentTimeMillis() + millis;
		while (true) {
			Displayable screen = screen();
			if (text(screen).contains(fragment)) {
				return screen;
			}
			if (System.currentTimeMillis() > giveUp) {
				throw new AssertionError("no \"" + fragment + "\" on the screen, which shows:\n" + text(screen));
			}
			Thread.sleep(50);
		}
	}

	/** Waits until the current screen is of the given kind (a List, a Form, an Alert ...). */
	public <T extends Displayable> T waitFor(Class<T> kind, long millis) throws InterruptedException {
		long giveUp = System.currentTimeMillis() + millis;
		while (true) {
			Displayable screen = screen();
			if (kind.isInstance(screen)) {
				return kind.cast(screen);
			}
			if (System.currentTimeMillis() > giveUp) {
				throw new AssertionError("no " + kind.getSimpleName() + " on the screen, which shows:\n" + text(screen));
			}
			Thread.sleep(50);
		}
	}

	/** The labels of the commands the current screen offers. */
	public List<String> commands() {
		List<String> labels = new ArrayList<String>();
		for (Object command : commandsOf(screen())) {
			labels.add(((Command) command).getLabel());
		}
		return labels;
	}

	/** Presses the soft key of the command with this label (short or long) on the current screen. */
	public void command(String label) throws InterruptedException {
		Displayable screen = screen();
		for (Object each : commandsOf(screen)) {
			Command command = (Command) each;
			if (label.equals(command.getLabel()) || label.equals(command.getLongLabel())) {
				fire(screen, command);
				return;
			}
		}
		throw new AssertionError("no command \"" + label + "\" on the screen; it has " + commands() + " and shows:\n"
				+ text(screen));
	}

	/** Chooses the command with this label from MicroEmulator's Menu, as a user does: the Menu key, then the entry. */
	public void menu(String label) throws InterruptedException {
		serially(new Runnable() {
			public void run() {
				CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
			}
		});
		select(label);
	}

	/** Moves the cursor of the current List to the first entry that contains the text. */
	public javax.microedition.lcdui.List highlight(String entry) throws InterruptedException {
		javax.microedition.lcdui.List list = waitFor(javax.microedition.lcdui.List.class, 5000);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).contains(entry)) {
				list.setSelectedIndex(i, true);
				return list;
			}
		}
		throw new AssertionError("no entry \"" + entry + "\" in the list:\n" + text(list));
	}

	/** Highlights the first entry of the current List that contains the text, and presses select. */
	public void select(String entry) throws InterruptedException {
		javax.microedition.lcdui.List list = highlight(entry);
		Command select = (Command) field(list, javax.microedition.lcdui.List.class, Command.class);
		fire(list, select == null ? javax.microedition.lcdui.List.SELECT_COMMAND : select);
	}

	/** Types the value into the text field with this label on the current Form (or into the TextBox). */
	public void type(String label, String value) {
		// setString here does not call the Form's ItemStateListener, unlike typing on a phone,
		// which does; a MIDlet that reacts in itemStateChanged sees no change.
		Displayable screen = screen();
		if (screen instanceof TextBox) {
			((TextBox) screen).setString(value);
			return;
		}
		((TextField) item(label, TextField.class)).setString(value);
	}

	/** Chooses the entry that contains the text in the choice group with this label on the current Form. */
	public void choose(String label, String entry) {
		ChoiceGroup group = (ChoiceGroup) item(label, ChoiceGroup.class);
		for (int i = 0; i < group.size(); i++) {
			if (group.getString(i).contains(entry)) {
				// Selecting from code does not call itemStateChanged either, unlike a user's
				// choice on a phone.
				group.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError("no entry \"" + entry + "\" in " + label + ":\n" + text());
	}

	/** Presses and releases a key on the current screen (a Canvas gets keyPressed and keyReleased). */
	public void key(final int keyCode) throws InterruptedException {
		final Displayable screen = screen();
		serially(new Runnable() {
			public void run() {
				invoke(screen, "keyPressed", keyCode);
				invoke(screen, "keyReleased", keyCode);
			}
		});
	}

	private Item item(String label, Class<?> kind) {
		Form form = (Form) screen();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (kind.isInstance(item) && item.getLabel() != null && item.getLabel().contains(label)) {
				return item;
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " \"" + label + "\" on the screen:\n" + text(form));
	}

	private void fire(final Displayable screen, final Command command) throws InterruptedException {
		final CommandListener listener = (CommandListener) call(screen, "getCommandListener");
		if (listener == null) {
			throw new AssertionError("the screen has no command listener:\n" + text(screen));
		}
		serially(new Runnable() {
			public void run() {
				listener.commandAction(command, screen);
			}
		});
	}

	/** Runs the event on the MIDlet's event thread, as key presses are, and waits a while for it to end. */
	private void serially(final Runnable event) throws InterruptedException {
		final boolean[] done = new boolean[1];
		display().callSerially(new Runnable() {
			public void run() {
				try {
					event.run();
				} finally {
					synchronized (done) {
						done[0] = true;
						done.notifyAll();
					}
				}
			}
		});
		long giveUp = System.currentTimeMillis() + COMMAND_WAIT_MILLIS;
		synchronized (done) {
			while (!done[0] && System.currentTimeMillis() < giveUp) {
				done.wait(100);
			}
		}
		// what the event did with the display (setCurrent) is queued behind it: let that run too
		if (event != SETTLE && !ended()) {
			serially(SETTLE);
		}
	}

	private static final Runnable SETTLE = new Runnable() {
		public void run() {
		}
	};

	private static Vector<?> commandsOf(Displayable screen) {
		Vector<?> commands = (Vector<?>) call(screen, "getCommands");
		return commands == null ? new Vector<Object>() : commands;
	}

	private static Object call(Displayable screen, String name) {
		try {
			Method method = Displayable.class.getDeclaredMethod(name);
			method.setAccessible(true);
			return method.invoke(screen);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static void invoke(Displayable screen, String name, int keyCode) {
		try {
			Method method = Displayable.class.getDeclaredMethod(name, int.class);
			method.setAccessible(true);
			method.invoke(screen, keyCode);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Object field(Object owner, Class<?> declaring, Class<?> type) {
		try {
			for (Field field : declaring.getDeclaredFields()) {
				if (field.getType() == type && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					return field.get(owner);
				}
			}
			return null;
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}
}
