/*
 * Form that reports device capabilities: getInstance builds the singleton form once, stops any
 * playback and blanks every result, and startTests then runs the checks on a new thread. That
 * thread fills in the MIDP, CLDC and MMAPI versions from system properties, the protocols that can
 * play ObveViaService.mimeType, and the outcome of a network probe that opens a station
 * connection, then makes the form the current display. MainScreen's worker calls getInstance
 * before startTests, which the thread needs because it works on the instance.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;

/**
 * This class implements a screen
 * that tests and displays the phone's capabilities.
 */
public final class TestPhoneForm extends Form implements StatusListener, Runnable, CommandListener {

    private static TestPhoneForm instance;
    private StringItem midpItem;
    private StringItem cldcItem;
    private StringItem httpItem;
    private StringItem streamingItem;
    private StringItem mmapiItem;
    private StringItem securityItem;
    private StringItem mp3Item;
    private Command backCommand;

    /**
     * Returns an instance of this form.
     */
    public static TestPhoneForm getInstance() {
        if (instance == null) {
            instance = new TestPhoneForm("Test Phone");
            // init graphical items
            instance.midpItem = new StringItem("MIDP :", "");
            instance.cldcItem = new StringItem("CLDC :", "");
            instance.httpItem = new StringItem("midlet http access :", "");
            instance.streamingItem = new StringItem("Streaming access:", "");
            instance.mmapiItem = new StringItem("MMAPI :", "");
            instance.securityItem = new StringItem("security :", "");
            instance.mp3Item = new StringItem("mp3 support over :", "");

            instance.append(instance.midpItem);
            instance.append(instance.cldcItem);
            instance.append(instance.mmapiItem);
            instance.append(instance.mp3Item);
            instance.append(instance.httpItem);

            instance.backCommand = new Command("Back",
                    Command.EXIT, 0);
            instance.addCommand(instance.backCommand);
            instance.setCommandListener(instance);

        }
        if (PlaybackController.state.isPlaying()) {
            // stop any running playback before testing
            PlaybackController.stop();
        }
        // Results are blanked on each call so values from an earlier run are not shown while new
        // tests run.
        instance.midpItem.setText("");
        instance.cldcItem.setText("");

        instance.httpItem.setText("");
        instance.streamingItem.setText("");
        instance.mmapiItem.setText("");
        instance.securityItem.setText("");
        instance.mp3Item.setText("");

        return instance;
    }

    public static void startTests() {

        (new Thread(instance)).start();

    }
    /**
     * Creates a new test form with the specified
     * form title.
     */

    private TestPhoneForm(String title) {
        super(title);
    }

    /**
     * Back goes through MainScreen.getInstance, which also re-syncs the main screen's play state.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(backCommand)) {
            ObveVia.instance.setDisplayable(MainScreen.getInstance());
        }
    }

    /**
     * The StatusListener callbacks do nothing on this form.
     */
    public final void setEnabled(boolean enabled) {
    }

    public final void setMessage(String output) {
    }


    /*
     * Runs the tests and shows the results
     */
    public final void run() {
        // fetch/update the info

        String temp = System.getProperty("microedition.profiles");
        // A missing system property is shown as "N/A".
        if (temp == null) {
            temp = "N/A";
        }
        midpItem.setText(temp);
        temp = System.getProperty("microedition.configuration");
        if (temp == null) {
            temp = "N/A";
        }
        cldcItem.setText(temp);
        temp = System.getProperty("microedition.media.version");
        if (temp == null) {
            temp = "N/A";
        }
        mmapiItem.setText(temp);
        // Determine MP3 support
        String[] types = Manager.getSupportedProtocols(ObveViaService.mimeType);
        // Example: protocols {"http", "rtsp"} give " http,rtsp" after the last comma is cut; an
        // empty array leaves " " and the cut gives an empty text; null gives "N/A".
        temp = " ";
        if (types == null) {
            temp = "N/A";
        } else {
            for (int i = 0; i < types.length; i++) {
                temp = temp + types[i] + ",";
            }
            temp = temp.substring(0, temp.length() - 1);
        }
        mp3Item.setText(temp);


        Station s = null;
        try {
            // Network access test: success shows the station name read from the server, failure
            // shows the error message.
            // the probe address can be set by the app property Test-Probe-Address
            String probe = ObveVia.instance.getAppProperty("Test-Probe-Address");
            // The Station constructor opens a raw socket, sends a GET and reads the stream
            // headers, so this checks socket access as well as the server reply.
            s = new Station(probe != null ? probe : "203.0.113.10:11712");
        } catch (Exception ex) {
            temp = "Error : " + ex.getMessage();
            s = null;
        }

        if (s != null) {
            temp = s.name;
        }
        httpItem.setText(temp);


        // Shows the finished form, replacing the wait form MainScreen displayed.
        ObveVia.instance.setDisplayable(instance);
    }
}
