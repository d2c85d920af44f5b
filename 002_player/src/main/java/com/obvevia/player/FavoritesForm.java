/*
 * Lists the saved stations in an exclusive choice group and acts on the selected one. Play stops
 * whatever plays, makes the station current and fires the main screen's own Play command. Delete
 * removes the station and rebuilds the list, and Details opens its info form with this form as the
 * way back. loadStations keeps the stations array and the choice group in step, and every
 * getInstance call and every delete runs it, so a selection index is also an index into stations.
 */
package com.obvevia.player;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The stored stations: play one (it becomes the current station and the main screen plays it),
 * delete one, show its details, or go back.
 */
public final class FavoritesForm extends Form implements CommandListener {
    private static FavoritesForm instance;
    private ChoiceGroup stationsGroup;
    /**
     * Parallel to stationsGroup: entry i of the group shows stations[i].name. It starts empty, so
     * commandAction never meets null before the first load.
     */
    private Station[] stations = new Station[0];
    private Command playCommand, deleteCommand, detailsCommand, backCommand;

    /**
     * Builds the form once; every call reads the stations again.
     */
    public static FavoritesForm getInstance() {
        if (instance == null) {
            instance = new FavoritesForm("Favorites");
            instance.stationsGroup = new ChoiceGroup("Stations:", ChoiceGroup.EXCLUSIVE);
            instance.append(instance.stationsGroup);
            instance.playCommand = new Command("Play", Command.SCREEN, 100);
            instance.deleteCommand = new Command("Delete", Command.SCREEN, 200);
            instance.detailsCommand = new Command("Details", Command.SCREEN, 300);
            instance.backCommand = new Command("Back", Command.BACK, 0);
            instance.addCommand(instance.playCommand);
            instance.addCommand(instance.deleteCommand);
            instance.addCommand(instance.detailsCommand);
            instance.addCommand(instance.backCommand);
            instance.setCommandListener(instance);
        }
        instance.loadStations();
        return instance;
    }

    private FavoritesForm(String title) {
        super(title);
    }

    private void loadStations() {
        // Cleared first so that showing the form again does not append the rows a second time.
        stationsGroup.deleteAll();
        try {
            stations = StationStore.loadStations();
        } catch (Exception e) {
            stations = new Station[0];
        }
        for (int i = 0; i < stations.length; i++) {
            stationsGroup.append(stations[i].name, null);
        }
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(backCommand)) {
            ObveVia.instance.setDisplayable(MainScreen.getInstance());
            return;
        }
        // This is -1 when the group has no entries, so every command but Back then does nothing.
        int index = stationsGroup.getSelectedIndex();
        if (index < 0) {
            return;
        }
        Station station = stations[index];
        if (command.equals(playCommand)) {
            // Ends any running stream and clears currentTask before the current station is
            // switched.
            PlaybackController.stop();
            StationStore.setCurrent(station, index);
            // getInstance re-reads the current station before its Play runs
            MainScreen mainScreen = MainScreen.getInstance();
            // Play goes through the main screen's own command handler, so the station is played
            // exactly as if Play had been chosen there.
            mainScreen.commandAction(mainScreen.playCommand, mainScreen);
            ObveVia.instance.setDisplayable(mainScreen);
        } else if (command.equals(deleteCommand)) {
            try {
                StationStore.deleteStation(station);
            } catch (Exception e) {
                e.toString();
            }
            // Reloaded whether or not the delete succeeded, so the list and the stations array
            // match the store again.
            loadStations();
        } else if (command.equals(detailsCommand)) {
            ObveVia.instance.setDisplayable(StationInfoForm.show(station, this));
        }
    }
}
