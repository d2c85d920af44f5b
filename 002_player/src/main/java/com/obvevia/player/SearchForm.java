/*
 * Shows one shared search form with a text field and a genre list fetched from the directory
 * service, and runs the chosen search on a worker thread. getInstance builds the form on first use
 * and fetches the genres again while the list is still empty. commandAction hands every command
 * except Back to run through pendingCommand. run shows a wait screen, then the PagedSearchForm for
 * the query and genre.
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
import javax.microedition.lcdui.TextField;

public final class SearchForm extends Form implements Runnable, CommandListener
{
    private Command pendingCommand;
    private static SearchForm instance = null;
    private Command backCommand;
    private Command searchCommand;
    private TextField searchField;
    private ChoiceGroup genreChoice;
    private Vector genres;
    private String query;
    private String genre;
  
    /**
     * Every call clears the search text and pendingCommand, so the form reopens blank; the second
     * genre check only matters on later calls, fetching again when an earlier fetch returned no
     * genres.
     */
    public static SearchForm getInstance() 
    {
        if (instance == null) 
        {
            instance = new SearchForm("Search for stations");
            instance.pendingCommand = null;
            instance.genres = new Vector();
            instance.genreChoice = new ChoiceGroup("Genres:", ChoiceGroup.EXCLUSIVE);
            instance.searchField = new TextField("Search : ", "", 50, TextField.ANY);
            
            instance.append("\r\n");
            instance.append(instance.searchField);
            
            if (instance.genres.size() == 0) 
            {
                instance.loadGenres();
            }
            
            instance.append(instance.genreChoice);
            
            instance.backCommand = new Command("Back", Command.EXIT, 0);
            instance.searchCommand = new Command("Search", Command.SCREEN, 300);
            instance.addCommand(instance.searchCommand);
            instance.addCommand(instance.backCommand);
            instance.setCommandListener(instance);
        }
        
        if (instance.genres.size() == 0) 
        {
            instance.loadGenres();
        }

        instance.pendingCommand = null;
        instance.searchField.setString("");
        
        return instance;
    }

    /**
     * The list is emptied before it is filled, so repeated loads do not duplicate entries; "any"
     * is always index 0, which run maps to an empty genre.
     */
    private void loadGenres() 
    {
        LicenseClient licenseClient = new LicenseClient();
        
        genres = licenseClient.fetchGenres();
        
        genreChoice.deleteAll();
        
        genreChoice.append("any", null);
        
        for (int i = 0; i < genres.size(); i++) 
        {
            genreChoice.append((String) genres.elementAt(i), null);
        }
    }
    
    private SearchForm( String title )
    {
        super(title);
    }
    
    public final void commandAction(Command command, Displayable displayable) 
    {
        if (command.equals(backCommand)) 
        {
            ObveVia.instance.setDisplayable(MainScreen.getInstance());
            
            return;
        }
        
        // The search is not done here: the command is stored and run on a new thread, keeping the
        // wait screen and PagedSearchForm.show work off the thread that delivered the command.
        pendingCommand = command;
        
        Thread thread = new Thread(this);
        
        thread.start();
    }

    public final void run() 
    {
        if (searchCommand.equals(pendingCommand)) 
        {
            Form form = new Form("Please wait a moment");
            Gauge gauge = new Gauge("one moment please", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            gauge.setLayout(Item.LAYOUT_CENTER);
            form.append(gauge);
            
            ObveVia.instance.setDisplayable(form);
            
            query = searchField.getString();
            
            int index = genreChoice.getSelectedIndex();
            
            // Index 0 is the "any" entry, sent as an empty genre string.
            if (index == 0) 
            {
                genre = "";
                
            } else {
                
                genre = genreChoice.getString(genreChoice.getSelectedIndex());
            }
            
            PagedSearchForm pagedSearchForm = PagedSearchForm.show(genre, query);
            
            ObveVia.instance.setDisplayable(pagedSearchForm);
        }
        
        // Cleared in every case so the next command starts from a known state.
        pendingCommand = null;
    }
}
