/*
 * Singleton form that searches stations by genre and keyword, one page at a time. show resets the
 * page to 1 and calls refresh, which rebuilds the list view on the caller's thread while a gauge
 * shows, then drops commands that cannot apply. Commands other than Cancel go through
 * pendingCommand to run on a new thread. Next and Previous change the page and call refresh again.
 * Play swaps the list for detail items and passes this form to PlaybackController.play, so
 * setMessage fills statusItem.
 */
package com.obvevia.player;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Same flow as SearchResultForm, but results come in pages from LicenseClient and Play and favorite
 * require registration.
 */
public final class PagedSearchForm extends Form implements StatusListener, 
    Runnable, CommandListener
{   

    /**
     * 1-based page number passed to searchStations; show resets it to 1 and only Next and Previous
     * in run change it.
     */
    private int page = 1;
    private String keyword,genre;
    
    /**
     * The single shared form; show builds it, its items and its commands on the first call only.
     */
    private static PagedSearchForm instance;

    private Command cancelCommand, playCommand, backCommand, favoriteCommand, nextCommand, previousCommand;
    /**
     * Command handed from commandAction to the worker thread in run; refresh and the end of run
     * set it back to null.
     */
    private Command pendingCommand = null;

    private StringItem urlItem, statusItem, bitrateItem, stationItem,
        genreItem;
    private ChoiceGroup resultsGroup;
    /**
     * Stations in the same order as the resultsGroup entries, so a selected index picks the
     * matching Station.
     */
    private Vector results = new Vector();

    /**
     * Each call overwrites genre and keyword and goes back to page 1, so a new search never
     * continues the old paging.
     */
    public static PagedSearchForm show(String genre,String keyword) {
        if (instance == null) {        
            instance = new PagedSearchForm("Search stations");
            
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
            instance.nextCommand = new Command("Next",Command.SCREEN, 450);
            instance.previousCommand = new Command("Previous",Command.SCREEN, 450);

        }

        instance.genre = genre;
        instance.keyword = keyword;
        instance.page = 1;
        instance.refresh();
        return instance;
    }

    /**
     * Clears items, removes and re-adds every list command, loads while the gauge shows, then
     * prunes commands. For example, page 1 with zero results leaves only Cancel, since Play, Next,
     * Previous and favorite are all removed.
     */
    private void refresh()
    {
        results.removeAllElements();
        instance.deleteAll();
        instance.removeCommands();
        
        
        instance.addCommands();
        
        Gauge g = new Gauge("Connecting to server...", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        g.setLayout(Item.LAYOUT_CENTER);
        // The index append returns is used to delete exactly the gauge once loadStations returns.
        int idx = instance.append(g);
        instance.loadStations();
        instance.delete(idx);
        

        // No results means nothing for Play to index and no further page, so Play and Next go.
        if (instance.results.size() == 0)
        {
            instance.removeCommand(instance.playCommand);
            instance.removeCommand(instance.nextCommand);
        }
        
        if (page == 1)
        {
            instance.removeCommand(instance.previousCommand);

        }
        
        if (instance.results.size() == 0)
        {
            instance.removeCommand(instance.favoriteCommand);
        }
        instance.append(instance.resultsGroup);
        
        // For page 2 this gives the title "Search stations ,Page=2   ".
        instance.setTitle("Search stations "+ ",Page="+page+"   ");
        
        
        // Reset various items
        instance.statusItem.setText("");
        // Clears the command and detail text left from the previous page so a later Play starts
        // from empty fields.
        instance.pendingCommand = null;
        instance.urlItem.setText("");
        instance.statusItem.setText("");
        instance.stationItem.setText("");
        instance.genreItem.setText("");
        instance.bitrateItem.setText("");
        
        
    }

    private PagedSearchForm(String title)
    {
        super(title);
    }

    
    /**
     * Replaces results with the vector searchStations returns and refills resultsGroup from it.
     * Any exception yields an empty vector and an empty group, which refresh treats as no results.
     */
    private void loadStations()
    {
        try {
        
            
            LicenseClient api = new LicenseClient();
            results = api.searchStations(genre,keyword,this.page);
            
            resultsGroup.deleteAll();
            
            for (int i = 0; i < results.size(); i++) {
                Station station = (Station)results.elementAt(i);
                resultsGroup.append(station.name, null);
            }
        
           resultsGroup.setFitPolicy(Choice.TEXT_WRAP_ON);
        } catch (Exception e) {
            results = new Vector();
            resultsGroup.deleteAll();
        }
         
    }

    /**
     * Back is not added here; only the detail view built by Play adds it.
     */
    private void addCommands() {
        instance.addCommand(playCommand);
        instance.addCommand(cancelCommand);
        instance.addCommand(favoriteCommand);
        instance.addCommand(nextCommand);
        instance.addCommand(previousCommand);

        instance.setCommandListener(this);
    }

    /**
     * Removes all six commands, Back included, so either view can be cleared.
     */
    private void removeCommands() {
        instance.removeCommand(playCommand);
        instance.removeCommand(cancelCommand);
        instance.removeCommand(backCommand);
        instance.removeCommand(favoriteCommand);
        instance.removeCommand(nextCommand);
        instance.removeCommand(previousCommand);
    }

    /**
     * Cancel is handled at once on the event thread: it stops playback and returns to MainScreen
     * without starting a worker.
     */
    public final void commandAction(Command c, Displayable s)
    {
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

    /**
     * Each test calls equals on a command field with pendingCommand as the argument, so a null
     * pendingCommand matches no branch instead of throwing.
     */
    public final void run()
    {
        if (playCommand.equals(pendingCommand))
        {
            // An unregistered user gets a modal alert that returns to this form; the early return
            // skips the reset of pendingCommand at the end.
            if (!ObveViaService.isRegistered())
            {
                Alert a = new Alert("Please, register", 
                        "You need to get the full version to use this option",
                        null, 
                        AlertType.INFO);
                a.setTimeout(Alert.FOREVER);
                ObveVia.instance.setDisplayable(a, this);
                return;
            }
            // Stopping first means the isPlaying check below decides whether the detail view is
            // built and a new stream started.
            PlaybackController.stop();

            // Play is removed when results are empty, and an exclusive group with entries always
            // has one selected, so this index lies inside results.
            Station station = (Station)results.elementAt(
                    resultsGroup.getSelectedIndex());
            bitrateItem.setText(String.valueOf(station.bitrate));
            urlItem.setText(station.url);

            if (!PlaybackController.state.isPlaying())
            {
                stationItem.setText(station.name);
                genreItem.setText(station.genre);
                
                // The detail view offers only Back and favorite; the resultsGroup selection is
                // kept for favorite to use.
                instance.deleteAll();
                instance.removeCommands();
                instance.addCommand(backCommand);
                instance.addCommand(favoriteCommand);
                instance.append(stationItem);
                instance.append(urlItem);
                instance.append(bitrateItem);
                instance.append(genreItem);
                instance.append(statusItem);

                PlaybackController.play(station.url, this);
            }
        }
        else if (backCommand.equals(pendingCommand))
        {
            // Back always stops playback and shows the same resultsGroup again without reloading
            // the page.
            PlaybackController.stop();
            
            instance.deleteAll();
            instance.removeCommands();
            instance.addCommands();
            instance.append(resultsGroup);
        }
        else if (nextCommand.equals(pendingCommand) && results.size() > 0)
        {
            // Guarded by a non-empty current page, so page 3 with results moves to page 4 and
            // refresh loads it.
            this.page ++;
            results.removeAllElements();
            refresh();
        }
        else if (previousCommand.equals(pendingCommand) && this.page > 1)
        {
            this.page --;
            results.removeAllElements();
            refresh();
        }
        else if (favoriteCommand.equals(pendingCommand))
        {
            // store the selected station as a favorite, set it as
            // current station and quit
                        
            try {
                
                // Same registration gate as Play; unregistered users stay on this form behind the
                // alert.
                if (!ObveViaService.isRegistered())
                {
                    Alert a = new Alert("Please, register", 
                            "You need to get the full version to use this option",
                            null, 
                            AlertType.INFO);
                    a.setTimeout(Alert.FOREVER);
                    ObveVia.instance.setDisplayable(a, this);
                    return;
                }

                if (PlaybackController.state.isPlaying())
                {
                    PlaybackController.stop();
                }

                Station station = (Station)results.elementAt(
                        resultsGroup.getSelectedIndex());

                if (station != null)
                {
                    // add station to favorites, and activate it
                    StationStore.addStation(station);
                    // The station is made current with 0 and MainScreen's play command runs as if
                    // chosen. Any exception is printed, and the display still returns to
                    // MainScreen.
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
        // Receives status text as the listener passed to PlaybackController.play and shows it in
        // statusItem.
        statusItem.setText(msg);
    }    
    public final void setEnabled(boolean state)
    {
    }

}
