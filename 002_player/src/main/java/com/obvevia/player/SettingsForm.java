/*
 * Shows and stores the player's system settings: buffer size, fill-in size, a single-player flag
 * and a socket flag. getInstance builds the form once but reloads all four values from Settings
 * and ObveViaService.useSocket on every call, so unsaved edits never survive leaving the form.
 * Save parses and range-checks both numbers, writes the four values through the Settings setters,
 * stops playback if it is running, and returns to the main screen. Any rejected or failed save
 * shows an alert and then comes back to this form.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
    private TextField bufferSizeField;
    private Command cancelCommand;
    private TextField fillInSizeField;
    private static SettingsForm instance;
	private ChoiceGroup playerTypeChoice;
    private Command saveCommand;
	private ChoiceGroup connectionTypeChoice;

    public static SettingsForm getInstance() {
        if (instance == null) {
            instance = new SettingsForm("System settings");
            instance.bufferSizeField = new TextField("Buffer size :", "", 7, TextField.NUMERIC);
            // The initial text is replaced with the stored value each time getInstance runs.
            instance.fillInSizeField = new TextField("must full-in size :", "7", 6, TextField.NUMERIC);
            instance.playerTypeChoice = new ChoiceGroup("built-in Player type:",ChoiceGroup.MULTIPLE);
            instance.playerTypeChoice.append("Single Player?",null);
            instance.connectionTypeChoice = new ChoiceGroup("Connection Type:",ChoiceGroup.MULTIPLE);
            instance.connectionTypeChoice.append("Socket?",null);
            instance.append(instance.bufferSizeField);
            instance.append(instance.fillInSizeField);
            instance.append(instance.playerTypeChoice);
            instance.append(instance.connectionTypeChoice );
            instance.saveCommand = new Command("Save", Command.EXIT, 0);
            instance.cancelCommand = new Command("Cancel", Command.SCREEN, 0);
            instance.addCommand(instance.saveCommand);
            instance.addCommand(instance.cancelCommand);
            instance.setCommandListener(instance);
        }
        instance.bufferSizeField.setString(String.valueOf(Settings.bufferSize));
        instance.fillInSizeField.setString(String.valueOf(Settings.fillInSize));
        // Each choice group has a single option at index 0, which is checked or unchecked to match
        // the stored flag.
        instance.playerTypeChoice.setSelectedIndex(0, Settings.singlePlayer);
        instance.connectionTypeChoice.setSelectedIndex(0, ObveViaService.useSocket);
        return instance;
    }

    private SettingsForm(final String s) {
        super(s);
    }

    /**
     * Commands are compared against the single instance's fields, which are the ones added to this
     * form.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command.equals(instance.saveCommand)) {
            try {
                // The first field is the buffer size and the second the fill-in size; the checks and
                // setters below follow this order.
                final int bufferSize = Integer.parseInt(instance.bufferSizeField.getString());
                final int fillInSize = Integer.parseInt(instance.fillInSizeField.getString());
                // The bounds are inclusive: a buffer of 2000 with a fill-in of 1000 passes, while
                // a buffer of 1999 is rejected, and nothing is written.
                if (bufferSize < 2000 || fillInSize < 1000) {
                    final Alert alert = new Alert("wrong settings", "Buffer must be > 2000, fill-in size >1000 ", null, AlertType.WARNING);
                    alert.setTimeout(Alert.FOREVER);
                    // This form is passed as the screen that follows the alert, so the user can
                    // correct the values.
                    ObveVia.instance.setDisplayable(alert, this);
                    return;
                }
                // Writes happen only after both checks pass, and in this order; if one setter
                // throws, the settings written before it stay stored.
                Settings.setBufferSize(bufferSize);
                Settings.setFillInSize(fillInSize);
                Settings.setSinglePlayer(instance.playerTypeChoice.isSelected(0));
                Settings.setUseSocket(instance.connectionTypeChoice.isSelected(0));
                // A running playback is stopped so the new values are used from the next start;
                // the 200 ms sleep runs on the command thread, and its InterruptedException would
                // reach the catch below.
                if (PlaybackController.state.isRunning()) {
                    PlaybackController.stop();
                    Thread.sleep(200L);
                }
            } catch (Exception ex) {
                // an empty field or a failed write stays on this form with the error shown
                final Alert alert = new Alert("wrong settings", ex.toString(), null, AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                ObveVia.instance.setDisplayable(alert, this);
                return;
            }
            // Reached only when every write and the optional stop finished without an exception.
            showMainMenu();
            return;
        }
        // Cancel writes nothing; the next getInstance call reloads the stored values over any
        // edits.
        if (command.equals(instance.cancelCommand)) {
            showMainMenu();
        }
    }

    private static void showMainMenu() {
        ObveVia.instance.setDisplayable(MainScreen.getInstance());
    }
}
