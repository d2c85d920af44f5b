/*
 * Singleton form that lists the stations from ObveViaService.getHotPicks and lets the user play
 * one or add it to favorites. Each show call clears the form, loads the list on the caller's
 * thread behind a gauge, and removes commands that need a selection. Commands other than Cancel
 * pass through pendingCommand to run on a new thread. Play shows station details and starts
 * playback with this form as the status listener. Back returns to the list without reloading, and
 * favorite stores the station and goes back to MainScreen.
 */
package com.obvevia.player;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class SearchResultForm extends Form implements StatusListener, 
    Runnable, CommandListener
{   

    private static SearchResultForm instance;

    private Command cancelCommand, playCommand, backCommand, favoriteCommand;
    private Command pendingCommand = null;

    private StringItem urlItem, statusItem, bitrateItem, stationItem,
        genreItem;
    private ChoiceGroup resultsGroup;
    /**
     * Stations in resultsGroup order, so the selected index picks the matching Station.
     */
    private Vector results = new Vector();

    /**
     * Items and commands are created on the first call only; every call reloads the list and
     * resets the shared state.
     */
    public static SearchResultForm show() {
        if (instance == null) {        
            instance = new SearchResultForm("Search stations");
            
            instance.resultsGroup = new ChoiceGroup("Please choose from results:",
                    ChoiceGroup.EXCLUSIVE);

            instance.urlItem = new StringItem("URL:", "");
            instance.stationItem = new StringItem("Station :", "");
            instance.statusItem = new StringItem("station status : ", "");
            instance.bitrateItem = new StringItem("bitrate :", "");            
            instance.genreItem = new StringItem("Genre :", "");            

            // Create commands.

            instance.cancelCommand = new Command("Cancel", Command.EXIT, 0);
            instance.playCommand = new Command("Play", Command.SCREEN, 300);
            instance.backCommand = new Command("Back", Command.SCREEN, 400);
            instance.favoriteCommand = new Command("Add to favorites",
                    Command.SCREEN, 500);

        }

        instance.results.removeAllElements();
        instance.deleteAll();
        instance.removeCommands();
        
        
        instance.addCommands();

        Gauge g = new Gauge("Connecting to server...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        g.setLayout(Item.LAYOUT_CENTER);
        // The index append returns is used to delete exactly the gauge once loading ends.
        int idx = instance.append(g);
        instance.loadResults();
        instance.delete(idx);
        
       
        // With no results there is nothing to select, so Play and favorite are removed and run
        // never indexes an empty vector.
        if (instance.results.size() == 0)
        {
            instance.removeCommand(instance.playCommand);
        }
        if (instance.results.size() == 0)
        {
            instance.removeCommand(instance.favoriteCommand);
        }
        instance.append(instance.resultsGroup);

        
        // Reset various items
        instance.statusItem.setText("");
        // Clears the command and detail text left from an earlier visit.
        instance.pendingCommand = null;
        instance.urlItem.setText("");
        instance.statusItem.setText("");
        instance.stationItem.setText("");
        instance.genreItem.setText("");
        instance.bitrateItem.setText("");

        return instance;
    }

    private SearchResultForm(String title)
    {
        super(title);
    }

    
    /**
     * Replaces results with the returned vector and lists each station's name; on an exception
     * results becomes empty, which show treats as no results.
     */
    private void loadResults()
    {
        try {
        
            
            results = ObveViaService.getHotPicks();
    
            resultsGroup.deleteAll();
            
            for (int i = 0; i < results.size(); i++) {
                Station station = (Station)results.elementAt(i);
                resultsGroup.append(station.name, null);
            }
        
        } catch (Exception e) {
            results = new Vector();
        }
        
    }

    /**
     * Back is left out; only the detail view built by Play adds it.
     */
    private void addCommands() {
        instance.addCommand(playCommand);
        instance.addCommand(cancelCommand);
        instance.addCommand(favoriteCommand);

        instance.setCommandListener(this);
    }

    /**
     * Removes all four commands so either view can be cleared.
     */
    private void removeCommands() {
        instance.removeCommand(playCommand);
        instance.removeCommand(cancelCommand);
        instance.removeCommand(backCommand);
        instance.removeCommand(favoriteCommand);
    }

    public final void commandAction(Command c, Displayable s)
    {
        // Cancel runs on the event thread: it stops playback and returns to MainScreen without
        // starting a worker.
        if (c.equals(cancelCommand))
        {
            PlaybackController.stop();
            ObveVia.instance.setDisplayable(MainScreen.getInstance());
            return;
        }

        pendingCommand = c;

        // Create a new thread, since there are blocking
        // I/O calls.  We must not block the event thread.
        Thread t = new Thread(this);
        t.start();
    }

    public final void run()
    {
        // pendingCommand must be set before this runs; commandAction always sets it before
        // starting the thread.
        if (pendingCommand.equals(playCommand))
        {
            // Stopping first means the isPlaying check below decides whether the detail view is
            // built and playback started.
            PlaybackController.stop();

            Station station = (Station)results.elementAt(
                    resultsGroup.getSelectedIndex());
            bitrateItem.setText(String.valueOf(station.bitrate));
            urlItem.setText(station.url);

            if (!PlaybackController.state.isPlaying())
            {
                stationItem.setText(station.name);
                genreItem.setText(station.genre);
                
                instance.deleteAll();
                instance.removeCommands();
                instance.addCommand(backCommand);
                instance.addCommand(favoriteCommand);
                instance.append(stationItem);
                instance.append(urlItem);
                instance.append(bitrateItem);
                instance.append(genreItem);
                instance.append(statusItem);

                // Passing this form as listener sends status text to setMessage, which fills
                // statusItem.
                PlaybackController.play(station.url, this);
            }
        }
        else if (pendingCommand.equals(backCommand))
        {
            // Back stops playback only if it is playing, then shows the same resultsGroup; the
            // list is not reloaded.
            if (PlaybackController.state.isPlaying())
            {
                PlaybackController.stop();
            }

            instance.deleteAll();
            instance.removeCommands();
            instance.addCommands();
            instance.append(resultsGroup);
        }
        else if (pendingCommand.equals(favoriteCommand))
        {
            // store the selected station as a favorite, set it as
            // current station and quit
                        
            try {

                if (PlaybackController.state.isPlaying())
                {
                    PlaybackController.stop();
                }

                // The index selected in the list view is still set in the detail view, so favorite
                // picks the station shown. Any exception is printed, and the form still returns to
                // MainScreen.
                Station station = (Station)results.elementAt(
                        resultsGroup.getSelectedIndex());

                if (station != null)
                {
                    // add station to favorites, and activate it
                    StationStore.addStation(station);
                    // The station is made current with 0, and MainScreen's play command runs as if
                    // the user chose it.
                    StationStore.setCurrent(station, 0);
                    MainScreen.getInstance().commandAction(
                            MainScreen.getInstance().playCommand,
                            MainScreen.getInstance());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // could not resolve station, ignore
            }

            // return to main screen
            ObveVia.instance.setDisplayable(MainScreen.getInstance());

        }

        pendingCommand = null;
    }

    public final void setMessage(String msg)
    {
        statusItem.setText(msg);
    }    
    public final void setEnabled(boolean state)
    {
    }
}
