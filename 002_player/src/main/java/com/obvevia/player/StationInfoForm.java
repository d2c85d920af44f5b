/*
 * Displays one station's name, URL, genre and bitrate, with Back returning to whichever form
 * opened it. show creates the single form on its first call and, on every call, records the
 * calling form and refills the items from the given station. Because the caller and station are
 * kept in static fields, only the most recent call is remembered.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class StationInfoForm extends Form implements CommandListener {
    private Command backCommand;
    private static Form previous;
    private static StringItem bitrateItem;
    private static StringItem genreItem;
    private static Station station;
    private static StringItem nameItem;
    private static StationInfoForm instance;
    private static StringItem urlItem;


    /**
     * The bitrate number is shown as text, so a station with bitrate 128 displays "128".
     */
    public static StationInfoForm show(final Station station, final Form form) {

        if (instance == null) {
            instance = new StationInfoForm("Station Info");
            instance.append(nameItem = new StringItem("name :", ""));
            instance.append(urlItem = new StringItem("URL :", ""));
            instance.append(genreItem = new StringItem("genre :", ""));
            instance.append(bitrateItem = new StringItem("bitrate :", ""));
            instance.setCommandListener(instance);
            instance.backCommand = new Command("Back", Command.EXIT, 0);
            instance.addCommand(instance.backCommand);
            instance.setCommandListener(instance);
        }
        // Overwritten on each call, so Back always leads to the form passed by the latest show.
        previous = form;
        StationInfoForm.station = station;
        nameItem.setText(station.name);
        urlItem.setText(station.url);
        genreItem.setText(station.genre);
        bitrateItem.setText(String.valueOf(StationInfoForm.station.bitrate));
        return instance;
    }

    private StationInfoForm(final String s) {
        super(s);
    }

    /**
     * Back is the only command added, and it shows the remembered form again.
     */
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command.equals(instance.backCommand)) {
            ObveVia.instance.setDisplayable(previous);
        }
    }
}
