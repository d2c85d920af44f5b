/*
 * Runs an internet radio MIDlet. It builds its LCDUI screens lazily through getter methods, routes
 * every command through commandAction to a handler chosen by the screen it came from, and does
 * network, ad and playback work on nested Thread subclasses. Those threads read and write the
 * outer instance's fields directly, mainly mSettings, mUserCode, mRegDate, mStationSource,
 * mWebStations, curPlayer and doRun. Start-up order matters: settings are opened, then the
 * language strings are loaded and the cached screens dropped, then the splash is shown, then the
 * registration check runs. Work behind a progress dialog shows its result only if isInProgress
 * reports that dialog is still on screen.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.netbeans.microedition.lcdui.SplashScreen;

/**
 * Acts as the CommandListener of each screen it builds. The getters register this, and
 * commandAction tells screens apart by reference identity against the fields below.
 */
public class ObveVia extends MIDlet implements CommandListener 
{
    /**
     * Loaded once from the bundled resource by getRbLogoImg. It stays null if the load throws
     * IOException, and the splash then gets a null image.
     */
    private Image rbLogoImg;
    private Image smsLogoImg;
    
    /**
     * Created once per language by getSMSLogoItem and set back to null by resetObjects, so the
     * about screen picks up a rebuilt item after a language change.
     */
    private ImageItem smsLogoItem;
    private TextField RegField;
    private TextField searchName;
    
    /**
     * Each command field is filled by its getter with a label from Strings and cleared by
     * resetObjects. Handlers compare the incoming command by reference, so a command whose getter
     * has not yet run is still null here and matches nothing.
     */
    private Command okCommand;
    
    private Command exitCommand;
    private Command sendCommand;
    private Command backCommand;
    private Command moreCommand;
    private Command addWizCommand;
    private Command continueCommand;
    private Command playCommand;
    private Command stopCommand;
    private Command regCommand;
    private Command deleteCommand;
    private Command newsCommand;
    private Command updateCommand;
    private Command addCommand;
    private Command getPicksCommand;
    private Command feedBackCommand;
    private Command favoritesCommand;
    private Command yesCommand;
    private Command noCommand;
    private Command settingsCommand;
    private Command langCommand;
    private Command aboutCommand;
    
    /**
     * Built once per language by getSplashScreen; resetObjects clears it so a later call rebuilds
     * it with the new title and next screen.
     */
    private RBSplashScreen splashScreen;
    /**
     * Replaced each time getLogItem runs, which getMainForm does once per build. setLog writes
     * here only while the main form is current.
     */
    StringItem logItem;
    StringItem logItem2;
    /**
     * Its selected index runs from 0 for the lowest rating to 4 for the highest. FeedBackSending
     * adds one, so the server receives 1 to 5.
     */
    ChoiceGroup ratingChoice;

    private StringItem radioName;
    private StringItem radioGenre;
    private StringItem radioURL;
    private TextField radioURL2;
    private TextField fbNote;
    private StringItem radioQuality;
    private StringItem serverStatus;
    private StringItem infoItem;
    
    /**
     * Reused across calls of getRegistrationForm, which clears its items and re-appends the
     * message and the ID field each time.
     */
    private Form RegistrationForm;
    /**
     * Replaced by a new Form on each getProgressDlg call. isInProgress compares the current screen
     * with this field, so only the most recent dialog counts.
     */
    private Form progressDlg;
    private Form mainForm;
    private Form newsForm;
    private Form aboutForm;
    private Form deleteForm;
    private Form askRegForm;
    
    private List addNewForm;
    private List stationsList;
    private Form nameSearchForm;
    private List filtersList;
    private List webStationsList;
    private List langList;
    
    private Form addWizard;
    private Form fbForm;
    private List genresList;
    /**
     * Holds the screen that was current when the last progress dialog was built; doProgressCmd
     * returns to it.
     */
    private Displayable curScreen;
    
    private Form newStationForm;
    private Form msgBox;
    private Form infoForm;
    
    /**
     * Target screen for the OK command on msgBox and infoForm. Both write it, so whichever of
     * showErrInfo or showInfo ran last decides where OK leads.
     */
    private Displayable nextForm;
    private Form reRequestForm;
    
    
    String dump;
    /**
     * Opened in the constructor. Registration code, registration date, run count, language and
     * last played station are all read and written through it.
     */
    Settings mSettings;
    /**
     * In-memory user code sent with server requests. "0" marks an expired user, but
     * getRegistrationState reads the stored code, not this field.
     */
    String  mUserCode;
    /**
     * Genre chosen in genresList; the "any" row is stored as an empty string.
     */
    String  curGenre;
    /**
     * Registration date sent with server requests; "-1" is written when there is no valid
     * registration.
     */
    String  mRegDate;
    
    /**
     * Stored in mStationSource so that Back on the station details screen returns to the screen
     * the station came from: the add list, the web pager, or the picks list.
     */
    static final int IP_SEARCH=0;
    static final int WEB_SEARCH=1;
    static final int PICKS_SEARCH=2;
    
    /**
     * getRegistrationState returns one of the first three values, chosen from the stored user
     * code; UNKNOWN_MODE is not returned by it.
     */
    static final int TRIAL_MODE=0;
    static final int REGISTERED_MODE=1;
    static final int EXPIRED_MODE=2;
    static final int UNKNOWN_MODE=3;

    /**
     * Text typed in the name filter; passed with curGenre and the chosen sort filter to
     * WebStationsForm.
     */
    String curSearchName;
    /**
     * Set by addWizardCmd to IP_SEARCH, by doFiltersCmd to WEB_SEARCH and by PicksLoader to
     * PICKS_SEARCH; read by the Back handlers of the details and web list screens.
     */
    int    mStationSource;
    
    /**
     * Set to true just before a player thread is started and to false before each stop, in every
     * start and stop path shown here.
     */
    RunFlag doRun=new RunFlag();
    
    /**
     * Filled by PicksLoader. getWebStationsList appends its names in array order, so a list index
     * picks the matching entry in this array.
     */
    StationInfo[] mWebStations;
    /**
     * Saved stations as last read by getStationsList; list row i is entry i, which doStationsCmd
     * relies on.
     */
    StationInfo[] mStations;
    /**
     * Station shown on the delete confirmation; kept between getDeleteForm and doDeleteCmd.
     */
    StationInfo mDelStation;
    
        
    /**
     * Null until checkSerial gets through the server check without an exception. getAdImage and
     * AdsPlayer treat null as no ads available.
     */
    private AdsManager mAdsManager;
    /**
     * Recreated by each getSplashScreen call after the old one is cancelled, so only one banner
     * rotation runs.
     */
    private Timer mTimer;
    
    /**
     * Pager for server search results. Back from the details screen calls its showPrev when the
     * source is WEB_SEARCH.
     */
    WebStationsForm wsf;
    
    /**
     * Player thread currently streaming, or null. killPlayer stops it and clears the field.
     */
    RadioPlayer curPlayer;
    
    private static final String appName="obveVia";
    private static final String appVersion="1.41";
    private static final String appFullName=appName+" "+appVersion;
    /**
     * Equals 1 * 60 * 1000 = 60000 ms, the delay before the first ad image swap and the period
     * between swaps.
     */
    private static final long BANNERS_TIME=1*60*1000;
    /**
     * The ObveVia constructor.
     */
    public ObveVia() 
    {
        // Settings must be open before initialize, because resetObjects, checkSerial and
        // getMainForm all read them. If any step throws, the rest of initialize is skipped and an
        // error screen is shown with the main form as the next screen.
        try
        {
            mSettings=new Settings();
            mSettings.open();
            initialize();
        }
        catch(Exception ex)
                                {showErrInfo(Strings.getString("reading stettings"),getMainForm());}
    }
    
    
    /**
     * Dispatches a command to the handler of the displayable it came from.
     */
    public void commandAction(Command command, Displayable displayable) 
    {
        // Dispatch is by reference, so it only works for screens held in the fields below. A
        // command from any other displayable is ignored.
        if (displayable == mainForm) 
            doMainCmd(command);        
        else if (displayable == RegistrationForm)
                    doRegisterCmd(command);
        else if (displayable ==newsForm)
                    doNewsCmd(command);
        else if (displayable ==addNewForm)
                    doAddNewCmd(command);
        else if (displayable ==addWizard)
                    addWizardCmd(command);
        else if(displayable==progressDlg)
                    doProgressCmd(command);
        else if (displayable ==newStationForm)
                    doNewStationCmd(command);
        else if (displayable==genresList)
                    doGenresListCmd(command);
        else if (displayable ==nameSearchForm)
                    doNameSearch(command);
        else if (displayable ==filtersList)
                    doFiltersCmd(command);
        else if (displayable == webStationsList)
                    doWebStationsCmd(command);
        else if (displayable== fbForm)
                    doFeedBackCmd(command);
        else if (displayable == aboutForm)
                    doAboutCmd(command);
        else if (displayable == stationsList)
                    doStationsCmd(command);
        else if (displayable == deleteForm)
                    doDeleteCmd(command);
        else if (displayable == langList)
                    doLangCmd(command);
        else if (displayable==infoForm)
                    showForm(nextForm);
        else if (displayable==msgBox)
                    showForm(nextForm);
        else if (displayable ==askRegForm)
        {
            // The ask form has only Yes and Back, so any command other than Back starts the web
            // registration.
            if (command ==backCommand) 
                showForm(getMainForm());
            else
                (new WebRegistrator(this)).register();
        }
        else  if (displayable==reRequestForm)
        {
            // The re-request form has Yes and No; any command other than No asks for a new ID.
            if (command==noCommand)
                showForm(getMainForm());
            else
                (new WebRegistrator(this)).showNewRequest();
        }
    }                                            
    
	/**
	 * Loads the saved language, shows the splash screen and checks the registration.
	 */
	private void initialize() 
        {
                // Runs first so the strings are loaded and the stored language is written back
                // before any screen is built with localized labels.
                resetObjects(mSettings.getLanguage());
                // The splash is current while checkSerial below blocks on its server thread, so
                // the user sees it during the check.
                getDisplay().setCurrent(getSplashScreen());
                checkSerial();
        }
        /**
	 * Returns a display instance.
	 * @return the display instance.
	 */
	public Display getDisplay()
         {return Display.getDisplay(this);}

	/**
	 * Exits MIDlet.
	 */
	public void exitMIDlet(){getDisplay().setCurrent(null); destroyApp(true); notifyDestroyed();}
        
        /**
	 * Called when the MIDlet is started.
	 */
	public void startApp() 
        {
        }

	/**
	 * Called when the MIDlet is paused.
	 */
	public void pauseApp() {
	}

	/**
	 * Called to signal the MIDlet to terminate.
	 * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
	 */
	public void destroyApp(boolean unconditional) {}
        
         /**
	 * Returns an initialized instance of splashScreen component and restarts the banner timer.
	 * @return the initialized component instance
	 */
	public SplashScreen getSplashScreen() 
        {
                // Built once per language. Its next screen is the main form built at this point,
                // before the registration check updates that form's mode.
                if (splashScreen == null) 
                {
                        splashScreen = new RBSplashScreen(getDisplay(),this);
                        splashScreen.setTitle(appFullName);
                        splashScreen.setImage(getRbLogoImg());
                        splashScreen.setNextDisplayable(getMainForm());
                        // The splash moves on to the main form after 2000 ms.
                        splashScreen.setTimeout(2000);
                }
                // Cancelling the old timer keeps repeated calls, for example after a language
                // change, from running two banner rotations.
                if (mTimer!=null) mTimer.cancel();
                mTimer = new Timer();
                // Fixed-rate schedule: the first swap comes one BANNERS_TIME after this call, and
                // later swaps follow each BANNERS_TIME.
                mTimer.schedule(new ImageLoaderTask(this), BANNERS_TIME, BANNERS_TIME);
                return splashScreen;
        }
	
	/**
	 * Loads the logo lazily; an IOException leaves the field null, so later calls try the load
	 * again.
	 */
	public Image getRbLogoImg()
        {if (rbLogoImg==null) { try{rbLogoImg = Image.createImage("/ObveVia_Logo.gif");} catch(IOException exception) {} }return rbLogoImg;}
         
            /**
	 * Returns an initialized instance of mainForm component.
	 * @return the initialized component instance
	 */
	
         public Form getMainForm() 
        {
            
                // The base title; a suffix is added below for trial and expired modes.
                String formLable=appFullName;
                
                
            // The form and its commands are built once per language. The mode block after this
            // runs on every call, so title and commands follow the stored registration state each
            // time the form is requested.
            if (mainForm==null) 
            {
                mainForm = new Form(formLable, null);
                mainForm.append(getAdItem());
                mainForm.append(getLogItem());
                mainForm.addCommand(getPlayCommand());
                mainForm.addCommand(getRegCommand());
                mainForm.addCommand(getGetPicksCommand());
                mainForm.addCommand(getFavoritesCommand());
                mainForm.addCommand(getAddWizCommand());
                mainForm.addCommand(getLangCommand());
                mainForm.addCommand(getFeedBackCommand());
                mainForm.addCommand(getAboutCommand());
                mainForm.addCommand(getSettingsCommand());
                mainForm.addCommand(getNewsCommand());
                mainForm.addCommand(getExitCommand());
                // Starts the log line empty on a fresh form.
                logItem.setText("");
                mainForm.setCommandListener(this);
            }
            int mode= getRegistrationState();
                
                switch (mode)
                {
                    // An expired user keeps only register, about and exit from the commands added
                    // above. Register is added again in case an earlier registered-mode call
                    // removed it.
                    case EXPIRED_MODE: 
                        {
                           mainForm.removeCommand(playCommand);
                           mainForm.removeCommand(newsCommand);
                           mainForm.removeCommand(addWizCommand);
                            mainForm.removeCommand(getPicksCommand);
                            mainForm.removeCommand(feedBackCommand);
                            mainForm.removeCommand(favoritesCommand);
                            mainForm.removeCommand(settingsCommand);
                            mainForm.removeCommand(langCommand);
                            mainForm.addCommand(getRegCommand());
                            formLable+=" expired";
                            mainForm.setTitle(formLable);
                            break;
                        }
                    // Adding a command that is already on a Displayable has no effect in LCDUI, so
                    // repeated calls do not duplicate Register.
                    case TRIAL_MODE: 
                        { mainForm.addCommand(getRegCommand());
                          formLable+=" trial";
                          mainForm.setTitle(formLable);
                           break;
                        }
                    // Registered users lose Register. The title is not set on this path, so it
                    // keeps whatever it last had.
                    default:
                        mainForm.removeCommand(getRegCommand());
                    
                }
                
            return mainForm;
        }
	/**OK Command   **/
	public Command getOkCommand()
            {
                        // OK command with priority 1; reused as the select command of the implicit
                        // lists, so choosing a row arrives in commandAction as this command.
                        if (okCommand == null)
                            {okCommand = new Command(Strings.getString("OK"),Command.OK,1);}
                            return okCommand;
            }
         
          /**Play Command on MainForm   **/
	public Command getPlayCommand()
            {
                        
                        if (playCommand==null) 
                            {playCommand=new Command(Strings.getString("play"),Command.SCREEN,1);}
                            return playCommand;
            }      
        /**Stop Command on MainForm   **/
	public Command getStopCommand()
            {
                        if (stopCommand==null) 
                            {stopCommand=new Command(Strings.getString("stop"),Command.SCREEN,1);}
                        return stopCommand;
            }
         
        /**Exit command on main form **/
	public Command getExitCommand()
            {
                        if (exitCommand == null) 
                            {exitCommand = new Command(Strings.getString("exit"), Command.EXIT, 2);}
                            return exitCommand;
             }
        /**Continue Command  **/
        public Command getContinueCommand()
        {if (continueCommand==null)
         {continueCommand=new Command(Strings.getString("continue"),Command.BACK,2);}
           return continueCommand;
        }
        /**Back Command  **/
        public Command getBackCommand()
        {if (backCommand==null)
         {backCommand=new Command(Strings.getString("back"),Command.BACK,2);}
           return backCommand;
        }
        public Command getMoreCommand()
        {if (moreCommand==null)
            {moreCommand=new Command(Strings.getString("more"),Command.SCREEN,2);}
            return moreCommand;
        }
        public Command getAddWizCommand()
        {
            if (addWizCommand == null)
                {addWizCommand = new Command(Strings.getString("add new station"),Command.SCREEN, 2);}
            return addWizCommand;
        }
        public Command getSendCommand()
        {if (sendCommand == null)
         {sendCommand = new Command("send", Command.OK, 2);}
            return sendCommand;
        }

    /**
     * Builds a new error form on each call and sends OK to the given screen through nextForm and
     * commandAction.
     */
    void showErrInfo(String txt, Displayable theNextForm)
    {
         msgBox=new Form("error");
         msgBox.append(txt);
         msgBox.addCommand(getOkCommand());
         msgBox.setCommandListener(this);
         nextForm=theNextForm;
         Display.getDisplay(this).setCurrent(msgBox);
     }
    /**
     * Adds a hint to the message: a network hint for an IOException, a generic line for other
     * exceptions, nothing for null. Example: an IOException while reading stations gives the
     * caller's text, a line break and the network hint.
     */
    void showErrInfo(String txt,Exception e)
    {
        String label=txt;
        if (e != null) 
        {
            if ( e instanceof  IOException)
                    label+="\n"+Strings.getString("network error.please check your settings");
            else
                    label+="\n"+"error occured";
        }
        showErrInfo(label);
    }
        
    void showErrInfo(String txt)
    {
         msgBox=new Form("error");
         msgBox.append(txt);
         msgBox.addCommand(getOkCommand());
         msgBox.setCommandListener(this);
         // The screen current before the error is shown becomes the target of OK, so the user
         // returns to where the error happened.
         nextForm=Display.getDisplay(this).getCurrent();
         Display.getDisplay(this).setCurrent(msgBox);
     }
    
   
    
    
    /**
     * Central screen switch. All handlers go through here except a few direct setCurrent calls in
     * start-up and the error helpers.
     */
    void showForm(Displayable d)
    {
        if (d==null)
             showErrInfo("system error", d);
        else
            Display.getDisplay(this).setCurrent(d);
    }
    
    

    /**
     * Decides the registration state at start-up. couldRun gates the run count first; otherwise a
     * server check runs on SerialCheckThread and the caller waits for it to finish. After a
     * completed check the ads manager is created and banners and news are loaded in the
     * background.
     */
    public void checkSerial() 
    {

        // Starts from the stored values; the branches below may replace them before AdsManager is
        // built from them.
        mUserCode=mSettings.getUserCodeID();
         mRegDate=mSettings.getRegDTS();
        try
        {
            // Past the trial limit the server is not contacted, no ads manager is built and no
            // banners or news are loaded at this start.
            if (!couldRun())
            {
                mUserCode="0";
                mRegDate="-1";
                // The splash already holds the main form, built before this check, so its mode is
                // updated here.
                getMainForm();
                return;
            }
            // start followed by join makes the calling thread wait until the check finishes, so
            // the result can be read right after.
            SerialCheckThread scThread=new SerialCheckThread(mSettings);
            scThread.start();
            scThread.join();
            int result=scThread.getResult();
            
                // result is the check outcome of the SerialCheckThread
            switch (result)
            {
                // A valid ID sets the run count to 0, which couldRun treats as unlimited: it
                // returns true without counting. The user code from the server replaces the stored
                // one in memory.
                case 105: // valid ID
                {
                    mSettings.setRunsCount(0);
                    mUserCode=scThread.getUserCode();
                    
                   
                    break;
                }
                // An invalid ID clears the stored code and date and sets the run count to 1, so
                // trial counting starts again on the next run. The user sees the registration
                // form. A result other than these three values leaves the settings unchanged.
                case 106: // invalid ID
                {
                    mUserCode="0";
                    mRegDate="-1";
                    mSettings.setUserCodeID("");
                    mSettings.setRegDTS("-1");
                    mSettings.setRunsCount(1);
                    showForm(getRegistrationForm("Your ID is invalid!Please visit www.player-home.example to register - then you can exchange stations, ratings, feedbacks and messages with other guys. It is cool!"));
                  
                    break;
                }
                // Same reset as for an invalid ID; only the message differs.
                case 107: // expired ID
                {
                    mUserCode="0";
                    mRegDate="-1";
                    mSettings.setUserCodeID("");
                    mSettings.setRegDTS("-1");
                    mSettings.setRunsCount(1);
                    showForm(getRegistrationForm("Your ID is expired! Please visit www.player-home.example to register - then you can exchange stations, ratings, feedbacks and messages with other guys. It is cool!"));
                    break;
                }
            }
            // This is built only after a check that did not fail or return early. getAdImage and
            // AdsPlayer test for null.
            mAdsManager=new AdsManager(mUserCode,mRegDate);
            // Starts a BannersThread, which updates the ad set and then reads the news. Any
            // exception here ends checkSerial silently, leaving mAdsManager as built.
            downLoadBanners();
        }
        catch (Exception e)
        {
            
        }
    }

           /**
            * Name filter limited to 14 characters; an empty value is passed on as curSearchName.
            */
           TextField getSearchnameField() 
            {
                if (searchName==null)
                {searchName=new TextField(Strings.getString("enter station name or")+"\n"+Strings.getString("leave it blank for any"),"",14,TextField.ANY);}
                return searchName;
            }

             /**
              * Holds the ID the user types; up to 200 characters.
              */
             TextField getRegField() 
            {
                        if (RegField == null) 
                            {RegField = new TextField(Strings.getString("Enter obveVia ID"), "", 200, TextField.ANY);}
                        return RegField;
            }
         /**
          * Reuses the form but clears it and re-appends the message and the shared text field, so
          * text typed earlier in the field is still there.
          */
         Form getRegistrationForm(String txt)
            {
                    if (RegistrationForm == null) 
                        {   RegistrationForm = new Form(Strings.getString("Register"));
                            RegistrationForm.addCommand(getSendCommand());
                            RegistrationForm.addCommand(getExitCommand());
                            RegistrationForm.setCommandListener(this);
                        }
                    else 
                        RegistrationForm.deleteAll();
                    
                    RegistrationForm.append(txt);
                    RegistrationForm.append(getRegField());
                    return RegistrationForm;
            }
         
             /**
              * Builds a new dialog with an indefinite, continuously running gauge. Only when
              * couldCancel is true does it get a Back command.
              */
             Form getProgressDlg(String title, String txt,boolean couldCancel) 
                {
                    progressDlg = new Form(title);
                    progressDlg.append(txt);
                    progressDlg.append(new Gauge("",false,Gauge.INDEFINITE ,Gauge.CONTINUOUS_RUNNING ));
                    if (couldCancel)
                        progressDlg.addCommand(getBackCommand());
                    // This is called before showForm, so the current screen is still the one under
                    // the dialog. Back on the dialog returns there through doProgressCmd.
                    curScreen=getDisplay().getCurrent();
                    return progressDlg;
                }
   
   
            /**
             * Any exception from creating or starting the thread is swallowed, and no banners or
             * news are loaded.
             */
            void downLoadBanners()
            {
               try{ new BannersThread(this).start();}
               catch (Exception e) {}
            }
 
 
                /**
                 * Runs on NewReaderThread. It compares the server news with the stored copy and
                 * shows the news form only for text that differs. Example: stored "A" and server
                 * "A" give null, so the form is built but not shown. Stored "" and server "B"
                 * store and show "B". An empty server reply shows the error text instead.
                 */
                void CheckNews() 
                {
                    String newsTxt;
                    try
                    {
                        ObveViaNews rbNews = new ObveViaNews();
                        String oldNews = rbNews.getLastSaved();
                        String newNews=rbNews.getlastOnServer(mUserCode,mRegDate);

                        // Null or empty server news counts as a read failure, and that message is
                        // shown in place of news.
                        if (newNews==null || newNews.length()==0)
                            {newsTxt=Strings.getString("error reading news from server");}
                        else if (oldNews==null || oldNews.length() == 0 ||! oldNews.equals(newNews))
                            {
                                newsTxt = newNews;
                                // Saving the shown text means the same news is not shown again on
                                // the next start.
                                rbNews.setLastSaved(newsTxt);
                            }
                        else
                            newsTxt = null;

                    }
                    catch (Exception e)
                        {newsTxt=null;}
                    // The form is rebuilt and assigned to newsForm even when nothing is shown, so
                    // a later newsForm command from it still reaches doNewsCmd.
                    newsForm = new Form(Strings.getString("obveVia.com news :"));
                    if (newsTxt != null)
                        newsForm.append(newsTxt);
                    newsForm.addCommand(getContinueCommand());
                    newsForm.setCommandListener(this);
                    if (newsTxt!=null)
                        showForm(newsForm);
                }

           /**
            * Send writes the typed ID to settings and reads it back into mUserCode, because
            * RegThread sends owner.mUserCode. Every other command returns to the main form.
            */
           void doRegisterCmd(Command command)
                {
                    if ( command == sendCommand ) 
                    {      
                            mSettings.setUserCodeID(RegField.getString());
                            mUserCode=mSettings.getUserCodeID();
                           // The dialog is built without Back, so the user waits for RegThread to
                           // replace it.
                           this.showForm(getProgressDlg(Strings.getString("registration"), Strings.getString("please wait  - we are processing your registration"),false));
                            new RegThread(this).start();
                    }
                    else
                            showForm(getMainForm());
                }

            
            /**
             * Handles the main form's commands; ones that need work off the UI thread start their
             * own threads.
             */
            void doMainCmd(Command command) 
            {
                if ( command == exitCommand ) 
                {exitMIDlet();}
                else if (command==regCommand) 
                            {(new WebRegistrator(this)).register();}
                        else if (command == playCommand) 
                            new AdsPlayer(this).start();
                        else if (command==stopCommand) 
                        {
                            // The flag is cleared and settings are told to stop before the player
                            // is killed, the same order used on every stop path here.
                            doRun.setFlag(false);
                            
                            mSettings.stop();
                            killPlayer();
                            
                            // Puts Play back in place of Stop on the main form.
                            MFswitchButtons(true);
                        }
                        else if (command == newsCommand) 
                            showForm(getNewsForm());
                        else if (command == addWizCommand) 
                        {   
                                // Adding stations, feedback and language change need
                                // REGISTERED_MODE. Trial and expired users get the ask-to-register
                                // form instead.
                                int mode=getRegistrationState();
                                if ( mode!=REGISTERED_MODE)
                                    showForm(getAskRegForm());
                                else
                                    showForm(getAddNewForm());
                        }
                        else if (command == getPicksCommand) 
                            showPicks();
                        else if (command == feedBackCommand) 
                        {
                            int mode=getRegistrationState();
                            if (mode!=REGISTERED_MODE)
                                showForm(getAskRegForm());
                            else
                                  showForm(getFbForm());
                        }
                        else if (command == favoritesCommand) 
                        {    showForm(getStationsList());}
                        else if (command==settingsCommand) 
                        {new SettingsForm(getDisplay(),getMainForm(),mSettings).doSettings();}
                        else if (command==langCommand) 
                        {
                            int mode=getRegistrationState();
                            if (mode!=REGISTERED_MODE)
                                showForm(getAskRegForm());
                            else
                                showForm(getLangList());
                        }
                        else if (command==aboutCommand) 
                            showForm(getAboutForm());
                    }

            
            /**Register Command  **/
            Command getRegCommand()
                {if (regCommand==null)
                    {regCommand=new Command(Strings.getString("register"),Command.SCREEN,2);}
                    return regCommand;
                }
     
              /**
               * Takes the next ad image from the ads manager when one exists, and falls back to
               * the bundled second logo. It returns null only if both fail.
               */
              Image getAdImage()
                {
                    Image adImage = null;
                    try
                        {if (mAdsManager !=null)
                            adImage = mAdsManager.getNextImage();
                        }
                    catch (Exception e) {}
                    try
                    {
                        if (adImage != null)
                            return adImage;
                    }
                    catch (Exception e) {}
                    try
                        {adImage = Image.createImage("/ObveVia_Logo2.gif"); }
                        
                    catch (Exception ee) {}
                    return adImage;
                }
        
            /**
             * Returns a new item each call. getMainForm appends it first, which is why
             * ImageLoaderTask can read the ad item at index 0.
             */
            ImageItem getAdItem()
                {return new ImageItem("",getAdImage(),Item.LAYOUT_CENTER|Item.LAYOUT_NEWLINE_AFTER,"");}
     
                /**
                 * Changes buttons only on the main form or the station details form, whichever is
                 * current; on any other screen nothing changes.
                 */
                void switchButtons(boolean hasPlay)
                    {
                        if (getDisplay().getCurrent()==mainForm)
                            MFswitchButtons(hasPlay);
                        else if (getDisplay().getCurrent()==newStationForm)
                            RFswitchButtons(hasPlay);
                    
                    }
                
                /**
                 * true shows Play and hides Stop, false shows Stop and hides Play, on the station
                 * details form.
                 */
                void RFswitchButtons(boolean hasPlay)
                    {
                        if (hasPlay) 
                        {   newStationForm.removeCommand(getStopCommand());
                            newStationForm.addCommand(getPlayCommand());
                        }
                        else
                        {   newStationForm.removeCommand(playCommand);
                            newStationForm.addCommand(getStopCommand());
                        }    
                    }

                /**
                 * Same swap as RFswitchButtons but on the main form. mainForm must already be
                 * built.
                 */
                void MFswitchButtons(boolean hasPlay)
                    {
                        if (hasPlay) 
                        {   mainForm.removeCommand(getStopCommand());
                            mainForm.addCommand(getPlayCommand());
                        }
                        else
                        {   mainForm.removeCommand(playCommand);
                            mainForm.addCommand(getStopCommand());
                        }    
                    }
                
            /**
             * Each call replaces the field, so setLog writes to the item appended by the latest
             * getMainForm build.
             */
            StringItem getLogItem() 
                {
                    logItem = new StringItem("", "");
                    logItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
                    return logItem;
                }
    

            /**
             * Log line under the station details; getNewStationForm appends it once per language.
             */
            StringItem getLogItem2() 
                {
                    logItem2 = new StringItem("", "");
                    return logItem2;
                }

            
            /**
             * Name of the station to act on: the last played one from settings, else the first
             * saved station, else null. Any exception also gives null.
             */
            String  getStationToPlayName()
                {
                    try
                    {
                        StationInfo station=mSettings.getLastStation();
                        if (station!=null)
                            return station.getName();
                        else
                        {
                            StationInfo[] stations=(new StationsDB()).getStationsList();
                            if (stations==null || stations.length<=0)
                                return null;
                            else
                                return stations[0].getName();
                        }
                    }
                    catch(Exception Ex)
                        {return null;}
                }
            
            /**
             * Same lookup order as getStationToPlayName, but returns the URL. doPlay and
             * FeedBackSending use it.
             */
            String  getStationToPlayUrl()
                {
                    try
                        {
                            StationInfo station=mSettings.getLastStation();
                            if (station!=null)
                                return station.getURL();
                            else
                            {
                                StationInfo[] stations=(new StationsDB()).getStationsList();
                                if (stations==null || stations.length<=0)
                                    return null;
                                else
                                    return stations[0].getURL();
                            }
                    }
                catch(Exception Ex)
                            {return null;}
                }
             /**
              * Falls back to the first saved station's toString text when no last station is
              * stored; null when there are no stations or on an exception.
              */
             String  getStationToPlayInfo()
                {
                    try
                        {
                            StationInfo station=mSettings.getLastStation();
                            if (station!=null)
                                return station.getURL();
                            else
                            {
                                StationInfo[] stations=(new StationsDB()).getStationsList();
                                if (stations==null || stations.length<=0)
                                    return null;
                                else
                                    return stations[0].toString();
                            }
                }
                catch(Exception Ex)
                            {return null;}
                }
            
            /**
             * Called by AdsPlayer after the ad. With a usable URL it stops any old stream,
             * switches the main form to Stop and starts a new player thread; otherwise it shows an
             * error.
             */
            void doPlay()
                {
                    String stationUrl  =getStationToPlayUrl();

                    // A null or empty URL means there is no last station and no saved station.
                    if (stationUrl!=null && stationUrl.length()!=0)
                    {
                        // A player still running (Play pressed again during the ad) is stopped
                        // first, so two streams never play at once.
                        killPlayer();
                        MFswitchButtons(false);
                        // Settings start and the run flag are set before the player thread starts.
                        mSettings.start();
                        doRun.setFlag(true);
                        // A new player object is created for each play and runs on its own thread;
                        // curPlayer keeps it so killPlayer can stop it.
                        curPlayer=new RBBasicPlayer11m(stationUrl,this);
                        new Thread(curPlayer).start();
                    }
                    else
                        showErrInfo(Strings.getString("please add at least one station to your data base"));
                }
	/**
	 * Returns an initialized instance of newsForm component.
	 * @return the initialized component instance
	 */
     Form getNewsForm() 
    {
        // Shows the stored news. If reading fails, the exception's class and message are shown as
        // the news text.
        String oldNews;
        
        try
        {
            ObveViaNews rbNews = new ObveViaNews();
            oldNews = rbNews.getLastSaved();
        }
        catch (Exception e)
        {
            oldNews=e.getClass()+" "+e.getMessage();
        }
        // A new form is built on each call, with Continue and Remove.
        newsForm = new Form(Strings.getString("obveVia.com news :"));
        newsForm.append(oldNews);
        newsForm.addCommand(getContinueCommand());
        newsForm.addCommand(getDeleteCommand());
        newsForm.setCommandListener(this);
        return newsForm;
    }
        /**
         * Labelled "remove"; shared by the news form and the favorites list, whose handlers give
         * it different meanings.
         */
        Command getDeleteCommand()
            {if (deleteCommand == null)
                {deleteCommand = new Command(Strings.getString("remove"),Command.SCREEN, 2);}
            return deleteCommand;
        }

        
          
    /**
     * Remove stores an empty string, which CheckNews treats as no saved news, so the next server
     * news is shown again. Any other command only returns to the main form.
     */
    void doNewsCmd(Command command) 
            {

                if ( command==deleteCommand) 
                {
                    try
                        {
                            ObveViaNews rbNews=new ObveViaNews();
                            rbNews.setLastSaved("");
                        }
                        catch (Exception e)
                                                {}
                }
                showForm(getMainForm());
            }
    
    Command getNewsCommand()
    {
        if (newsCommand == null)
            {newsCommand = new Command(Strings.getString("last news"),Command.SCREEN, 2);}
        return newsCommand;
    }

   

    /**
     * Implicit list whose rows arrive as the OK command: row 0 opens the URL wizard, row 1
     * searches the server.
     */
    List getAddNewForm() 
    {
        if (addNewForm == null) 
        {
            addNewForm = new List(Strings.getString("add new"), List.IMPLICIT);
            addNewForm.append(Strings.getString("add new station link"), null);
            addNewForm.append(Strings.getString("search the server"), null);
            addNewForm.addCommand(getBackCommand());
            addNewForm.setSelectCommand(getOkCommand());
            addNewForm.setCommandListener(this);
        }
        return addNewForm;
    }
               
            
   void doAddNewCmd(Command command) 
            {
                if (command==backCommand)
                 {showForm( getMainForm());}
                else
                {
                    // Any index other than 0 or 1 does nothing.
                    switch(addNewForm.getSelectedIndex()) 
                    {
                        case 0:
                        {
                            showForm(getAddWizardForm());
                            break ;
                        }
                        case 1: 
                        {
                                getSrvGenres();
                                break;
                        }
                    }
                }
            }
   
     /**
      * Built once per language; the URL field keeps its text between visits.
      */
     Form getAddWizardForm() 
         {
        
            if (addWizard == null) 
            {
                addWizard = new Form(Strings.getString("new station wizard"));
                addWizard.append(getRadioURL2Item());
                addWizard.addCommand(getUpdateCommand());
                addWizard.addCommand(getBackCommand());
                addWizard.setCommandListener(this);
            }
            
            return addWizard;
        }

     /**
      * Up to 256 characters, sent as the feedback message by FeedBackSending.
      */
     TextField getFbNote()
            {
                if (fbNote == null)
                {fbNote = new TextField(Strings.getString("Your comment (if any)"),"", 256, TextField.URL);}
                return fbNote;
            }
     /**
      * Prefilled with a default stream address so the wizard can be tried without typing.
      */
     TextField getRadioURL2Item()
            {
                if (radioURL2 == null)
                {radioURL2 = new TextField(Strings.getString("please enter url"),"sc1.abacast.com:8090", 256, TextField.URL);}
                return radioURL2;
            }

     
     Command getUpdateCommand()
            {
                if (updateCommand == null)
                {updateCommand = new Command(Strings.getString("connect"),Command.OK, 1);}
                return updateCommand;
            }

     
    /**
     * Connect needs a non-empty URL. It shows a cancellable progress dialog, records IP_SEARCH so
     * Back from details returns to the add list, and lets Autoload read the station.
     */
    void addWizardCmd(Command command) 
            {
        
                if (command==updateCommand)
                    {
                        try
                        {
                            if (radioURL2.getString()!=null  && radioURL2.getString().length()!=0)
                            {            
                                showForm(getProgressDlg(Strings.getString("updating station"), "please wait while connecting the station",true));
                                mStationSource=IP_SEARCH;
                                new Autoload(this).start();
                            }
                            else
                                showErrInfo(Strings.getString("please enter url"));
                        }
                        catch (Exception e) 
                                    {showErrInfo(Strings.getString("error updating data"),getAddWizardForm());}
                    }
                else if (command==backCommand) 
                    {showForm(getAddNewForm());}
            }
         
     
     
     
     
     
     /**
	 * Returns an initialized instance of StringItem component.
	 * @return the initialized component instance
	 */
        
        StringItem getRadioNameItem() 
            {
                // These items are created once per language and shared by every station details
                // view; getNewStationForm only refreshes their text.
                if (radioName==null)
                {radioName = new StringItem(Strings.getString("name"), "");}
                return radioName;
            }

        StringItem getRadioGenreItem()
            {
                if (radioGenre == null)
                {radioGenre = new StringItem(Strings.getString("genre"), "");}
                return radioGenre;
            }

        StringItem getRadioURLItem()
            {
                if (radioURL == null)
                    {
                        radioURL = new StringItem(Strings.getString("url"), "");
                    }
                    return radioURL;
                }
        StringItem getServerStatusItem() 
            {
                if (serverStatus == null) 
                {serverStatus = new StringItem(Strings.getString("status"), "");}
                return serverStatus;
            }

      StringItem getRadioQualityItem() 
            {
                if (radioQuality == null) 
                {   radioQuality = new StringItem(Strings.getString("quality"), "");}
                return radioQuality;
            }

	/**
	 * Returns an initialized instance of newStationForm component.
	 * @return the initialized component instance
	 */
        
        Form getNewStationForm(StationInfo stationInfo)
            
            {
            // Items are appended once per language, and their text is refreshed on each call. Play
            // is offered only when the station's server status is exactly "OK" or "Unknown"; for
            // any other status Play is removed.
            if (newStationForm == null) 
                {           
                            newStationForm = new Form(Strings.getString("new station details"));
                            newStationForm.append(getRadioNameItem());
                            newStationForm.append(getRadioGenreItem());
                            newStationForm.append(getRadioURLItem());
                            newStationForm.append(getServerStatusItem());
                            newStationForm.append(getLogItem2());
                }
                    // The items exist here because the form and its items are created together and
                    // cleared together in resetObjects.
                    radioName.setText(stationInfo.getName());
                    radioGenre.setText(stationInfo.getGenre());
                    radioURL.setText(stationInfo.getURL());
                    serverStatus.setText(stationInfo.getServerStatus());
                    if ("OK".equals(stationInfo.getServerStatus()) || 
                        "Unknown".equals(stationInfo.getServerStatus()))
                    {
                        newStationForm.addCommand(getPlayCommand());
                    }
                    else
                        newStationForm.removeCommand(getPlayCommand());
                    // Add and Back are added on every call; adding a command that is already there
                    // has no effect.
                    newStationForm.addCommand(getAddCommand());
                    newStationForm.addCommand(getBackCommand());
                    newStationForm.setCommandListener(this);
                    // Clears the log left by an earlier station.
                    logItem2.setText("");
                return newStationForm;
            }

        Command getAddCommand()
            {
                if (addCommand == null)
                {addCommand = new Command(Strings.getString("add to favorites"),Command.SCREEN, 2);}
                return addCommand;
            }

      /**
       * Back stops any test stream and returns by mStationSource: the add list for IP_SEARCH, the
       * pager's previous page for WEB_SEARCH, and the picks list otherwise.
       */
      void doNewStationCmd(Command command) 
            {
        
                    if (command==backCommand) 
                    {
                        doRun.setFlag(false);
                        mSettings.stop();
                        killPlayer();
                        MFswitchButtons(true);
                        if (mStationSource==IP_SEARCH)
                            {showForm(getAddNewForm());}
                        else if (mStationSource==WEB_SEARCH)
                            {wsf.showPrev();}
                        else
                            {showForm(getWebStationsList());}
                    }
                    else if (command==playCommand) 
                    { 
                        // Stops whatever is playing, including a main-form stream, before the test
                        // stream starts, and swaps this form to show Stop.
                        doRun.setFlag(false);
                        mSettings.stop();
                        killPlayer();
                        MFswitchButtons(true);
                        RFswitchButtons(false);
                        doTestPlay(radioURL.getText());
                    }
                    else if (command==addCommand) 
                    {
                        // A station counts as a duplicate when its name or its URL equals a saved
                        // one.
                        if (stationExists(radioURL.getText(),radioName.getText()) )
                        {showErrInfo(Strings.getString("station is already in the list"));return;}
                        StationInfo info=new StationInfo();
                        info.setURL(radioURL.getText());
                        info.setName(radioName.getText());
                        info.setGenre(radioGenre.getText());
                        try
                        {
                            (new StationsDB()).addStation(info);
                            (new FeedBackSending2(this,info.getURL())).start();
                            // Any test stream is stopped before returning to the main form.
                            doRun.setFlag(false);
                            mSettings.stop();
                            killPlayer();
                            showForm(getMainForm());
                        }
                        catch (Exception ex)
                            {showErrInfo(Strings.getString("error saving station details"));}
                    }
                    else if (command ==stopCommand) 
                    {
                        doRun.setFlag(false);
                        mSettings.stop();
                        killPlayer();
                        RFswitchButtons(true);
                    }
                
                        
                    
            }

       /**
        * Starts a stream without stopping an earlier one. Callers run killPlayer first, as
        * doNewStationCmd does.
        */
       void doTestPlay(String stationUrl) 
                {
                    mSettings.start();
                    doRun.setFlag(true);
                    curPlayer=new RBBasicPlayer11m(stationUrl,this);
                    new Thread(curPlayer).start();
                }
        
       /**
        * Returns true on the first saved station whose name or URL compares equal. Example: saved
        * name "Jazz" with URL X, and new name "Jazz" with URL Y, gives true through the name. No
        * stations, or any exception, gives false.
        */
       boolean stationExists(String url, String name)
            {
                
                    try
                    {
                        StationInfo[] stations = (new StationsDB()).getStationsList();
                        if (stations == null || stations.length == 0)
                            return false;
                        else
                        {
                            for (int i = 0; i < stations.length; i++)
                            {
                                if (stations[i].getName() != null )
                                {
                                    if (stations[i].getName().compareTo(name) == 0) return true;
                                }
                                if (stations[i].getURL() != null )
                                {
                                    if (stations[i].getURL().compareTo(url) == 0)
                                        return true;
                                }
                            }
                            return false;
                        }
                    }
                    catch (Exception ex)
                        {return false;}
            }
         
            /**
             * Cancelling progress only changes the screen. The worker thread keeps running, and
             * its result is dropped by the isInProgress checks.
             */
            void doProgressCmd(Command command) 
            {showForm(curScreen);}  
     
      /**
       * With null it returns the list as last filled; Back from the name filter uses this.
       * Otherwise the rows are replaced by "any" and then the server genres, so row 0 is "any".
       */
      List getGenresList(String[] genres) 
                {
                    if (genresList == null) 
                    {
                        genresList = new List(Strings.getString("please choose a genre"), List.IMPLICIT);
                        genresList.addCommand(getBackCommand());
                        genresList.setSelectCommand(getOkCommand());
                        genresList.setCommandListener(this);
                    }
                    
                    if (genres==null)
                        return genresList;
                    
                    genresList.deleteAll();
                    genresList.append("any", null);
                    for (int i=0;i<genres.length;i++)
                    {
                        genresList.append(genres[i], null);
                    }
                    return genresList;
                
                }

              
          /**
           * The progress dialog is shown before GenreReader starts, so isInProgress is true when
           * the reply arrives unless the user has left.
           */
          void getSrvGenres()
                {
                    showForm(getProgressDlg(Strings.getString("connecting the server"), Strings.getString("Connecting obveVia for more stations"),true));
                    new GenreReader(this).start();
                }

            
            
     /**
      * True only while the latest progress dialog is the current screen. Workers use it to drop
      * results the user no longer waits for.
      */
     boolean isInProgress()
                {if (getDisplay().getCurrent()==progressDlg)
                    return true ;
                else
                    return false;
                }

             /**
              * OK keeps the chosen genre, with "any" turned into an empty string, and moves to the
              * name filter; Back returns to the add list.
              */
             void doGenresListCmd(Command command) 
                {
                   
                    if (command==okCommand)
                    {
                        curGenre=genresList.getString(genresList.getSelectedIndex());
                        if (curGenre.equals("any"))
                            curGenre="";
                        showForm(getNameSearchForm());
                    }
                    else
                        showForm(getAddNewForm());
                }

          


            /**
             * Built once per language; the name field keeps its text between searches.
             */
            Form getNameSearchForm() 
                {
                    if (nameSearchForm == null) 
                    {
                            nameSearchForm = new Form(Strings.getString("name filter"));
                            nameSearchForm.addCommand(getBackCommand());
                            nameSearchForm.addCommand(getOkCommand());
                            nameSearchForm.append(getSearchnameField());
                            nameSearchForm.setCommandListener(this);
                    }

                    return nameSearchForm;
                }

           /**
            * OK keeps the typed name and opens the sort list. Back shows the genre list as it was,
            * without a new server call.
            */
           void doNameSearch(Command command) 
            {

                if (command==backCommand)
                    {showForm(getGenresList(null));}
                else if (command==okCommand)
                {
                    curSearchName=searchName.getString();
                    showForm(getFiltersList());
                }
            }

            /**
             * Row 0 sorts by best rating, row 1 by worst, row 2 by any rating. The row index is
             * passed as the filter value, and row 0 is preselected when the list is built.
             */
            List  getFiltersList()
                {
                    if (filtersList == null) 
                    {
                        filtersList = new List(Strings.getString("stations sorted by "), List.IMPLICIT);
                        filtersList.append(Strings.getString("best rating"),null);
                        filtersList.append(Strings.getString("worst rating"),null);
                        filtersList.append(Strings.getString("any rating"),null);
                        filtersList.addCommand(getBackCommand());
                        filtersList.setSelectCommand(getOkCommand());
                        filtersList.setCommandListener(this);
                        filtersList.setSelectedIndex(0, true);
                    }
                    
                    return filtersList;
                }

      /**
       * OK records WEB_SEARCH and builds a new pager for the current genre, filter and name; Back
       * returns to the name filter.
       */
      void doFiltersCmd(Command command) 
                {
                    if (command==okCommand)
                    {
                        mStationSource=WEB_SEARCH;
                        int filter=filtersList.getSelectedIndex();
                        wsf=new WebStationsForm(this,Strings.getString("obveVia - play list"),curGenre,filter,curSearchName);
                        wsf.showFirst();
                    }
                    else if (command==backCommand)
                    {showForm(getNameSearchForm());}
                }

          
            
     
     
            /**
             * Rebuilt from mWebStations on each call, so mWebStations must be filled first, as
             * PicksLoader does.
             */
            List  getWebStationsList()
                {
                    if (webStationsList == null) 
                    {
                        webStationsList = new List(Strings.getString("obveVia - play list"), List.IMPLICIT);
                        webStationsList.addCommand(getBackCommand());
                        webStationsList.setSelectCommand(getOkCommand());
                        webStationsList.setCommandListener(this);
                    }
                    
                    webStationsList.deleteAll();
                    for (int i=0;i<mWebStations.length;i++)
                        webStationsList.append(mWebStations[i].getName(),null);
                    
                    return webStationsList;
                }

     /**
      * Back returns to the main form for picks, otherwise to the sort list. OK opens details for
      * the row, which indexes mWebStations because the list is built in the same order.
      */
     void doWebStationsCmd(Command command) 
                {
                    if (command==backCommand)
                        {   if (mStationSource==PICKS_SEARCH)
                            {showForm(getMainForm());}
                            else
                            {showForm(getFiltersList());}
                            
                        }
                    
                    else if (command==okCommand)
                    {
                            showForm(getNewStationForm(mWebStations[webStationsList.getSelectedIndex()]));
                            
                    }
                }
           
                 Command getGetPicksCommand()
                    {
                        if (getPicksCommand == null)
                            {getPicksCommand = new Command(Strings.getString("get picks"),Command.SCREEN, 2);}
                        return getPicksCommand;
                    }

            /**
             * Shows a cancellable progress dialog, then loads picks on PicksLoader.
             */
            void showPicks()
            {
                showForm(getProgressDlg(Strings.getString("getting picks"), Strings.getString("please wait while getting hot picks"),true));
                new PicksLoader(this).start();
                
            }
          void addLog(String txt) 
                    {
                        setLog(txt);
                    }


           /**
            * Writes to the log line of the current screen: logItem on the main form, logItem2 on
            * station details. On any other screen the text is dropped.
            */
           void setLog(String txt) 
            {
                if ( getDisplay().getCurrent()== mainForm)
                        logItem.setText(txt);
                else if ( getDisplay().getCurrent()== newStationForm)
                         logItem2.setText(txt);
                    
                    
            }
     
                /**
                 * Five levels, with row 2 preselected; FeedBackSending sends that default as
                 * rating 3.
                 */
                ChoiceGroup getRatingChoice() 
                {
                    if (ratingChoice == null) 
                    {
                            String ratings[] = new String[]
                            {Strings.getString("worst"),
                             Strings.getString("bad"),
                             Strings.getString("good"),
                             Strings.getString("better"), 
                             Strings.getString("the best")};
                            ratingChoice = new ChoiceGroup(Strings.getString("station quality"), ChoiceGroup.POPUP, ratings, null);
                            ratingChoice.setSelectedIndex(2, true);
                    }
                    
                    return ratingChoice;
                }
              Command getFeedBackCommand()
                {
                    if (feedBackCommand == null)
                        {feedBackCommand = new Command(Strings.getString("feedback"),Command.SCREEN, 2);}
                    return feedBackCommand;
                }
              /**
               * Built once per language. The rating label is refreshed on each call with the
               * station that feedback is about; a null name is joined into the text as "null".
               */
              Form getFbForm() 
                {
                    if (fbForm == null) 
                    {
                        fbForm = new Form(Strings.getString("feedback"));
                        fbForm.append(getRatingChoice());
                        fbForm.append(getFbNote());
                        fbForm.addCommand(getOkCommand());
                        fbForm.addCommand(getBackCommand());
                        fbForm.setCommandListener(this);
                    }
                        ratingChoice.setLabel(Strings.getString("Your rating for ") + getStationToPlayName() + Strings.getString("\nstation quality:"));
                    return fbForm;
                }

             

     /**
      * Any command other than Back sends the feedback behind a cancellable progress dialog.
      */
     void doFeedBackCmd(Command command) 
                {
                    if (command == backCommand)
                    {showForm(getMainForm());}
                    else
                    {
                        showForm(getProgressDlg(Strings.getString("sending feedback"), Strings.getString("please wait while your feedback is being sent"),true));
                        new FeedBackSending(this).start();
                    }        
                    
                }


     
            /**
             * Built once per language; its items are re-appended on each call so the registration
             * text is current.
             */
            Form getAboutForm() 
                {
                    if (aboutForm == null) 
                    {  
                            aboutForm = new Form("obveVia about");
                            aboutForm.addCommand(getBackCommand());
                            aboutForm.setCommandListener(this);
                    }
                    aboutForm.deleteAll();
                    aboutForm.append(getInfoItem());
                    aboutForm.append(getSMSLogoItem());
                    return aboutForm;
                }


              /**
               * Shows the trial text only in TRIAL_MODE; any other mode gets the registered text.
               * A new item is built each call.
               */
              StringItem getInfoItem()
                {
                    int mode=getRegistrationState();
                    String regStat;
                    if ( mode==TRIAL_MODE)
                        {regStat="trial mode";}
                    else
                        {regStat="registered version";}
                    infoItem = new StringItem("", appName+" v "+appVersion+" "+regStat+"\nJune 2007"+"\nwww.player-home.example"+"\n\n(C) 2006, Acme Soft Works"+"\nwww.acme-soft.example");
                    infoItem.setLayout(Item.LAYOUT_CENTER|Item.LAYOUT_VCENTER|Item.LAYOUT_NEWLINE_AFTER);
                    return infoItem;
                }
            
                
           /**
            * Reloads the logo on every call and leaves the old image in the field if the load
            * fails.
            */
           Image getSMSlogoImage()
                    {
                        try
                        {  smsLogoImg = Image.createImage("/ObveVia_Logo.gif"); }
                         catch (Exception e)
                            {}
                        return  smsLogoImg;
                    }
         
              /**
               * Built once per language; the image is loaded only when the item is created.
               */
              ImageItem getSMSLogoItem() 
                {
                    if (smsLogoItem == null) 
                    {   
                            smsLogoItem = new ImageItem(null, getSMSlogoImage(), ImageItem.LAYOUT_CENTER, "");
                    }
                    
                    return smsLogoItem;
                }

              void doAboutCmd(Command command) 
                {
                    if (command == backCommand)
                        {showForm(getMainForm());}
                }



     
          
            
                    /**
                     * Rows are reloaded from the database on every call. If reading fails, an
                     * error is shown and the list keeps any rows appended before the failure.
                     * Choosing a row arrives as the Play command.
                     */
                    List getStationsList() 
                    {
                        if (stationsList == null)
                        {

                                stationsList = new List(Strings.getString("obveVia - play list") , List.IMPLICIT);
                            stationsList.addCommand(getDeleteCommand());
                            stationsList.addCommand(getBackCommand());
                            stationsList.addCommand(getMoreCommand());
                            stationsList.setSelectCommand(getPlayCommand());
                            stationsList.setCommandListener(this);
                        }
                        stationsList.deleteAll();
                        try
                        {
                            mStations=new StationsDB().getStationsList();
                            for (int i = 0; i < mStations.length; i++)
                            {
                                stationsList.append(mStations[i].getName(), null);
                            }
                        }
                        catch(Exception e)
                        {  showErrInfo(Strings.getString("reading stations list"),e);  }

                        return stationsList;
                    }
          /**
           * An index of -1 means nothing is selected, for example on an empty list, and Play,
           * Remove and More then do nothing.
           */
          void doStationsCmd(Command command) 
            {
                int index=stationsList.getSelectedIndex();
                
                if ( command==backCommand) 
                 {showForm(getMainForm());}
                else if (command==addWizCommand)
                  {showForm(getAddNewForm());}
                else if(command==playCommand)
                {
                    if (index==-1) return;
                    // Saving the choice as the last station is what makes doPlay stream it,
                    // because doPlay takes the URL from getStationToPlayUrl.
                    mSettings.setLastStation(mStations[index]);
                    doRun.setFlag(false);
                    mSettings.stop();
                    killPlayer();
                    showForm(getMainForm());
                    // The old stream is already stopped; AdsPlayer plays an ad first and then
                    // starts the chosen station.
                    new AdsPlayer(this).start();
                }
                else if (command==deleteCommand)
                {
                    if (index==-1) return;
                    showForm(getDeleteForm(mStations[index]));
                }
                else if (command == moreCommand)
                {
                    if (index==-1) return;
                    // The details form gets the favorites list as the screen to return to.
                    showForm(new StationInfoForm(getDisplay(),stationsList,mStations[index]));
                }
            }

    Command getFavoritesCommand()
    {
        if (favoritesCommand==null)
            {favoritesCommand=new Command(Strings.getString("favorites"),Command.SCREEN,2);}
        return favoritesCommand;
    }
    
     public Form getNewStationForm(){return newStationForm; }


            Command getYesCommand()
             {
                 if (yesCommand==null)
                     {yesCommand=new Command(Strings.getString("YES"),Command.OK,1);}
                 return yesCommand;
             }
             
             Command getNoCommand()
             {
                 if (noCommand==null)
                     {noCommand=new Command(Strings.getString("NO"),Command.BACK,1);}
                 return noCommand;
             }

   
      /**
       * Builds a new confirmation each call and remembers the station in mDelStation for
       * doDeleteCmd.
       */
      Form getDeleteForm(StationInfo info) 
                {
                    deleteForm = new Form("delete favorite");
                    deleteForm.append(Strings.getString("are you sure you want to remove")+"\n"+info.getName());
                    deleteForm.addCommand(getYesCommand());
                    deleteForm.addCommand(getBackCommand());
                    deleteForm.setCommandListener(this);
                    mDelStation=info;
                    return deleteForm;
                }

        
       /**
        * Yes deletes the remembered station. If that fails, an error is shown that leads back to
        * the list. Back goes to the list without deleting.
        */
       void doDeleteCmd(Command command) 
                {
                    if (command==yesCommand) 
                    {
                        try
                            {(new StationsDB()).deleteStation(mDelStation);}
                        catch (Exception ex)
                            {showErrInfo(Strings.getString("error deleting station"),getStationsList()); return;}
                     }
                     showForm(getStationsList());   
                }
       
         Command getSettingsCommand()
         {if (settingsCommand==null)
             {settingsCommand=new Command(Strings.getString("settings"), Command.SCREEN , 2);}
           return settingsCommand;
         }
         
        Command getLangCommand()
         {if (langCommand==null)
             {langCommand=new Command(Strings.getString("language"), Command.SCREEN , 2);}
           return langCommand;
         }
         

        /**
         * The OK check runs before resetObjects clears okCommand, so the match still works. The
         * main form is then rebuilt in the new language.
         */
        void doLangCmd(Command command)
            {
                if (command==okCommand)
                {
                   resetObjects(langList.getString(langList.getSelectedIndex()));
                }
                showForm(getMainForm());
            }

             /**
              * Row texts must match the names that resetObjects compares, or the choice falls back
              * to English.
              */
             List getLangList()
                    {
                        
                        if (langList==null)
                        {
                                langList=new List("select language",List.IMPLICIT);
                                langList.append("English",null);
                                langList.append("Spanish",null);
                                langList.append("German",null);
                                langList.append("Chinese",null);
                                langList.append("Norwegian",null);
                                langList.append("Arabic",null);
                                langList.append("Russian",null);
                                langList.append("Bulgarian",null);
                                langList.addCommand(getBackCommand());
                                langList.setSelectCommand(getOkCommand());
                                langList.setCommandListener(this);
                        }
             
                        return langList;
                    }
        /**
         * Loads the strings for the named language; null or an unknown name selects English. The
         * name is stored as given, and the cached screens, items and commands are then cleared so
         * their getters rebuild them with the new labels.
         */
        void resetObjects(String language)
            {
                    if ("German".equals(language))
                        Strings.loadGerman();
                    else if("Spanish".equals(language))
                        Strings.loadSpanish();
                    else if("Chinese".equals(language))
                            Strings.loadChinese();
                    else if("Norwegian".equals(language))
                            Strings.loadNorwegian();
                    else if("Arabic".equals(language))
                            Strings.loadArabic();
                    else if("Russian".equals(language))
                            Strings.loadRussian();
                    else if("Bulgarian".equals(language))
                            Strings.loadBulgarian();
                    else
                        Strings.loadEnglish();
                    mSettings.setLanguage(language);
                    
                    RegField=null;
                    searchName=null;
                    smsLogoItem=null;
                    
                    okCommand=null;
                    exitCommand=null;
                    sendCommand=null;
                    backCommand=null;
                    moreCommand=null;
                    addWizCommand=null;
                    continueCommand=null;
                    playCommand=null;
                    stopCommand=null;
                    regCommand=null;
                    deleteCommand=null;
                    newsCommand=null;
                    updateCommand=null;
                    addCommand=null;
                    getPicksCommand=null;
                    feedBackCommand=null;
                    favoritesCommand=null;
                    yesCommand=null;
                    settingsCommand=null;
                    langCommand=null;
                    aboutCommand=null;
                    noCommand=null;

                    // The splash is cleared so the next getSplashScreen call builds it with the
                    // new title.
                    splashScreen=null;
                    
                    logItem=null;
                    logItem2=null;
                    ratingChoice=null;
            
                    
                    radioName=null;
                    radioGenre=null;
                    radioURL=null;
                    radioURL2=null;
                    fbNote=null;
                    radioQuality=null;
                    serverStatus=null;
                    infoItem=null;
                    
                    // Clearing the main form makes the next getMainForm call build it again with
                    // new commands and title.
                    RegistrationForm =null;
                    progressDlg=null;
                    mainForm=null;
                    newsForm =null;
                    aboutForm =null;
                    deleteForm =null;
                    addNewForm =null;
                    stationsList =null;
                    nameSearchForm =null;
                    filtersList =null;
                    webStationsList =null;
                    langList=null;
                    addWizard=null;
                    fbForm=null;
                    genresList=null;
                    newStationForm=null;
                }
        
     /**
      * Reads the stored code; the local variable hides the field. Null or empty gives TRIAL_MODE,
      * "0" gives EXPIRED_MODE, and any other value gives REGISTERED_MODE. Example: after couldRun
      * stores "0", this returns EXPIRED_MODE.
      */
     int getRegistrationState()
            {
                String mUserCode=mSettings.getUserCodeID();
                if (mUserCode == null || mUserCode.length() == 0)
                    return TRIAL_MODE;
                else if (mUserCode.equals("0") )
                    return EXPIRED_MODE;
                else
                    return REGISTERED_MODE;
            }
     
    // counts trial runs; after 20 runs the user code is set to expired
    boolean couldRun()
    {
        // A count of 0 allows the run without counting. Counts 1 to 19 are raised by one and
        // allowed. Example: at 19 the count becomes 20 and the run is allowed; the next start
        // reads 20 and is refused.
        int runs=mSettings.getRunCouns();
        if (runs==0) 
            return true;
        else if (runs<20)
        {
            mSettings.setRunsCount(runs+1);
            return true;
        }
        else
        {
            // checkSerial still returns before the server check. The code is stored too, because
            // getRegistrationState reads the stored code.
            mUserCode="0";
            mSettings.setUserCodeID(mUserCode);
            return false;
        }   
    }

      /**
       * Reuses one info form, replaces its text and sends OK to next through nextForm.
       */
      void showInfo(String info,Displayable next) 
            {
                    if (infoForm == null)
                    {
                            infoForm = new Form("");
                            infoForm.setCommandListener(this);
                            infoForm.addCommand(getOkCommand());
                    }
                    infoForm.deleteAll();
                    infoForm.append(info);
                    nextForm=next;
                    showForm(infoForm);
            }
     
   /**
    * Starts AdsPlayer and blocks the calling thread for 10 seconds; any exception is swallowed.
    */
   void playAd()
            {
                try
                {
                    Thread t=new AdsPlayer(this);
                    t.start();
                    Thread.sleep(10000);
                    
                }
                catch (Exception Ex) {}
               
            }

	Command getAboutCommand()
            {
                    if (aboutCommand == null)
                    {aboutCommand = new Command(Strings.getString("about"),Command.SCREEN, 2);}
                    return aboutCommand;
            }

    /**
     * Passes an empty string to the player's stop call and clears curPlayer, so a second call does
     * nothing.
     */
    void killPlayer() 
            {
                if (curPlayer!=null)
                    curPlayer.killPlayers("");
                curPlayer=null;
            }
     
     
           /**
            * Builds a new form each call. Yes starts web registration and Back returns to the main
            * form, as handled in commandAction.
            */
           Form getAskRegForm() 
                {
                    askRegForm = new Form("Registration required");
                    askRegForm.append("You have a trial version. Do you want it to register it?");
                    askRegForm.addCommand(getYesCommand());
                    askRegForm.addCommand(getBackCommand());
                    askRegForm.setCommandListener(this);
                    return askRegForm;
                }
     
                
            /**
             * Built once and not cleared by resetObjects.
             */
            Form getReRequestForm() 
                {
                    if (reRequestForm == null) 
                    {
                            reRequestForm = new Form("obveVia");
                            reRequestForm.append(Strings.getString("Your obveVia ID is invalid or expired. Do you want to request it?"));
                            reRequestForm.addCommand(getYesCommand());
                            reRequestForm.addCommand(getNoCommand());
                            reRequestForm.setCommandListener(this);
                    }
                    return reRequestForm;
                }


/**
 * Plays one ad clip, if the ads manager has one, for a fixed time and then starts the station
 * through doPlay.
 */
static class AdsPlayer extends Thread
{
    private final ObveVia owner;

    AdsPlayer(ObveVia owner)
        {this.owner = owner;}
    
    public void run()
    {
        try
            {
                // With no ads manager (no server check at this start) there is no ad either.
                ByteArrayInputStream bIn=owner.mAdsManager==null ? null : owner.mAdsManager.getNextSound();
                // With no ad sound the station starts at once.
                if (bIn==null) // no ads
                    {owner.doPlay();return;}
               // The clip is played as MPEG audio from memory.
               Player p=Manager.createPlayer(bIn,"audio/mpeg");
               p.start();
               // The ad plays for 10 seconds whatever its length, then it is stopped and closed
               // before the station starts.
               Thread.sleep(10000);
               p.stop();
               p.close();
               owner.doPlay();
            }
        catch (Exception Ex)
           {}
    }
}


/**
 * Reads station details for the URL typed in the wizard and shows them on the details screen. Any
 * failure shows an error that leads back to the wizard.
 */
static class Autoload extends Thread
{
    private final ObveVia owner;
    
    Autoload(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {
        try
        {
            // A short pause before the lookup starts.
            Thread.sleep(10);
            // The StationInfo is built from the typed URL; the details are taken from it.
            StationInfo inf = new StationInfo(owner.radioURL2.getString());
            owner.showForm(owner.getNewStationForm(inf));
            owner.radioName.setText(inf.getName());
            owner.radioGenre.setText(inf.getGenre());
            owner.radioURL.setText(inf.getURL());
        }

        catch (Exception e)
        {
            owner.showErrInfo(Strings.getString("error updating station"),owner.getAddWizardForm());
        }
    }
    
}


/**
 * Updates the ad set first and then starts the news check, so news is read even if the ad update
 * fails. A null ads manager only makes the update throw, and that is swallowed.
 */
static class BannersThread extends Thread
{
    private final ObveVia owner;
    
    BannersThread(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {
        try	{owner.mAdsManager.updateSet();}
        catch (Exception e) {}
        new NewReaderThread(owner).start();
    }
}


/**
 * Sends the rating and note for the station from getStationToPlayUrl. The reply or an error is
 * shown only while the feedback progress dialog is still current.
 */
static class FeedBackSending extends Thread
{
    private final ObveVia owner;
    
    FeedBackSending(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {
        try
        {
            	String UID = owner.mUserCode;
            	// Selected index 0 to 4 becomes rating 1 to 5.
            	int rating=owner.ratingChoice.getSelectedIndex()+1;
            	String msg=owner.fbNote.getString();
                String stationURL=owner.getStationToPlayUrl();
                RBServerClient2 client=new RBServerClient2();
                String res=client.sendFeedback(UID,owner.mRegDate,stationURL,rating,msg);
                if (owner.isInProgress()) owner.showInfo(res, owner.getMainForm());
            }	
            catch (Exception ex) 
            {
                if (owner.isInProgress()) owner.showErrInfo("Sorry there was an error", owner.getMainForm());
            }
        }	
}

/**
 * Sends a fixed rating of 3 and the note "added" for a newly saved station. It shows nothing and
 * ignores failures.
 */
static class FeedBackSending2 extends Thread
{
    String mURL;
    private final ObveVia owner;
    
    public FeedBackSending2(ObveVia owner,String url)
        {
            this.owner=owner;
            mURL=url;
        }
    
    public void run()
    {
        try
        {
            	String UID = owner.mUserCode;
            	int rating=3;
            	String msg="added";
                String stationURL=mURL;
                new RBServerClient2().sendFeedback(UID,owner.mRegDate,stationURL,rating,msg);
            }	
            catch (Exception ex) 
            {}
        }	
}

/**
 * Loads the genre list from the server. Success is shown only while the progress dialog is
 * current; a null result shows an error whether or not the dialog is still up.
 */
static class GenreReader extends Thread
{
    private final ObveVia owner;
    
    GenreReader(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {	
        String[] genres=null;
        try
        {
            RBServerClient2 rbServerClient= new RBServerClient2();
            genres=rbServerClient.getGenres(owner.mUserCode);
        }
        catch (Exception ex) {}
        if (genres!=null)
        {
            if(owner.isInProgress())
                owner.showForm(owner.getGenresList(genres)); 
        }
        else
            owner.showErrInfo(Strings.getString("no stations were downloaded"),owner.getAddNewForm());
        
    }
} 

/**
 * Runs on the timer thread every BANNERS_TIME and swaps the ad image of the main form. It does
 * nothing until the main form exists.
 */
static class ImageLoaderTask extends TimerTask
{
    private final ObveVia owner;
    
    ImageLoaderTask(ObveVia owner)
        {
            this.owner=owner;
        }
    
    public void run()
    {
            if (owner.mainForm != null)
            {
                    // The ad item is at index 0 because getMainForm appends it first.
                    ImageItem iItem = (ImageItem) owner.mainForm.get(0);
                    iItem.setImage(owner.getAdImage());
            }
    }
}


/**
 * Runs CheckNews off the UI thread; BannersThread starts it after the ad update.
 */
static class NewReaderThread extends Thread
{
    private final ObveVia owner;
    
    NewReaderThread(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {
        owner.CheckNews();
    }
}


/**
 * Loads the server's picks into mWebStations and shows them as a list. Any failure, including a
 * null reply, shows an error that leads to the main form.
 */
static class PicksLoader extends Thread
{
    private final ObveVia owner;
    
    PicksLoader(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {
        try
            {
                // PICKS_SEARCH is set before loading, so Back from the list or the details returns
                // the right way.
                owner.mStationSource=PICKS_SEARCH;
                String[] stations=(new RBServerClient2()).getPicks(owner.mUserCode, owner.mRegDate);
                owner.mWebStations=new StationInfo[stations.length];
                for (int i=0;i<owner.mWebStations.length;i++)
                    {owner.mWebStations[i]=new StationInfo(stations[i], -1 );}
                    // The list is shown only if the user is still on the progress dialog.
                    if (owner.isInProgress()) owner.showForm(owner.getWebStationsList());
            }
            catch (Exception Ex)
            {owner.showErrInfo("no stations on the server",owner.getMainForm());}
        }
    }

/**
 * Registers the user code with the server together with the device platform, configuration,
 * profile properties and app version. The reply decides whether the code and date are kept or
 * cleared.
 */
static class RegThread extends Thread
{
    private final ObveVia owner;
    
    public RegThread(ObveVia owner)
        {this.owner=owner;}
    
    public void run()
    {
        try
        {
            String UID=owner.mUserCode;
            String platform=System.getProperty("microedition.platform");
            String configuration=System.getProperty("microedition.configuration");
            String profiles=System.getProperty("microedition.profiles");
            String versionNumber=appVersion;
            // The registration date is the current time as Date.toString text; it is kept in
            // memory before the server replies.
            owner.mRegDate=new Date().toString();
            String result=new RBServerClient2().RegisterClient(UID,owner.mRegDate,platform,configuration,profiles,versionNumber);
            // A reply starting with "succ" counts as success.
            if (result!=null && result.startsWith("succ"))
            {
                // Success stores the date and resets the run count to 0, which couldRun treats as
                // unlimited.
                owner.mSettings.setRegDTS(owner.mRegDate);
                owner.mSettings.setRunsCount(0);
            }
            else
            {
                // Failure clears the stored code, so getRegistrationState reports TRIAL_MODE.
                owner.mSettings.setUserCodeID("");
                owner.mSettings.setRegDTS("-1");
                owner.mUserCode="";
            }
            // rebuild the main form with the new registration state unless it is on screen
            if (owner.getDisplay().getCurrent()!=owner.mainForm)
                owner.mainForm=null;
            // Success thanks the user and leads to the main form; failure offers to request a new
            // ID.
            if (result!=null && result.startsWith("succ"))
                owner.showInfo(Strings.getString("Thank you for registration. Enjoy!"),owner.getMainForm());
            else
                owner.showForm(owner.getReRequestForm());
        }
        catch (Exception Ex)
        {
            // A communication error clears the stored code and the in-memory code, then shows an
            // error that leads to the main form.
            owner.mSettings.setUserCodeID("");
            owner.mUserCode="";
            String message=Ex.getMessage();
            System.out.println(message);
            owner.showErrInfo(Strings.getString("Sorry - there was a communication error during registration process, please try again"),owner.getMainForm());
        }
    }
}

}
