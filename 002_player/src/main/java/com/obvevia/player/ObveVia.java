/*
 * Runs as the MIDlet entry point. The constructor shows a welcome form with a running gauge.
 * startApp loads settings from the RADIO_RDS_STORE record store into Settings, resets playback
 * state and loads stations. It then starts the news thread and, when registered, a background init
 * thread, and shows the main screen. Settings records are UTF-8 strings of a key letter, a colon
 * and a value. pauseApp and an unconditional destroyApp stop playback. The two setDisplayable
 * methods store an alert and a next screen in shared fields that run() consumes, either queued
 * through callSerially or called directly.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ObveVia extends MIDlet implements Runnable, CommandListener {
  private Form welcomeForm;
  public  static ObveVia       instance;
  public  static final String   appVersion  = "1.58";
  public  static final String   appFullName = "obveVia "+appVersion;
  private Alert alert;
  private Displayable nextScreen;

  private Thread startThread = new BackgroundInitThread(this);
    
  public ObveVia() {
      Gauge welcomeGauge;

      instance = this;
   
      // initialize "UI" components
      welcomeForm = new Form("Welcome!");
      welcomeGauge = new Gauge("Welcome to " + appFullName, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
      welcomeGauge.setLayout(ImageItem.LAYOUT_CENTER);
      welcomeForm.append(welcomeGauge);
      welcomeForm.append("Initializing... One moment please");

      ObveViaService.checkAudioSupport();
      
      // The welcome form stays current until startApp sets the main screen.
      Display.getDisplay(this).setCurrent(welcomeForm); // Display the welcome form
  }
  
  public void commandAction(Command cmd, Displayable nxt) { }

  public Display getDisplay() {
    return Display.getDisplay(this); 
  }

  public void exitMIDlet() {
    // Playback is stopped through destroyApp(true) before notifyDestroyed tells the application
    // manager that the MIDlet has ended.
    getDisplay().setCurrent(null);
    destroyApp(true);
    notifyDestroyed();
  } 

  public void startApp() {
    RecordStore settingsStore   = null;
    
    try {
      settingsStore = RecordStore.openRecordStore("RADIO_RDS_STORE", true);
      int totalRecsNum = settingsStore.getNumRecords();
      // Sixteen is the number of key prefixes parsed below. Any other record count, including zero
      // on first launch, deletes every record and writes the defaults through Settings.
      if (totalRecsNum == 16) {
        settingsStore.closeRecordStore();
      } else {
         /* we have to reset the record store */
        RecordEnumeration re = settingsStore.enumerateRecords(null, null, false);
        while (re.hasNextElement()) {
          int i = re.nextRecordId();
          settingsStore.deleteRecord(i);
        } 
        re.destroy(); 
        settingsStore.closeRecordStore();
        
        /* set defaults to the settings record store */
        Settings.setBufferSize(300000);
        Settings.setCacheSize(1024);
        Settings.setFillInSize(250000);
        Settings.clearDirtyFlag((byte)0);
        Settings.setChunkDelay(500L);
        Settings.setReadTimeout(500L);
        Settings.clearUpdateFlag((byte)0);
        Settings.clearMuteFlag((byte)0);
        Settings.clearShuffleFlag((byte)0);
        Settings.setLabel("English");
        Settings.markVisible(1);
        Settings.setQuery("");
        Settings.saveStation(null);
        Settings.setKey("-1");
        Settings.setSinglePlayer(false);
        Settings.setUseSocket(true);
      }
      
      // The store is reopened here in both branches, since each branch closed it above.
      settingsStore = RecordStore.openRecordStore("RADIO_RDS_STORE", true);
      
      RecordEnumeration re = settingsStore.enumerateRecords(null, null, false);
      while (re.hasNextElement()) {
        byte[]  recStr = re.nextRecord();
        // Each record is a one-letter key, a colon and the value, so substring(2) is the value;
        // for example, "B:300000" sets bufferSize to 300000.
        String  sName = new String(recStr, "UTF-8");
  
            // dispatch on the key prefix of the record
        if (sName.startsWith("B:")) {
          Settings.bufferSize = Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("C:")) {
          Settings.cacheSize = Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("P:")) {
          Settings.fillInSize = Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("T:")) {
          Settings.chunkDelay = Long.parseLong(sName.substring(2));
        } else if (sName.startsWith("D:")) {
          Settings.dirtyFlag = (byte)Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("R:")) {
          Settings.readTimeout = Long.parseLong(sName.substring(2));
        } else if (sName.startsWith("S:")) {
          Settings.shuffleFlag = (byte)Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("U:")) {
          Settings.updateFlag = (byte)Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("M:")) {
          Settings.muteFlag = (byte)Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("L:")) {
          String sVal = sName.substring(2);
        } else if (sName.startsWith("V:")) {
          Settings.visible = Integer.parseInt(sName.substring(2));
        } else if (sName.startsWith("Q:")) {
          Settings.query = sName.substring(2);
        } else if (sName.startsWith("A:")) {
          Settings.lastStation = sName.substring(2);
        } else if (sName.startsWith("K:")) {
          String sVal = sName.substring(2);
        } else if (sName.startsWith("W:")) {
          String sVal = sName.substring(2);
          // Any value starting with "y" means true; anything else, including an empty value, means
          // false.
          if (sVal.startsWith("y")) Settings.singlePlayer = true; else Settings.singlePlayer = false;
        } else if (sName.startsWith("Z:")) {
          String sVal = sName.substring(2);
          if (sVal.startsWith("y")) ObveViaService.useSocket = true; else ObveViaService.useSocket = false;
        }
      }
      
      re.destroy();
      settingsStore.closeRecordStore();
    } catch (Exception e) {
       // A failure in opening, parsing or deleting ends the settings load here; fields already
       // assigned keep their values, and startup continues.
       new StringBuffer().append("rbsettings open exceptino = ").append(e.toString()).toString();
    }
      
    // Playback state is reset before the news, init and display work below begins.
    PlaybackController.state = new PlayerState();
    PlaybackController.currentTask = null;
    PlaybackController.currentUrl = "";
    PlaybackController.state.setStopRequested(false);
    PlaybackController.listener = null;
    
    try {
       // Failures in loading stations are caught, so the main screen is still shown.
       StationStore.loadStations();
     } catch (Exception e) {
       new StringBuffer().append("dbsettings get stations exceptino = ").append(e.toString()).toString();
     }
    
    MainScreen mainScreen = MainScreen.getInstance();

    // Each startApp call starts a new news thread.
    NewsUpdater newsUpdater = new NewsUpdater();
    Thread newsThread = new Thread(newsUpdater);
    newsThread.start();
    
    Scheduler scheduler = new Scheduler(); 
    
    if(ObveViaService.isRegistered()) {
      // The background init thread runs only when the service reports registration.
      startThread.start();
    }
    
    Display.getDisplay(this).setCurrent(mainScreen);
  }

  public void pauseApp() {
    // Pausing always stops playback and the worker; destroyApp does so only when unconditional.
    ObveViaService.stopPlaybackAndWorker();
  }

  public void destroyApp(boolean unconditional) {
    if(unconditional) {
      ObveViaService.stopPlaybackAndWorker();    
    }
  }

public void exit() {
  exitMIDlet();
}

/**
 * Display changes take effect in the order asked, one at a time: setCurrent(Displayable) queues the
 * change on the display's event queue, so an alert is queued there too instead of being shown at once
 * ahead of changes already queued (such as the Menu's return to the screen under it). The caller does
 * not block on the display switch.
 */
public synchronized void setDisplayable(Alert alert, Displayable nextScreen ) {
  this.alert = alert;
  this.nextScreen = nextScreen;
  Display.getDisplay(this).callSerially(this);
}

/**
 * Runs on the display's event thread when queued by callSerially, or on the caller's thread when
 * called from the one-argument setDisplayable. A null alert switches straight to nextScreen;
 * otherwise the alert is shown, and nextScreen follows when it is dismissed.
 */
public void run() {
 if (alert == null) {
   Display.getDisplay(this).setCurrent(nextScreen);  
  } else {
     Display.getDisplay(this).setCurrent(alert, nextScreen);
  }
}

/**
 * Clears any pending alert and calls run() at once on the caller's thread instead of queuing it.
 */
public synchronized void setDisplayable(Displayable nextScreen ) {
  this.nextScreen = nextScreen;
  this.alert = null;
  run();
}
}
