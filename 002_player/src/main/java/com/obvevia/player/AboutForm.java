/*
 * Singleton About screen that fills itself on a background thread with the app version, the ID
 * returned by ObveViaService.resolveImei and the registration status. getInstance builds the form
 * and its two commands once, then starts a refresh thread on every call. OK returns to MainScreen,
 * while any other command starts the same thread with pendingCommand set, so run first clears the
 * stored ID through getDeviceId before reading it back.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class AboutForm
extends Form
implements Runnable,
CommandListener {
    private Command okCommand;
    private Command renewCommand;
    private Command pendingCommand;
    private static AboutForm instance;
    private String rbid;

    public static AboutForm getInstance() {
        if (instance == null) {
            instance = new AboutForm("About obveVia");
            instance.okCommand = new Command("OK", Command.EXIT, 0);
            instance.renewCommand = new Command("Renew ID", Command.EXIT, 0);
            instance.addCommand(instance.okCommand);
            instance.addCommand(instance.renewCommand);
            instance.setCommandListener(instance);
        }
        // Clearing it makes a plain getInstance call only redisplay the ID, never renew it.
        instance.pendingCommand = null;
        new Thread(instance).start();
        return instance;
    }

    private AboutForm(String title) {
        super(title);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(this.okCommand)) {
            ObveVia.instance.setDisplayable(MainScreen.getInstance());
            return;
        }
        // Network lookups run off the event thread; run compares pendingCommand with renewCommand
        // to tell a Renew ID press from a plain refresh.
        this.pendingCommand = command;
        new Thread(instance).start();
    }

    public final void run() {
        if (this.pendingCommand == this.renewCommand) {
            ObveViaService.getDeviceId();
        }
        // Reset before the lookup so a later refresh started by getInstance does not renew again.
        this.pendingCommand = null;
        this.rbid = ObveViaService.resolveImei();
        if (this.rbid.length() < 1) {
            this.rbid = "not set";
        }
        // The form is emptied first so each refresh replaces the text instead of appending to it.
        instance.deleteAll();
        instance.append("obveVia 1.58\r\n");
        instance.append(new StringBuffer().append("RBID=").append(this.rbid).append("\r\n").toString());
        String status = "Registered";
        if (!ObveViaService.isRegistered()) {
            status = "Not-Registered";
        }
        instance.append(new StringBuffer().append("type= ").append(0).append(",").append(status).toString());
        instance.append("Welcome to obveVia.\r\n");
        instance.append("This is an internet radio player for your phone.\r\nIf your device is compatible, you can listen live Internet radio stations.\r\nFor more details, terms and conditions please visit www.streamapp.example\r\n\r\n(C) 2005-2010 Acme Apps\r\nwww.acmeapps.example");
    }
}
