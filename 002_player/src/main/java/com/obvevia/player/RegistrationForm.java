/*
 * Builds one registration screen, created on first use, with an e-mail field, a numeric
 * registration-number field and a status line. Register starts a background thread that checks the
 * entered pair through ObveViaService and either saves it and returns to the main screen or shows
 * why it failed. Back and Setup only switch screens, and the busy flag keeps repeated Register
 * presses from starting overlapping checks.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class RegistrationForm extends Form implements Runnable,
		CommandListener {
	private static RegistrationForm instance;
	private Command registerCommand;
	private Command exitCommand;
	private Command setupCommand;
	private Command backCommand;
	private TextField emailField;
	private TextField registrationField;
	private StringItem statusItem;
	private String message;
	private boolean busy;

	/**
	 * Fields and commands are created only on the first call; later calls return the same form
	 * with whatever the user last typed still in it.
	 */
	public static RegistrationForm getInstance() {

		if (instance == null) {
			instance = new RegistrationForm("Registration");
			
			instance.emailField = new TextField("E-mail :", "", 200,
					TextField.EMAILADDR);
			instance.registrationField = new TextField("Registration number :", "",
					100, TextField.NUMERIC);

			instance.message = "Please register obveVia to get the full version. Get a number from www.player-registration.example ";
			instance.statusItem = new StringItem("Status :", "not registered");
			instance.append(instance.message);
			instance.append(instance.emailField);
			instance.append(instance.registrationField);
			instance.append(instance.statusItem);
			instance.exitCommand = new Command("Exit", Command.EXIT, 100);
			instance.registerCommand = new Command("Register", Command.ITEM, 0);
			instance.setupCommand = new Command("Setup", Command.ITEM, 50);
			instance.backCommand = new Command("Back", Command.ITEM, 80);
			instance.addCommand(instance.registerCommand);
			instance.addCommand(instance.setupCommand);
			instance.addCommand(instance.backCommand);
			instance.setCommandListener(instance);

		}
		return instance;
	}

	private RegistrationForm(String title) {
		super(title);
	}

	/**
	 * Register is ignored while busy is true, so a press during a running check starts no second
	 * thread.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command.equals(this.exitCommand)) {
			busy = false;
			ObveVia.instance.exit();
		} else if (command.equals(this.backCommand)) {
			ObveVia.instance.setDisplayable(MainScreen.getInstance());
		} else if (command.equals(this.setupCommand)) {
			ObveVia.instance.setDisplayable(SettingsForm.getInstance());
		} else if (command.equals(this.registerCommand) && (!this.busy)) {
			(new Thread(instance)).start();
		}
	}

	/**
	 * Runs on the thread started from commandAction, so the registration check does not hold up
	 * command handling on the form.
	 */
	public final void run() {
		
		this.busy = true;
		this.statusItem.setText("One moment please");
		int result;
		// A positive result means accepted: the same two strings that were checked are saved, and
		// the main screen's browse command is refreshed before that screen is shown.
		if ((result = ObveViaService.checkRegistration(this.registrationField
				.getString(), this.emailField.getString())) > 0) {
			ObveViaService.saveRegistration(this.registrationField.getString(),
					this.emailField.getString());
			MainScreen.getInstance().refreshBrowseCommand();
			ObveVia.instance.setDisplayable(MainScreen.getInstance());
		} else if (result == -100 || result == -101) {
			this.statusItem.setText("Communication error. Please check your settings and try to enable "
					+ "\'socket\' option from obvevia setup menu "
					+ result);
		} else {
			this.statusItem.setText("Non valid registration, code  : " + result);
		}
		// Cleared on every branch so Register can be used again after any outcome.
		this.busy = false;
	}
}
