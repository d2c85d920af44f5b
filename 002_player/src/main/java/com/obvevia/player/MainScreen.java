/*
 * Main player canvas, built once as a singleton by getInstance, which lays out numbered image and
 * text widgets, creates the menu commands and starts a worker thread. commandAction runs on the UI
 * thread: quick actions switch screens or start and stop playback directly, while slow ones show a
 * wait form and hand the command to the worker through pendingCommand. The worker loop checks that
 * field every 200 ms, runs the action, then refreshes every widget and repaints. Playback state
 * lives in playing; refreshPlayState swaps the Play/Stop command and button images and reloads the
 * current station from Settings, and the StatusListener callbacks feed status text and end of
 * playback back into it.
 */
package com.obvevia.player;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.rms.RecordStoreException;

public final class MainScreen extends Canvas implements StatusListener, Runnable, CommandListener {

    /**
     * Single shared instance, created lazily inside the synchronized getInstance.
     */
    private static MainScreen instance;
    /**
     * True from an accepted Play command until Stop or the end-of-playback callback; decides
     * whether Play or Stop is on the menu.
     */
    private boolean playing = false;

    /**
     * Station reloaded from Settings by every refreshPlayState; Play is ignored while it is null.
     */
    private Station currentStation;

    // commands
    Command playCommand;
    private Command stopCommand;
    private Command favoritesCommand;
    private Command hotPicksCommand;
    private Command searchCommand;
    private Command addStationCommand;
    private Command aboutCommand;
    private Command exitCommand;
    private Command testPhoneCommand;
    /**
     * Set true just before the worker thread starts, so getInstance starts a new thread only while
     * it is false; run keeps looping while it stays true.
     */
    boolean running;
    private Command setupCommand;
    private Command lastNewsCommand;
    private Command browseCommand;
    private Command registerCommand;

    // screen size in pixels
    private int screenWidth;
    private int screenHeight;
    // image scale (image size/device screen)
    private double heightScale;
    private double widthScale;
    // widgets (UI elements)
    private Hashtable widgets;
    // command to be handled by the worker thread
    private Command pendingCommand;


    /**
     * The first call builds everything; every call then refreshes the play state, which drops any
     * pending command, and starts the worker thread if it is not running.
     */
    public static synchronized MainScreen getInstance() {
        if (instance == null) {
            instance = new MainScreen();
            // initialize widgets
            instance.screenWidth = instance.getWidth();
            instance.screenHeight = instance.getHeight();

            instance.running = false;

            instance.widgets = new Hashtable();

            // create background
            ImageSprite bgImage = new ImageSprite("/background.jpg", 0, 0, true);
            instance.widgets.put("0", bgImage);
            //create the scaling factors
            int imageHeight = bgImage.imageHeight;
            int imageWidth = bgImage.imageWidth;
            // Example: a 240x320 background on a 176x208 screen gives heightScale 320/208, about
            // 1.54, and widthScale 240/176, about 1.36.
            instance.heightScale = (double) imageHeight / (double) instance.screenHeight;
            instance.widthScale = (double) imageWidth / (double) instance.screenWidth;

            // create logo images
            ImageSprite logo16 = new ImageSprite("/rblogo.jpg", 10, 25, true);
            instance.widgets.put("1", logo16);
            ImageSprite logo48 = new ImageSprite("/rblogo.jpg", 10, 25, false);
            instance.widgets.put("2", logo48);
            // create stop and play buttons
            ImageSprite largeStopImage = new ImageSprite("/stop.jpg", 20, 184, false);
            instance.widgets.put("3", largeStopImage);
            ImageSprite largePlayImage = new ImageSprite("/play.jpg", 20, 184, true);
            instance.widgets.put("4", largePlayImage);
            // create status text
            ScrollingText statusWidget = new ScrollingText("status",
                    90, 182, true, 0xffffff);
            instance.widgets.put("5", statusWidget);

            // create station title
            ScrollingText stationTxtWidget = new ScrollingText("station",
                    100, 210, true, 0xffffff);
            instance.widgets.put("6", stationTxtWidget);

            // create previous station text
            ScrollingText pStation = new ScrollingText("previous station",
                    100, 195, false, 0);
            instance.widgets.put("7", pStation);

            // create next station text
            ScrollingText nStation = new ScrollingText("next station",
                    100, 225, false, 0);
            instance.widgets.put("8", nStation);
            // create genre text
            ScrollingText genreWidget = new ScrollingText("genre",
                    200, 184, false, 0);
            instance.widgets.put("9", genreWidget);
            ScrollingText messageWidget = new ScrollingText("NEWS",
                    10, 152, true, 0xff0000);
            instance.widgets.put("10", messageWidget);
            String sTitle = "obveVia 1.58";
            // Centres the title around x = 150 assuming about 11 pixels per character: "obveVia
            // 1.58" has 12 characters, giving 150 - 66 = 84; a title over 27 characters would go
            // negative and is clamped to 0.
            int xPosTitle = 150 - (sTitle.length() * 11 / 2);
            if (xPosTitle < 0)
                xPosTitle = 0;
            ScrollingText appTitle = new ScrollingText(sTitle, xPosTitle, 0, true, 0xffffff);
            instance.widgets.put("11", appTitle);

            // set position
            for (Enumeration e = instance.widgets.elements(); e.hasMoreElements();) {
                Screen current = (Screen) e.nextElement();
                current.setPosition(instance.heightScale, instance.widthScale);
            }

            // create commands
            instance.playCommand = new Command("Play", Command.SCREEN, 0);
            instance.stopCommand = new Command("Stop", Command.SCREEN, 0);
            instance.favoritesCommand = new Command("Favorites", Command.SCREEN, 200);
            instance.hotPicksCommand = new Command("Hot picks", Command.SCREEN, 100);
            instance.searchCommand = new Command("Search for stations", Command.SCREEN, 250);
            instance.addStationCommand = new Command("Add new station", Command.SCREEN, 600);

            instance.testPhoneCommand = new Command("Test phone", Command.SCREEN, 400);
            instance.aboutCommand = new Command("About", Command.SCREEN, 700);

            instance.exitCommand = new Command("Exit", Command.EXIT, 900);
            instance.setupCommand = new Command("Setup", Command.EXIT, 800);
            instance.lastNewsCommand = new Command("Last news", Command.SCREEN, 650);
            // The browse label is the ad's button title when an ad is available, otherwise
            // ObveViaService.contextLabel; any exception during the ad lookup also falls back to
            // contextLabel.
            try {
                if (AdStore.isAdAvailable()) {
                    AdStore.loadAds();
                    instance.browseCommand = new Command(StationConfig.buttonTitle, Command.SCREEN, 100);
                } else {
                    instance.browseCommand = new Command(ObveViaService.contextLabel, Command.SCREEN, 100);
                }
            } catch (Exception e) {
                instance.browseCommand = new Command(ObveViaService.contextLabel, Command.SCREEN, 100);

            }
            instance.registerCommand = new Command("Register Full Version", Command.SCREEN, 300);

            // add commands
            instance.addCommand(instance.playCommand);
            instance.addCommand(instance.stopCommand);
            instance.addCommand(instance.favoritesCommand);
            instance.addCommand(instance.hotPicksCommand);
            instance.addCommand(instance.searchCommand);

            instance.addCommand(instance.addStationCommand);
            instance.addCommand(instance.testPhoneCommand);
            instance.addCommand(instance.aboutCommand);
            instance.addCommand(instance.exitCommand);
            instance.addCommand(instance.setupCommand);
            instance.addCommand(instance.lastNewsCommand);
            // Register is offered only to unregistered users, and browse only when its label is
            // not empty.
            if (!ObveViaService.isRegistered())
                instance.addCommand(instance.registerCommand);
            if (instance.browseCommand.getLabel().length() > 0)
                instance.addCommand(instance.browseCommand);

            instance.setCommandListener(instance);
            instance.playing = false;

        }
        // Runs on every call, so returning to this screen re-syncs the commands, the buttons and
        // the station title.
        instance.refreshPlayState();

        if (!instance.running) {
            instance.running = true;
            (new Thread(instance)).start();
        }
        return instance;
    }


    /**
     * Removes and re-adds the browse and register commands, so a new ad title or a change in
     * registration shows in the menu without rebuilding the screen.
     */
    public final void refreshBrowseCommand() {
        instance.removeCommand(this.browseCommand);
        instance.removeCommand(this.registerCommand);
        if (AdStore.isAdAvailable()) {
            AdStore.loadAds();
            this.browseCommand = new Command(StationConfig.buttonTitle, Command.SCREEN, 100);
        }
        // If no ad is available the previous browse command is added back unchanged; an empty label
        // keeps it off the menu.
        if (this.browseCommand.getLabel().length() > 0)
            instance.addCommand(browseCommand);
        if (!ObveViaService.isRegistered()) {
            instance.addCommand(this.registerCommand);
        }
    }

    private MainScreen() {
    }


    /**
     * Removing both Play and Stop before adding one keeps exactly one of them on the menu; the
     * pending command is cleared as well.
     */
    private void refreshPlayState() {
        this.pendingCommand = null;
        instance.removeCommand(this.playCommand);
        instance.removeCommand(this.stopCommand);
        if (playing) {
            instance.addCommand(this.stopCommand);
            setWidgetState("4", false);
            setWidgetState("3", true);
        } else {
            instance.addCommand(this.playCommand);
            setWidgetState("4", true);
            setWidgetState("3", false);

        }
        // Repaints only when visible; serviceRepaints waits for the paint to finish, so the new
        // button state shows before the station is reloaded.
        if (isShown()) {
            repaint();
            // update now
            serviceRepaints();
        }
        this.currentStation = Settings.loadStation();
        if (null != this.currentStation)
            setWidgetText("6", currentStation.name);
        else
            setWidgetText("6", "stations not available");

    }

    /**
     * Unknown keys are ignored, as in setWidgetState.
     */
    public final void setWidgetText(String number, String text) {
        Screen widget = (Screen) widgets.get(number);
        if (widget != null) {
            widget.setTitle(text);
        }
    }


    private void setWidgetState(String number, boolean active) {
        Screen widget = (Screen) widgets.get(number);
        if (widget != null) {
            widget.setActive(active);
        }
    }

    /**
     * Clears to white, then draws widgets by key "0", "1", ... so the background ("0") lies under
     * all others; a widget is drawn only if its key is a number below the table size.
     */
    protected final void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0x000000);
        for (int idx = 0; idx < widgets.size(); idx++) {
            Screen widget = (Screen) widgets.get(String.valueOf(idx));
            if (widget != null) {
                widget.paint(g);
            }
        }
    }


    /**
     * Runs slow commands off the UI thread so commandAction returns at once; each handled command
     * ends by showing a new screen that replaces the wait form commandAction put up.
     */
    public final void run() {
        while (running) {
            if (this.pendingCommand != null) {
                if (this.testPhoneCommand.equals(this.pendingCommand)) {
                    // getInstance must run before startTests, because the test thread works on the
                    // instance it creates.
                    TestPhoneForm.getInstance();
                    TestPhoneForm.startTests();
                } else if (this.hotPicksCommand.equals(this.pendingCommand)) {
                    ObveVia.instance.setDisplayable(SearchResultForm.show());
                } else if (this.browseCommand.equals(this.pendingCommand)) {
                    // The browser is asked to open infoUrl only when it is not empty; success or
                    // the exception text is shown in the news widget "10".
                    String url = ObveViaService.infoUrl;
                    if (url.length() > 0) {
                        try {
                            ObveVia.instance.platformRequest(url);
                            this.setWidgetText("10", "     browser should be open   ");
                        } catch (Exception ex) {
                            this.setWidgetText("10", "     " + ex.toString() + "   ");
                        }

                    }
                } else if (searchCommand.equals(this.pendingCommand)) {
                    ObveVia.instance.setDisplayable(SearchForm.getInstance());
                }
                this.pendingCommand = null;
            }

            try {
                // This 200 ms sleep sets both how soon a pending command is noticed and how often
                // widgets are refreshed.
                Thread.sleep(200);
            } catch (InterruptedException exception) {
                exception.printStackTrace();
            }
            // refresh widgets
            for (Enumeration e = widgets.elements(); e.hasMoreElements();) {
                Screen current = (Screen) e.nextElement();
                current.refresh();
            }
            // redraw the screen
            repaint();
        }
    }


    /**
     * Dispatches menu commands and the GAME_A/GAME_B keys; screens that need a network or device
     * check are deferred to the worker loop.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command.equals(aboutCommand)) {
            ObveVia.instance.setDisplayable(AboutForm.getInstance());
        } else if (command.equals(playCommand)) {
            if (playing) {
                return;
            }
            // If the current station is null, don't do playback
            if (currentStation == null) {
                return;
            }
            System.gc();
            // playing is set and the UI updated before PlaybackController.play, which gets this
            // screen as its StatusListener for status text and the end-of-playback call.
            playing = true;
            refreshPlayState();

            PlaybackController.play(currentStation.url, this);


        } else if (command.equals(stopCommand)) {
            // The UI is reset to the stopped state first, then the controller is stopped.
            this.stopPlayback();
            PlaybackController.stop();


        } else if (command.equals(this.registerCommand)) {
            ObveVia.instance.setDisplayable(RegistrationForm.getInstance());

        } else if (command.equals(this.setupCommand)) {
            ObveVia.instance.setDisplayable(SettingsForm.getInstance());
        } else if (command.equals(this.lastNewsCommand)) {
            try {
                // Shows the stored news in widget "10"; a record store error is only printed and
                // leaves the widget unchanged.
                setWidgetText("10", "     " + NewsUpdater.readNews() + "   ");
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        } else if (command.equals(addStationCommand)) {
            // Adding stations needs registration; the alert stays until dismissed and then returns
            // to this screen.
            if (!ObveViaService.isRegistered()) {
                Alert alert = new Alert("Please, register",
                        "You need to get the full version to use this option",
                        null,
                        AlertType.CONFIRMATION);
                alert.setTimeout(Alert.FOREVER);
                ObveVia.instance.setDisplayable(alert, this);
            } else {
                ObveVia.instance.setDisplayable(AddStationForm.getInstance());
            }
        } else if (command.equals(favoritesCommand)) {
            ObveVia.instance.setDisplayable(FavoritesForm.getInstance());
        } else if (command.equals(testPhoneCommand)) {
            // Test phone, hot picks and search show an indeterminate gauge at once and leave the
            // real work to the worker loop through pendingCommand.
            Form screen = new Form("Please wait a moment");
            Gauge mm = new Gauge("one moment please", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            mm.setLayout(Item.LAYOUT_CENTER);
            screen.append(mm);
            ObveVia.instance.setDisplayable(screen);
            this.pendingCommand = testPhoneCommand;
        } else if (command.equals(hotPicksCommand)) {
            Form wait = new Form("Please wait a moment");
            Gauge mm = new Gauge("one moment please", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            mm.setLayout(Item.LAYOUT_CENTER);
            wait.append(mm);
            ObveVia.instance.setDisplayable(wait);
            this.pendingCommand = this.hotPicksCommand;
        } else if (command.equals(this.searchCommand)) {
            Form wait = new Form("Please wait a moment");
            Gauge mm = new Gauge("one moment please", false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
            mm.setLayout(Item.LAYOUT_CENTER);
            wait.append(mm);
            ObveVia.instance.setDisplayable(wait);
            this.pendingCommand = this.searchCommand;
        } else if (command.equals(browseCommand)) {
            // No wait form here, since the worker only asks the platform to open a URL.
            this.pendingCommand = this.browseCommand;
        } else if (command.equals(exitCommand)) {
            ObveVia.instance.exit();
        }
    }

    /**
     * Shared by the Stop command and the end-of-playback callback so both reset the same state.
     */
    private void stopPlayback() {
        playing = false;
        refreshPlayState();
    }

    /*
     * StatusListener implementation
     */
    public final void setEnabled(boolean playing) {
        // Playback has ended: reset the commands and screen items.
        stopPlayback();
    }

    /**
     * Status text from playback goes to the status widget "5".
     */
    public final void setMessage(String output) {
        setWidgetText("5", output);
    }

    /*
     * key controls
     * RIGHT and LEFT change the volume
     * GAME_A starts the playback
     * GAME_B stops the playback
     */
    protected final void keyPressed(int key) {
        // LEFT and RIGHT change the volume; GAME_A and GAME_B go through commandAction, so Play
        // keeps its checks for an active playback and a missing station.
        switch (getGameAction(key)) {
            case Canvas.RIGHT:
                // volume up
                ObveViaService.volumeUp();
                break;
            case Canvas.LEFT:
                // volume down
                ObveViaService.volumeDown();
                break;
            case Canvas.GAME_A:
                commandAction(this.playCommand, instance);
                break;
            case Canvas.GAME_B:
                commandAction(this.stopCommand, instance);
                break;
        }
    }
}
