/*
 * A MIDlet that plays internet radio stations from a stored list and is its own command listener
 * for every screen. startApp shows a splash and opens the settings. A background thread then
 * checks MP3 support and the latest news before the station list appears. Each screen is built
 * lazily by a get_ method and kept in a field, and commandAction routes each command to that
 * screen's handler by comparing the current displayable with those fields. Choosing a station
 * shows the player form, starts the settings and the run flag, and launches an RBBasicPlayer
 * thread that is given the station URL and this object. The info form's state (station and action)
 * is shared by the list, info, yes/no and Autoload code.
 */
package com.obvevia.player;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.midlet.MIDlet;

public class mRadioMidlet extends MIDlet implements CommandListener, PlayerForm {
    
	/**
	 * Shows the splash before the settings load, so something is on screen during the read. A
	 * settings failure is only reported in the alert, and startup continues. startApp runs again
	 * after a pause, so each resume repeats the splash and the device and news checks.
	 */
	private void Initialize()
	{
		this.showSplash();
		try
		{
			settings.open();
		}
		catch(Exception e)
		{
			showErrInfo("reading stettings", e);
		}
	}
	
	/**
	 * Screens are compared by identity in commandAction, so a form that is rebuilt later (news,
	 * news check, yes/no) is always stored back into its field before it is shown.
	 */
	Form addWizard = null;
	
    Form settingsForm = null;
	Form playerForm = null;
    Form aboutForm = null;
    Form helpForm = null;
	Form splashForm = null;
	Form NewsForm = null;
	Form NewsCheckForm = null;
    Form YesNoMsgBox = null;
    Form UpdatingForm = null;
	
	/**
	 * Holds the station and the action (new, edit, delete) for the info form; getInfoForm,
	 * infoFormCommand, yesnoCommand and Autoload all read and write it.
	 */
	RadioInfoForm radioInfo = null;
	Settings settings = new Settings();
	
	/**
	 * Log text on the player form. addLog and setLog write into it, so get_playerForm must have
	 * created it first.
	 */
	StringItem logItem = null;
	TextField radioName = null;
	TextField radioGenre = null;
	TextField radioURL = null;
    /**
     * URL field of the add wizard, kept apart from radioURL on the info form; Autoload reads one
     * or the other depending on its mode.
     */
    TextField radioURL2 = null;
	
	TextField radioQuality = null;
	ImageItem logoItem = null;
	ImageItem adItem = null;
    ImageItem smsLogoItem = null;
	
	
	/**
	 * Settings form inputs. They are created once and refilled from settings each time the form is
	 * shown.
	 */
	TextField BufferSizeItem = null;
	TextField ChunckSizeItem = null;
    TextField MinPlayItem = null;
	TextField DebugLevelItem = null;
	TextField TimeOut1Item = null;
	TextField TimeOut2Item = null;
    
    ChoiceGroup BuffersField = null;
	ChoiceGroup KeepSockField = null;
	ChoiceGroup KeepOutField = null;
    
    ChoiceGroup FlushOutField = null;
	ChoiceGroup CloseOutField = null;
	ChoiceGroup KeepInField = null;
    
	
	StringItem infoItem = null;

	/**
	 * One alert is reused for every error message, so a new error replaces the text of one still
	 * showing.
	 */
	Alert msgBox = new Alert("obveVia");
	
	/**
	 * Rows of stationsList are appended in the order of stations, so row i is stations[i];
	 * curStation is the row chosen by the last list command.
	 */
	List stationsList;
	StationInfo[] stations;
	int curStation;
	
    Image logoImage = null;	
	Image adImage = null;
    Image smsLogo;
		
	Form dbgForm;
	
	/**
	 * Set true when a station starts playing and false when the user stops it.
	 */
	RunFlag doRun = new RunFlag();
	
	/* Commands */
	
	static final Command addWizCommand = new Command("add new",
            Command.SCREEN,
            1);
    
    static final Command playCommand = new Command("play",
            Command.SCREEN,
            1);
	
	static final Command settingsCommand = new Command("settings",
			Command.SCREEN,
			1);
	
	static final Command exitCommand = new Command("exit",
			Command.EXIT,
			1);
	
	static final Command stopCommand = new Command("stop",
			Command.STOP,
			1);
	
	static final Command saveCommand = new Command("save",
			Command.SCREEN,
			1);
	
	/**
	 * Labelled "autoload", this command fetches station details from a URL on both the info form
	 * and the add wizard.
	 */
	static final Command updateCommand = new Command("autoload",
			Command.SCREEN,
			1);
	
	static final Command editCommand = new Command("edit",
	        Command.SCREEN,
            1);
	/**
	 * Also used on the news form, where it clears the saved news instead of removing a station.
	 */
	static final Command deleteCommand = new Command("remove",
	        Command.SCREEN,
            1);

	static final Command listCommand = new Command("list",
		        Command.SCREEN,
	            1);
	
    static final Command aboutCommand = new Command("about",
        Command.SCREEN,
        1);

    static final Command helpCommand = new Command("help",
        Command.SCREEN,
        1);

	static final Command newsCommand = new Command("Last news",
        Command.SCREEN,
        1);

    static final Command okCommand = new Command("OK",
            Command.OK,
            1);
    static final Command backCommand = new Command("BACK",
            Command.BACK,
            1);
	
	static final Command continueCommand = new Command("continue",
	        Command.OK,
            1);
    static final Command skipCommand = new Command("skip",
            Command.OK,
            1);
	
    static final Command yesCommand = new Command("yes",
            Command.OK,
            1);
    static final Command noCommand = new Command("no",
            Command.BACK,
            1);
    	
	/**
	 * About and help share one handler, as do the news and news-check forms. Commands from any
	 * other displayable, such as the splash, are ignored.
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (displayable == settingsForm)
		{
			settingsCommand(command);
		}else if (displayable == playerForm)
		{
			playerCommand(command);
		}else if (displayable == stationsList)
		{
			stationsListCommand(command);
		}else if (displayable == radioInfo)
		{
			infoFormCommand(command);
		}else if (displayable == aboutForm)
		{
			aboutCommands(command);
		}else if (displayable == helpForm)
		{
			aboutCommands(command);
		}else if (displayable == dbgForm)
		{
			dbgCommands(command);
		}else if(displayable == NewsForm )
		{
			NewsCommand(command);
		}else if(displayable == NewsCheckForm)
		{
			NewsCommand(command);
		}else if(displayable == YesNoMsgBox)
		{
			yesnoCommand(command);
		}else if(displayable == addWizard)
		{
			addWizardCommand(command);
		}else if(displayable == UpdatingForm)
        {
            updatingCommand(command);
        }
	}
		
	public void startApp() {
		this.Initialize();
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
	}

	/**
	 * Builds the alert text from the caller's text plus details. For an IOException with message
	 * "timeout" and txt "reading stations list" the result is "reading stations list\nnetwork
	 * error. details:\ntimeout". Other exceptions add their class and message; null adds nothing.
	 * After 2000 ms the display returns to the screen shown before the alert.
	 */
	void showErrInfo(String txt, Exception e)
	{
		String title = txt;
		
		if (e != null)
		{
			if (e instanceof IOException)
			{
				title += "\nnetwork error. details:\n"+e.getMessage();
			}else
			{
				title += "\n"+e.getClass()+" "+e.getMessage();
			}
		}
		msgBox.setType(AlertType.ERROR);
		msgBox.setString(title);
		msgBox.setTimeout(2000);
		Display.getDisplay(this).setCurrent(msgBox);
	}
	
	void showErrInfo(String txt)
	{
		msgBox.setType(AlertType.ERROR);
		msgBox.setString(txt);
		msgBox.setTimeout(2000);
		Display.getDisplay(this).setCurrent(msgBox);
	}
	
	/**
	 * Handles exit, settings and list commands: exit clears the display before notifying the
	 * platform that the MIDlet is destroyed.
	 */
	void mainCommand(Command command)
	{
		if (command == exitCommand)
        {
            Display.getDisplay(this).setCurrent(null);
            destroyApp(true);
            notifyDestroyed();
        }else if (command == settingsCommand)
        {
            Display.getDisplay(this).setCurrent(get_settingsForm());
        }else if (command == listCommand)
        {
            Display.getDisplay(this).setCurrent(get_stationsList());
        }
	}
	
	/**
	 * Exit leaves without saving anything. Save parses every field as an int, stores the buffer
	 * type and connection flags, then reloads the list.
	 */
	void settingsCommand(Command command)
	{
		
		if (command == exitCommand)
        {
            Display.getDisplay(this).setCurrent(get_stationsList());
        }else if (command == saveCommand)
        {
        	settings.setBufferSize(Integer.parseInt(BufferSizeItem.getString()));
            settings.setReadChunck(Integer.parseInt(ChunckSizeItem.getString()));
            // The debug field holds at most two characters, so its value fits in a byte.
            settings.setDebugLevel((byte)Integer.parseInt(DebugLevelItem.getString()));
            settings.setTimeout1(Integer.parseInt(TimeOut1Item.getString()));
            settings.setTimeout2(Integer.parseInt(TimeOut2Item.getString()));
            settings.setPlayChunck(Integer.parseInt(MinPlayItem.getString()));
            
            settings.setBufferType(getSelectedBufferType());
            settings.setConnFlags(getSockOps());
            
            Display.getDisplay(this).setCurrent(get_stationsList());
        }
	}
	
	void playerCommand(Command command)
	{
		if (command == stopCommand)
		{
			// Clears the run flag and stops the settings before leaving the player screen.
			doRun.setFlag(false);
			settings.stop();
            if (settings.getDebugLevel() > 300)
            {
                System.out.println(dump);
                Display.getDisplay(this).setCurrent(get_dbgForm());
            }
            else            
            {
                Display.getDisplay(this).setCurrent(get_stationsList());
            }
		}
	}
	
	
	/**
	 * Mutable holder for the playing state, reached through doRun.
	 */
	class RunFlag
	{
		boolean bRun = false;
		public boolean getFlag()
		{
			return bRun;
		}
		
		public void setFlag(boolean val)
		{
			bRun = val;
		}
	}
	
	/**
	 * Loads the image once. If loading fails the field stays null and the load is retried on the
	 * next call; callers pass the result, null or not, to an ImageItem.
	 */
	Image get_logoImage()
	{
		try
		{
			if (logoImage == null)
				logoImage = Image.createImage("/ObveVia_Logo.gif");
		}catch (Exception e)
		{
			
		}
		return logoImage;
	}

    Image get_SMS_LogoImage()
    {
        try
        {
            if (smsLogo == null)
                smsLogo = Image.createImage("/smslogo.png");
        }catch (Exception e)
        {
            
        }
        return smsLogo;
    }
	Image get_adImage()
	{
		try
		{
			if (adImage == null)
				adImage = Image.createImage("/ad.png");
		}catch (Exception e)
		{
			
		}
		return adImage;
	}
	
	/**
	 * The splash form is built once and reused on later starts.
	 */
	void showSplash()
	{
		if (splashForm == null)
		{
			splashForm = new Form("obveVia");
			splashForm.append(get_logoItem());
		}
		Display.getDisplay(this).setCurrent(splashForm);
		// The splash stays up for 2 s, then the device and news checks run, on a thread of their
		// own so that startApp returns at once.
		new Thread()
		{
			public void run()
			{
				try
				{
					Thread.sleep(2000);
					CheckDevice();
				}catch (Exception e)
				{
					
				}
			}
		}.start();
	}
	/**
	 * The list widget is built once, but its rows are reloaded from StationsDB on every call, so
	 * edits and removals show at once. If reading fails the list stays empty, and no station can
	 * be chosen.
	 */
	List get_stationsList()
	{
		if (stationsList == null)
		{
			stationsList = new List("TTR obveVia - play list", Choice.IMPLICIT);
            stationsList.addCommand(editCommand);
            stationsList.addCommand(addWizCommand);
            stationsList.addCommand(deleteCommand);
			stationsList.addCommand(exitCommand);
			stationsList.addCommand(settingsCommand);
            stationsList.addCommand(helpCommand);
            stationsList.addCommand(aboutCommand);
			stationsList.addCommand(newsCommand);
			stationsList.setSelectCommand(playCommand);
			stationsList.setCommandListener(this);
			
		}
		stationsList.deleteAll();
		try
		{
			stations = new StationsDB().getStationsList();
			for( int i=0; i < stations.length; i++)
			{
				stationsList.append(stations[i].getName(), null);
			}
		}catch (Exception e)
		{
			showErrInfo("reading stations list", e);
		}
		return stationsList;
	}
	
	void stationsListCommand(Command command)
	{
		// getSelectedIndex is -1 on an empty list, so edit, remove and play do nothing with no
		// stations.
		curStation = stationsList.getSelectedIndex();
		if (command == editCommand && curStation >= 0)
		{
			Display.getDisplay(this).setCurrent(getInfoForm(stations[curStation], RadioInfoForm.FOR_EDIT));
		}else if (command == deleteCommand && curStation >= 0)
		{
			Display.getDisplay(this).setCurrent(getInfoForm(stations[curStation], RadioInfoForm.FOR_DELETE));
		}else if (command == exitCommand)
		{
			Display.getDisplay(this).setCurrent(null);
            destroyApp(true);
            notifyDestroyed();
		}else if (command == playCommand && curStation >= 0)
		{
			// The buffer must hold at least one read chunk: buffer 6000 with chunk 400 passes,
			// buffer 300 with chunk 400 is rejected.
			if (settings.getBufferSize() < settings.getReadChunck())
			{
				showErrInfo("wrong settings buffer size could not be smaller then its chunk", null);
			}else
			{
				// The player form (and so logItem) exists before the player thread starts and
				// calls back into this object.
				Display.getDisplay(this).setCurrent(get_playerForm());
				settings.start();
				doRun.setFlag(true);
				
				// Clears the trace so it covers only this playback.
				dump = "";			
				
				// The player gets the selected station's URL and this object as its PlayerForm. It
				// runs on its own thread so the UI keeps handling the stop command.
				RBBasicPlayer rbPlayer = new RBBasicPlayer(stations[curStation].getURL(), this);
				
				
				new Thread(rbPlayer).start();
			}
		}
		else if (command == settingsCommand)
		{
			Display.getDisplay(this).setCurrent(get_settingsForm());
		}
        else if (command == aboutCommand)
        {
            Display.getDisplay(this).setCurrent(get_aboutForm());
        }
        else if (command == newsCommand)
        {
            Display.getDisplay(this).setCurrent(get_NewsForm());
        }
		else if (command == helpCommand)
        {
            Display.getDisplay(this).setCurrent(get_helpForm());
        }
		else if (command == addWizCommand)
        {
            Display.getDisplay(this).setCurrent(get_AddWizard());
        }
	}
	
	/**
	 * Built once; the log text is cleared only when the form is first created.
	 */
	private Form get_playerForm()
	{
		if (playerForm == null)
		{
			playerForm = new Form("now playing");
			playerForm.addCommand(stopCommand);
			playerForm.append(get_adItem());
			playerForm.append(get_logItem());
			playerForm.setCommandListener(this);
		}
		return playerForm;
	}
	
	/**
	 * Fields are created and added once; after that every call overwrites them with stored
	 * settings, so unsaved edits from an earlier visit are dropped.
	 */
	private Form get_settingsForm()
	{
		if (settingsForm == null)
		{
			settingsForm = new Form("radio settings");
			settingsForm.addCommand(saveCommand);
			settingsForm.addCommand(exitCommand);
			
			settingsForm.append(get_ChunckSizeItem());
			settingsForm.append(get_BufferSizeItem());
			settingsForm.append(get_DebugLevelItem());
			settingsForm.append(get_MinPlaySizeItem());
			
			settingsForm.append(get_TimeOut1Item());
			settingsForm.append(get_TimeOut2Item());
            
			settingsForm.append(get_BuffersField());
            
			settingsForm.append(get_KeepSockField());
			settingsForm.append(get_KeepOutField());
			settingsForm.append(get_KeepInField());
			
            settingsForm.append(get_CloseOutField());
			settingsForm.append(get_FlushOutField());
			
			
			settingsForm.setCommandListener(this);
		}
		
		ChunckSizeItem.setString(""+settings.getReadChunck());
		BufferSizeItem.setString(""+settings.getBufferSize());
		DebugLevelItem.setString(""+settings.getDebugLevel());
		TimeOut1Item.setString(""+settings.getTimeout1());
		TimeOut2Item.setString(""+settings.getTimeout2());
        MinPlayItem.setString(""+settings.getPlayChunck());

        // The stored buffer type is used directly as the choice index: 0 is BASIC, 1 is DOUBLE.
        BuffersField.setSelectedIndex(settings.getBufferType(), true);
        setSockOps();
        
		return settingsForm;
	}
    
	/**
	 * Each numeric field accepts up to 7 characters, so values up to 9999999. The initial texts
	 * are replaced by stored settings whenever the form is shown.
	 */
	TextField get_ChunckSizeItem()
	{
		if (ChunckSizeItem == null)
			ChunckSizeItem = new TextField("chunck size", "400",7,TextField.DECIMAL);
		return ChunckSizeItem;
	}
	
    TextField get_MinPlaySizeItem()
    {
        if (MinPlayItem == null)
            MinPlayItem = new TextField("min play", "1024",7,TextField.DECIMAL);
        return MinPlayItem;
    }
	TextField get_DebugLevelItem()
	{
		if (DebugLevelItem == null)
			DebugLevelItem = new TextField("debugLevel", "0",2,TextField.DECIMAL);
		return DebugLevelItem;
	}
	
	TextField get_TimeOut1Item()
	{
		if (TimeOut1Item == null)
			TimeOut1Item = new TextField("timeout 1", "6000",7,TextField.DECIMAL);
		return TimeOut1Item;
	}
	
	TextField get_TimeOut2Item()
	{
		if (TimeOut2Item == null)
			TimeOut2Item = new TextField("timeout 2", "60000",7,TextField.DECIMAL);
		return TimeOut2Item;
	}
    
	TextField get_BufferSizeItem()
	{
		if (BufferSizeItem == null)
			BufferSizeItem = new TextField("buffer size", "6000",7,TextField.DECIMAL);
		return BufferSizeItem;
	}
	
	/**
	 * Puts a line break after the log so later items start on a new line.
	 */
	StringItem get_logItem()
	{
		if (logItem == null)
		{
			logItem = new StringItem("now playing:", "");
			logItem.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		}
		logItem.setText("");
		return logItem;
	}
    
    StringItem get_InfoItem()
    {
        if (infoItem == null)
        {
            infoItem = new StringItem("",
                "obveVia v.1.1m\nwww.streamhive.example\n\n(C) 2006, Acme Software Ltd\nwww.acme-software.example");
            infoItem.setLayout(StringItem.LAYOUT_CENTER|
                StringItem.LAYOUT_VCENTER|
                StringItem.LAYOUT_NEWLINE_AFTER
                );
        }
        return infoItem;
    }
	
	/**
	 * Info form text fields accept up to 500 characters; quality is numeric.
	 */
	TextField get_radioNameItem()
	{
		if (radioName == null)
		{
			radioName = new TextField("name", "",
				500, TextField.ANY);
		}
		return radioName;
	}
	
	TextField get_radioGenreItem()
	{
		if (radioGenre == null)
		{
			radioGenre = new TextField("genre", "",
				500, TextField.ANY);
		}
		return radioGenre;
	}
	
	TextField get_radioURLItem()
	{
		if (radioURL == null)
		{
			radioURL = new TextField("url", "",
				500, TextField.URL);
		}
		return radioURL;
	}
	
	TextField get_radioQualityItem()
	{
		if (radioQuality == null)
		{
			radioQuality = new TextField("quality", "",
				500, TextField.DECIMAL);
		}
		return radioQuality;
	}
	
	// action: 1 = delete, 2 = edit, 3 = add new
	Form getInfoForm(StationInfo info, byte action)
	{
		
		// Any action other than the three listed keeps the title "view".
		String title = "view";
		switch(action)
		{
		case RadioInfoForm.FOR_NEW:
			title = "add new";
			break;
		case RadioInfoForm.FOR_DELETE:
			title = "delete from list";
			break;
		case RadioInfoForm.FOR_EDIT:
			title = "edit details";
			break;
		}
		
		// The form is built once; the title, action and station are replaced on each call.
		if (radioInfo == null)
		{
			radioInfo = new RadioInfoForm(title);
			radioInfo.addCommand(okCommand);
			radioInfo.addCommand(backCommand);
            radioInfo.addCommand(updateCommand);
			radioInfo.append(get_radioNameItem());
			radioInfo.append(get_radioGenreItem());
			radioInfo.append(get_radioURLItem());
			radioInfo.append(get_radioQualityItem());
			radioInfo.setCommandListener(this);
		}
		radioInfo.setTitle(title);
		radioInfo.action = action;
		// For a new station, the info argument is ignored (Autoload passes null), a fresh
		// StationInfo is attached and all fields are blanked.
		if (action == RadioInfoForm.FOR_NEW)
		{
			radioInfo.stationInfo = new StationInfo();
			radioName.setString("");
			radioGenre.setString("");
			radioURL.setString("");
			radioQuality.setString("");
			return radioInfo;
		}
		// Edit and delete need a non-null info, whose values fill the fields.
		radioInfo.stationInfo = info;
		radioName.setString(info.getName());
		radioGenre.setString(info.getGenre());
		radioURL.setString(info.getURL());
		radioQuality.setString(""+info.getQuality());
		// Delete never shows the info form: it returns a yes/no box, and yesnoCommand deletes
		// radioInfo.stationInfo, which was set just above.
		if (action == RadioInfoForm.FOR_DELETE)
		{
			return get_YesNoMsgBox("are you sure you want to remove\n"+radioInfo.stationInfo.getName(),
                    YES_NO_DEL);
		}
		return radioInfo;
	}
    
    /**
     * Going back does not stop a running Autoload thread, which still shows the info form when it
     * finishes.
     */
    void updatingCommand(Command command)
    {
        if (command == backCommand)
        {
            Display.getDisplay(this).setCurrent(get_stationsList());
        }
    }
    
    /**
     * Rejects a null or empty URL. Otherwise it shows the waiting screen and starts Autoload in
     * new-station mode, which reads radioURL2.
     */
    void addWizardCommand(Command command)
    {
        if (command == updateCommand)
        {
            try
            {
                if (radioURL2.getString() == null)
                {
                    showErrInfo("please enter url");
                    return;
                }
                if (radioURL2.getString().length() == 0)
                {
                    showErrInfo("please enter url");
                    return;
                }
                Display.getDisplay(this).setCurrent(get_UpdatingForm());
                
                Autoload a = new Autoload(this, true);
                Thread stationUpd = new Thread(a);      
                stationUpd.start();                
            }catch(Exception e)
            {
                showErrInfo("error updating data", e);
            }
        }else if(command == backCommand)
        {
            Display.getDisplay(this).setCurrent(get_stationsList());
        }
    }
    
    /**
     * OK saves according to the stored action. Other commands apart from autoload fall through to
     * the station list without saving.
     */
    void infoFormCommand(Command command)
    {
        if (command == okCommand)
        {
            try
            {
                switch(radioInfo.action)
                {
                case RadioInfoForm.FOR_DELETE:
                    (new StationsDB()).deleteStation(radioInfo.stationInfo);
                    break;
                case RadioInfoForm.FOR_EDIT:
                    radioInfo.stationInfo.setURL(radioURL.getString());
                    radioInfo.stationInfo.setName(radioName.getString());
                    radioInfo.stationInfo.setGenre(radioGenre.getString());
                    // Edit requires a numeric quality: an empty field throws
                    // NumberFormatException, the "wrong data" alert appears and the form stays
                    // open.
                    radioInfo.stationInfo.setQuality(Integer.parseInt(radioQuality.getString()));
                    (new StationsDB()).updateStation(radioInfo.stationInfo);
                    break;
                // A new station needs a non-empty URL and name; each failed check returns and
                // leaves the form open for correction.
                case RadioInfoForm.FOR_NEW:
                    if (radioURL.getString() == null)
                    {
                        showErrInfo("please enter url");
                        return;
                    }
                    if (radioURL.getString().length() == 0)
                    {
                        showErrInfo("please enter url");
                        return;
                    }
                    if (radioName.getString() == null)
                    {
                        showErrInfo("please enter name");
                        return;
                    }
                    if (radioName.getString().length() == 0)
                    {
                        showErrInfo("please enter name");
                        return;
                    }
                    // Duplicates are checked against the stations array from the last list load,
                    // by exact name or exact URL.
                    if (stationExists(radioURL.getString(), radioName.getString()))
                    {
                        showErrInfo("station is already in the list");
                        return;
                    }
                    radioInfo.stationInfo.setURL(radioURL.getString());
                    radioInfo.stationInfo.setName(radioName.getString());
                    radioInfo.stationInfo.setGenre(radioGenre.getString());
                    // Quality is optional for a new station: it is parsed only when the field is
                    // non-empty.
                    if (radioQuality.getString() != null)
                    {
                        if (radioQuality.getString().length() > 0)
                            radioInfo.stationInfo.setQuality(Integer.parseInt(radioQuality.getString()));
                    }
                    (new StationsDB()).addStation(radioInfo.stationInfo);
                    break;
                }
            }catch (Exception e)
            {
                // The early return keeps the info form open so the user can fix the data.
                showErrInfo("wrong data\n", e);
                return;
            }
            
        }else if(command == updateCommand)
        {
            try
            {
                if (radioURL.getString() == null)
                {
                    showErrInfo("please enter url");
                    return;
                }
                if (radioURL.getString().length() == 0)
                {
                    showErrInfo("please enter url");
                    return;
                }
                Display.getDisplay(this).setCurrent(get_UpdatingForm());
                
                // Update mode reads radioURL and keeps the current station and action.
                Autoload a = new Autoload(this, false);
                Thread stationUpd = new Thread(a);      
                stationUpd.start();
            }catch(Exception e)
            {
                showErrInfo("error updating data", e);
                // Falls back to the info form with its station and action (edit or add).
                Display.getDisplay(this).setCurrent(getInfoForm(radioInfo.stationInfo,
                            radioInfo.action));
            }
            // Returns so the list does not replace the waiting screen while Autoload runs.
            return;
        }
        // Reached after a successful OK or on back; the reload shows the saved change.
        Display.getDisplay(this).setCurrent(get_stationsList());
    }
	
	ImageItem get_SMSLogoItem()
    {
        if (smsLogoItem == null)
        {
            smsLogoItem = new ImageItem(null, get_SMS_LogoImage(), ImageItem.LAYOUT_CENTER,"");
        }
        return smsLogoItem;
    }
	
	ImageItem get_logoItem()
	{
		if (logoItem == null)
		{
			logoItem = new ImageItem(null, get_logoImage(), ImageItem.LAYOUT_CENTER,"");
		}
		return logoItem;
	}
    
    ImageItem get_adItem()
	{
		if (adItem == null)
		{
			// The ad image is centred with a line break after it, above the log on the player
			// form.
			adItem = new ImageItem("", get_adImage(), ImageItem.LAYOUT_NEWLINE_AFTER|ImageItem.LAYOUT_CENTER,"");
		}
		return adItem;
	}
	
	
    /**
     * About and help forms are built once and offer only back.
     */
    Form get_aboutForm()
    {
        if (aboutForm == null)
        {
            aboutForm = new Form("obveVia about");
            aboutForm.append(get_InfoItem());
            aboutForm.append(get_SMSLogoItem());
            aboutForm.addCommand(backCommand);
            aboutForm.setCommandListener(this);
        }
        return aboutForm;
    }
	 
    Form get_helpForm()
    {
        if (helpForm == null)
        {
            helpForm = new Form("obveVia help");
            helpForm.append("obveVia is a internet radio player for your java cell phone."+
                    " Please visit www.streamhive.example for more information and support");
            helpForm.addCommand(backCommand);
            helpForm.setCommandListener(this);
        }
        return helpForm;
    }

    
    
    
    /**
     * Every command from about or help returns to the station list.
     */
    void aboutCommands(Command command)
    {
        Display.getDisplay(this).setCurrent(get_stationsList());            
    }
	/**
	 * Trace text from the player. It is reset to "" at each play, and addTrace appends a newline
	 * and the entry: after addTrace("a") and addTrace("b") it is "\na\nb".
	 */
	String dump;
	
	/**
	 * Posts the trace over HTTP to a fixed endpoint on the calling thread and ignores any failure.
	 * It then shows the same text on a details form that is rebuilt each time.
	 */
	Form get_dbgForm()
    {
		try
		{
			HttpConnection conn =
	            (HttpConnection) Connector.open("http://192.168.20.3:8080/WebCut/Redirector");
	
			conn.setRequestMethod(HttpConnection.POST);
			
			OutputStream os = conn.openOutputStream();
			
			os.write(dump.getBytes());
			os.flush();
			os.close();
		}catch(Exception e)
		{
		}
		
		
        if (dbgForm == null)
        {
            dbgForm = new Form("details");
            dbgForm.addCommand(exitCommand);
            dbgForm.setCommandListener(this);
        }
		dbgForm.deleteAll();
		dbgForm.append(dump);
        
        return dbgForm;
    }
    
    void dbgCommands(Command command)
    {
        
        if (command == exitCommand)
        {
            Display.getDisplay(this).setCurrent(get_stationsList());            
        }
    }

	public void addInfo(String info) {
	}

	public void setInfo(String info) {
	}

	public void addTrace(String info) {
		dump = dump + "\n" + info;
		
	}

	/**
	 * Appends on a new line: log "a" plus addLog("b") gives "a\nb".
	 */
	public void addLog(String info) {
		String txt = "" + logItem.getText();
		txt = txt + "\n"+ info;
		logItem.setText(txt);
		
	}

	public void setLog(String info) {
		logItem.setText(info);
		
	}

	/**
	 * Logs the caller's text first, then the exception's class and message as a second entry.
	 */
	public void addLog(String info, Exception e) {
		addLog(info);
		addLog("" + e.getClass() + "\n" + e.getMessage());
		
	}
	
	/**
	 * Choice index equals the stored buffer type byte.
	 */
	String[] buffers = new String[] {
			"BASIC",
			"DOUBLE"
	};
	
	private ChoiceGroup get_BuffersField()
    {
        if (BuffersField == null)
        {
        	BuffersField= new ChoiceGroup("buffer type:", Choice.POPUP, buffers, null);
            BuffersField.setSelectedIndex(0, true);
        }
        return BuffersField;
    }
	private byte getSelectedBufferType()
    {
        return (byte)get_BuffersField().getSelectedIndex();
    }
	/**
	 * Index 0 is "yes", which is why getSockOps and setSockOps treat index 0 as a set flag.
	 */
	String[] yesno = new String[] {
			"yes", "no"
	};
	
	private ChoiceGroup get_KeepSockField()
    {
        if (KeepSockField == null)
            KeepSockField= new ChoiceGroup("keep sock?:", Choice.POPUP, yesno, null);
        return KeepSockField;
    }
    
	private ChoiceGroup get_KeepOutField()
    {
        if (KeepOutField == null)
            KeepOutField= new ChoiceGroup("keep out?:", Choice.POPUP, yesno, null);
        return KeepOutField;
    }

	private ChoiceGroup get_KeepInField()
    {
        if (KeepInField == null)
            KeepInField= new ChoiceGroup("keep in?:", Choice.POPUP, yesno, null);
        return KeepInField;
    }
    
	private ChoiceGroup get_FlushOutField()
    {
        if (FlushOutField == null)
            FlushOutField= new ChoiceGroup("Flush out?:", Choice.POPUP, yesno, null);
        return FlushOutField;
    }

	private ChoiceGroup get_CloseOutField()
	{
		if (CloseOutField == null)
			CloseOutField = new ChoiceGroup("Close out?:", Choice.POPUP, yesno, null);
		return CloseOutField;
	}
    
	// connection flag bits; index 0 of each field means "yes"
	byte getSockOps()
	{
		byte res = 0;
		if (get_KeepSockField().getSelectedIndex() == 0)
			res |= Settings.KEEP_SOCK;
		if (get_KeepOutField().getSelectedIndex() == 0)
			res |= Settings.KEEP_OUT;
		if (get_KeepInField().getSelectedIndex() == 0)
			res |= Settings.KEEP_IN;
		if (get_FlushOutField().getSelectedIndex() == 0)
			res |= Settings.FLUSH_OUT;
		if (get_CloseOutField().getSelectedIndex() == 0)
			res |= Settings.CLOSE_OUT;
		return res;
		
	}
	
	void setSockOps()
    {
		// Each field shows its stored flag: index 0 "yes", 1 "no".
		get_KeepSockField().setSelectedIndex(settings.KeepSock() ? 0 : 1,true);
		get_KeepOutField().setSelectedIndex(settings.KeepOut() ? 0 : 1,true);
		get_KeepInField().setSelectedIndex(settings.KeepIn() ? 0 : 1,true);
		get_FlushOutField().setSelectedIndex(settings.FlushOut() ? 0 : 1,true);
		get_CloseOutField().setSelectedIndex(settings.CloseOut() ? 0 : 1,true);
    }
	
	
	/**
	 * Rebuilt on every call and stored in NewsForm so commandAction can match it. It shows the
	 * last saved news, or the exception text if reading fails. Remove clears the saved news in
	 * NewsCommand.
	 */
	Form get_NewsForm()
	{
		String oldNews = null;
		try
		{
			ObveViaNews rbNews = new ObveViaNews();
			oldNews = rbNews.getLastSaved();			
		}catch (Exception e)
		{
			oldNews = "" + e.getClass() + " " + e.getMessage();
		}
	
        NewsForm = new Form("streamhive.example news :");
        NewsForm.append(oldNews);
        NewsForm.addCommand(mRadioMidlet.continueCommand);
		NewsForm.addCommand(mRadioMidlet.deleteCommand);
        NewsForm.setCommandListener(this);
        return NewsForm;
	}
    
    /**
     * Tells yesnoCommand which question the shared yes/no box is asking; get_YesNoMsgBox records
     * it.
     */
    static final int YES_NO_MP3	 = 0;
    static final int YES_NO_NEWS = 1;
    static final int YES_NO_DEL  = 2;
    int YesNoAction;
    
    /**
     * A new form is made on each call and replaces YesNoMsgBox, so only the latest box is matched
     * by commandAction.
     */
    Form get_YesNoMsgBox(String msg, int action)
    {
        YesNoAction = action;
        YesNoMsgBox = new Form("obveVia");
        YesNoMsgBox.append(msg);
        YesNoMsgBox.addCommand(mRadioMidlet.yesCommand);
        YesNoMsgBox.addCommand(mRadioMidlet.noCommand);
        YesNoMsgBox.setCommandListener(this);
        return YesNoMsgBox;
    }
        
	/**
	 * For the MP3 question, yes opens the list and no exits. For removal, yes deletes
	 * radioInfo.stationInfo and then either answer reloads the list. A failed delete is ignored
	 * and the list shows the station still there.
	 */
	void yesnoCommand(Command command)
	{
		switch(YesNoAction)
		{
		case YES_NO_MP3:
			if (command == mRadioMidlet.yesCommand)
			{
				Display.getDisplay(this).setCurrent(get_stationsList());
			}else
			{
				Display.getDisplay(this).setCurrent(null);
				destroyApp(true);
				notifyDestroyed();
			}
			break;
		case YES_NO_DEL:
			
			if (command == mRadioMidlet.yesCommand)
			{
				try
				{
					StationsDB stdb = new StationsDB();
					stdb.deleteStation(radioInfo.stationInfo);
				}catch (Exception e)
				{
					
				}
			}	            
			Display.getDisplay(this).setCurrent(get_stationsList());
			break;
		}
		
		
	}
	
	/**
	 * Runs on the splash thread. Without MP3 support the user is asked whether to continue, and
	 * that path skips the news check.
	 */
	void CheckDevice()
	{
		if (!VerifyDevice())
		{
			Display.getDisplay(this).setCurrent(get_YesNoMsgBox("Your cell don't have mp3 player - you will not hear any sound."+
					" Do you want to continue?", YES_NO_MP3));
		}else
			CheckNews();
	}
	
	/**
	 * Needs the media API, detected through the microedition.media.version property, and at least
	 * one protocol that can deliver audio/mpeg.
	 */
	boolean VerifyDevice()
    {
		if (System.getProperty("microedition.media.version") == null)
        {
			return false;
        }
		
		final String[] supportedProtocols = Manager.getSupportedProtocols("audio/mpeg");
		if (   supportedProtocols == null
                || supportedProtocols.length == 0
			) 
        {
			return false;
        } 
	  	return true;
    }
	
	/**
	 * Remove stores "" as the saved news, so the next CheckNews shows whatever the server has.
	 * Continue and skip only return to the list.
	 */
	void NewsCommand(Command command)
	{
		if (command == deleteCommand)
		{
			try
			{
				ObveViaNews rbNews = new ObveViaNews();
				rbNews.setLastSaved("");
			}catch (Exception e)
			{
				
			}
		}
		Display.getDisplay(this).setCurrent(get_stationsList());
	}
	
    /**
     * Shows a waiting form, then compares saved and server news. Empty server news gives an error
     * text. With nothing saved, or with different text, the server news is shown and saved.
     * Identical text gives null, which means nothing new: saved "A" and server "A" go straight to
     * the list.
     */
    void CheckNews()
    {
		String newsTxt = "n/a";
		NewsCheckForm = new Form("streamhive.example news :");
		NewsCheckForm.append("checking latest news...");
        NewsCheckForm.addCommand(mRadioMidlet.skipCommand);
        NewsCheckForm.setCommandListener(this);
        Display.getDisplay(this).setCurrent(NewsCheckForm);
		
		try
		{
			ObveViaNews rbNews = new ObveViaNews();
			String oldNews  = rbNews.getLastSaved();
			String newNews = rbNews.getlastOnServer();
			if (   newNews == null
                || newNews.length() == 0)
			{
				newsTxt = "error reading news from server";
			}else
			if (   oldNews == null
                || oldNews.length() == 0)
			{
				newsTxt = newNews;
				rbNews.setLastSaved(newsTxt);
			}else
			if (oldNews.equals(newNews))
			{
				newsTxt = null;
			}else
			{
				newsTxt = newNews;
				rbNews.setLastSaved(newsTxt);
			}
		}catch (Exception e)
		{
			newsTxt = "" + e.getClass() + " " + e.getMessage();
		}
		
        NewsForm = new Form("streamhive.example news :");
		if (newsTxt != null)
			NewsForm.append(newsTxt);
        NewsForm.addCommand(mRadioMidlet.continueCommand);
        NewsForm.setCommandListener(this);
		
		// Switches screens only if the user is still on the check form; if skip was pressed, the
		// list is already shown and the new news, though saved, is not displayed.
		if (Display.getDisplay(this).getCurrent()== NewsCheckForm)
        {
			if (newsTxt == null)
				Display.getDisplay(this).setCurrent(get_stationsList());
			else
				Display.getDisplay(this).setCurrent(NewsForm);
        }
    }
	 
    TextField get_radioURL2Item()
	{
		if (radioURL2 == null)
		{
			radioURL2 = new TextField("please enter url", "",
				500, TextField.URL);
		}
		return radioURL2;
	}
	
    Form get_AddWizard()
	{
		if (addWizard == null)
		{
			addWizard = new Form("new station wizard");
			addWizard.append(get_radioURL2Item());
			addWizard.addCommand(updateCommand);
			addWizard.addCommand(backCommand);
			addWizard.setCommandListener(this);
		}
		
		return addWizard;
	}
	/**
	 * Matching is exact and case-sensitive: a name or URL equal to any loaded station's counts as
	 * a duplicate, even if the other value differs.
	 */
	boolean stationExists(String address, String Name)
	{
		if (    stations == null
			|| stations.length == 0)
			return false;
		
		for(int i = 0; i < stations.length; i++)
		{
			// compareTo throws NullPointerException when Name or address is null. Callers check
			// both first.
			if (   stations[i].getName() != null
                && stations[i].getName().compareTo(Name) == 0
				)
				return true;
			if (   stations[i].getURL()  != null
                && stations[i].getURL().compareTo(address) == 0
				)
				return true;
		}
		return false;
	}
    
    
    /**
     * Waiting screen shared by the wizard and the info form's autoload; built once.
     */
    Form get_UpdatingForm()
    {
        if (UpdatingForm == null)
        {
            UpdatingForm = new Form("Station update");
            UpdatingForm.append("checking station ...");
            UpdatingForm.addCommand(backCommand);
            UpdatingForm.setCommandListener(this);
        }
        return UpdatingForm;
    }
    
    /**
     * Fetches station details on a background thread. The MIDlet is kept to reach its Display, and
     * mNew picks wizard mode (true) or update mode (false).
     */
    class Autoload extends Thread
    {
       MIDlet mMidlet;
       boolean mNew;
       
       Autoload(MIDlet m, boolean forNew)
       {
           mMidlet = m;
           mNew = forNew;
       }
    
       public void run()
       {
           try
           {
               Thread.sleep(10);
               StationInfo inf;
               // Update reads the URL from the info form and keeps its station and action (edit or
               // add). Add reads it from the wizard field and opens a blank add form.
               if (!mNew) // Update
               {
                   inf = new StationInfo(radioURL.getString());
                   Display.getDisplay(mMidlet).setCurrent(getInfoForm(radioInfo.stationInfo,
                           radioInfo.action));
               }else
               {
                   inf = new StationInfo(radioURL2.getString());
                   Display.getDisplay(mMidlet).setCurrent(getInfoForm(null,
                           RadioInfoForm.FOR_NEW));
               }
               // The fields are filled after getInfoForm has reset them, so the fetched values
               // replace the old ones. The StationInfo itself changes only when the user presses
               // OK.
               radioName.setString(inf.getName());
               radioGenre.setString(inf.getGenre());
               radioQuality.setString("" + inf.getQuality());
               radioURL.setString(inf.getURL());
           }catch(Exception e)
           {
               // Any failure, including one thrown while building the StationInfo, is shown as an
               // alert over whatever screen is current.
               showErrInfo("updating station", e);
           }
       }
    }
    
}
