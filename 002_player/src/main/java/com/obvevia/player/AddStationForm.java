/*
 * Lets the user type a stream URL and, on Add, probes it by building a Station on a background
 * thread, then saves it with StationStore and reports the outcome in a status line. The form is a
 * lazily built singleton: getInstance creates the widgets and commands once and clears the status
 * on every call. commandAction then either returns to the main screen or starts run on a new
 * thread.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * A station URL to add: the stream's headers are probed for its name, genre and bitrate, and the
 * station is stored with the favorites.
 */
public final class AddStationForm extends Form implements Runnable, CommandListener {
    /**
     * The single shared form, built by the first getInstance call, so the URL field keeps its text
     * between visits.
     */
    private static AddStationForm instance;
    private TextField urlField;
    private StringItem statusItem;
    private Command addCommand, backCommand;

    public static AddStationForm getInstance() {
        if (instance == null) {
            instance = new AddStationForm("Add new station");
            instance.urlField = new TextField("Station URL :", "", 256, TextField.URL);
            instance.statusItem = new StringItem("Status :", "");
            instance.append(instance.urlField);
            instance.append(instance.statusItem);
            instance.addCommand = new Command("Add", Command.SCREEN, 100);
            instance.backCommand = new Command("Back", Command.BACK, 0);
            instance.addCommand(instance.addCommand);
            instance.addCommand(instance.backCommand);
            instance.setCommandListener(instance);
        }
        // Clears the previous Connecting, Added or Error text each time the form is shown again;
        // the URL text is left as it was.
        instance.statusItem.setText("");
        return instance;
    }

    private AddStationForm(String title) {
        super(title);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(backCommand)) {
            ObveVia.instance.setDisplayable(MainScreen.getInstance());
        } else if (command.equals(addCommand)) {
            // the probe blocks on the network, so it runs on its own thread
            new Thread(this).start();
        }
    }

    public final void run() {
        statusItem.setText("Connecting...");
        try {
            // The URL is probed inside the Station constructor; any failure, such as nothing
            // listening at the address, goes to the catch below with the exception's message.
            Station station = new Station(urlField.getString());
            // Reached only when the probe succeeded, so a failed probe stores nothing.
            StationStore.addStation(station);
            statusItem.setText("Added : " + station.name);
        } catch (Exception e) {
            statusItem.setText("Error : " + e.getMessage());
        }
    }
}
