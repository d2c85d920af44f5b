/*
 * Streams an MP3 radio station over a raw socket and plays it by alternating two MMAPI players.
 * run calls testPlay, which sends the HTTP request, reads the ICY header and checks the station
 * status. It then starts an RBStream thread that fills radioBuff from the socket, while switcher
 * builds and starts p1. Player events drive the rest: when one player starts, the other is filled
 * with the next buffered chunk and prefetched; at end of media the finished player is closed, and
 * its CLOSED event starts the waiting one. The doRun flag on hMidlet is shared with the producer
 * and with killPlayers, and clearing it halts every stage.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class RBBasicPlayer11m implements Runnable, PlayerListener,RadioPlayer
{
  Player p1,p2;
  InputStream rIn;
  SocketConnection sock;
  RBBuffer          radioBuff;
  ObveVia hMidlet;
  /**
   * Static counter that testPlay resets to 0 and every usePlayer call increments, so the dump
   * numbers each hand-off since the last connect.
   */
  static int iter = 1;
  /**
   * Milliseconds each prepare method sleeps before taking data; switcher copies it from settings,
   * so it stays 0 until then.
   */
  int timeout1;
  String  url;
  public RBBasicPlayer11m(String url2use, ObveVia hm)
  {
    hMidlet = hm;
    url=url2use;
  }
  public void run()
  {
    try
    {
     // Replaces the whole dump, so each run starts a fresh trace.
     setDump(new Date().toString() + "hungary version");
     testPlay();
    }
    catch(Exception Ex)
    {
      addDump("final:" , Ex);
      String msg = Strings.getString("can not start player:");
      // A player that was stopped or replaced meanwhile leaves the log to the stop reason.
      if (hMidlet.doRun.getFlag() && hMidlet.curPlayer==this)
        setLog(msg+"\n" + Ex.getMessage());
    }
  }
  void addLog(String txt)
  {
    hMidlet.logItem.setText(hMidlet.logItem.getText() + "\n" + txt);

  }
  void setLog(String txt)
  {
    hMidlet.logItem.setText(txt);
  }
  /**
   * Opens a plain socket to the parsed host and port and writes a hand-built HTTP/1.1 GET. The
   * returned stream begins with the server's ICY response headers, which the caller must consume
   * with readICYTags before audio bytes follow. The socket is kept in sock so that testPlay and
   * killPlayers can close it.
   */
  InputStream getInStream2() throws IOException
  {
    addDump("sending http request");
    URLParser urlParser = new URLParser(url);
    String req = "GET " + urlParser.getResource() + " HTTP/1.1\r\n";
    // Asks the server not to interleave metadata blocks, so the bytes after the header are plain
    // MPEG audio.
    req += "icy-metadata: 0\r\n";



    req += "User-Agent: Java/1.4.2_09\r\n";
    req += "Host: " + urlParser.getAddress() + "\r\n";
    req += "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n";

    req += "Connection: keep-alive\r\n";

    // The empty line ends the header block; without it the server keeps waiting for more headers.
    req+="\r\n";
    sock = (SocketConnection) Connector.open("socket://" + urlParser.getAddress() + ":" + urlParser.getPort());
    addDump("setting KEEPALIVE");
    sock.setSocketOption(SocketConnection.KEEPALIVE,1);

    addDump("DO OUTPUT");
    OutputStream sOut = sock.openOutputStream();

    sOut.write(req.getBytes());
    addDump("flushing");
    sOut.flush();
    addDump("closing");
    // Only the output side is closed here; the reply is read from the input stream opened next on
    // the same socket.
    sOut.close();
    addDump("reading icy tags");
    return sock.openInputStream();
  }
  //from PlayerListener
  public void playerUpdate(Player player, String event, Object eventData)
  {
    // The close in the END_OF_MEDIA branch raises this event, so playback passes to the other
    // player here, provided doRun is still set.
    if (event == PlayerListener.CLOSED)
    {
      try
      {
        addDump("p closed" );
        if (hMidlet.doRun.getFlag())
        {
        if(player==p1)
          usePlayer(p2);
        else
          usePlayer(p1);
        }
      }
      catch(Exception Ex)
      {
        addDump("on close", Ex);
      }
    }
    else
    if (event == PlayerListener.END_OF_MEDIA)
    {
      try
      {
        addDump("p end of media");
        // Closing here is what raises the CLOSED event that triggers the hand-off above.
        player.deallocate();
        player.close();
      }
      catch(Exception Ex)
      {
        addDump("on end" , Ex);
      }
    }
    else
    if (event == PlayerListener.STARTED)
    {
      if(!hMidlet.doRun.getFlag())
      {
        // Detaching the listener first keeps this player's CLOSED event out of the hand-off once
        // stopping has begun.
        player.removePlayerListener(this);
        player.close();
      }
      else
      try
      {
        addDump("p started");
        // While one player plays, the other is filled and prefetched, so it is ready when the
        // first one ends.
        if(player==p1)
          preparePlayer2();
        else
          preparePlayer1();
      }
      catch(Exception Ex)
      {
        addDump("on started",Ex);
      }

    }
  }

  /**
   * Waits timeout1 ms, then polls radioBuff until it yields a chunk or doRun is cleared, showing a
   * count of empty polls in the log; three empty polls show 0, 1 and 2 before the chunk arrives.
   * The chunk becomes a new p1 that is realized and prefetched but not started; usePlayer starts
   * it later.
   */
  void preparePlayer1() throws Exception
  {
    Thread.sleep(timeout1);
    addDump("p1 reading data");
    int timeouts_count = 0;
    ByteArrayInputStream bIn = null;
    while (bIn==null && hMidlet.doRun.getFlag())
    {
        bIn = radioBuff.getData();
        if(bIn==null)
        setLog(Strings.getString("time out value:")+ (timeouts_count++));
    }
    addDump("p1 creating");
    p1 = Manager.createPlayer(bIn, "audio/mpeg");
    p1.addPlayerListener(this);
    addDump("p1 realizing");
    p1.realize();
    addDump("p1 fetching data");
    p1.prefetch();
  }

  /**
   * Same steps as preparePlayer1, applied to p2.
   */
  void preparePlayer2() throws Exception
  {
    Thread.sleep(timeout1);
    addDump("p2 reading data");
    int timeouts_count = 0;
    ByteArrayInputStream bIn = null;
    while (bIn==null && hMidlet.doRun.getFlag())
    {
        bIn = radioBuff.getData();
        if(bIn==null)
        setLog(Strings.getString("time out value:")+ (timeouts_count++));
    }
    addDump("p2 creating");
    p2 = Manager.createPlayer(bIn, "audio/mpeg");
    p2.addPlayerListener(this);
    addDump("p2 realizing");
    p2.realize();
    addDump("p2 fetching");
    p2.prefetch();
  }

  void usePlayer(Player b) throws Exception
  {
    try
    {
      addDump("rolling " + iter++);
      b.start();
    }
    catch (Exception Ex)
    {
      addDump("bad start");
      // Rethrown so that the caller's handler records it: run for the first start, the CLOSED
      // branch of playerUpdate for later ones.
      throw Ex;
    }

  }

  /**
   * Plays straight from the socket stream with a single player after the ICY headers, with no
   * buffering and no player swap.
   */
  void nonHackPlay() throws Exception
  {
    addDump("geting the stream");
    rIn=getInStream2();

    ICYMetaData icyData = new ICYMetaData();
    icyData.readICYTags(rIn);
    addDump("creating the player");
    p1 = Manager.createPlayer(rIn, "audio/mpeg");
    addDump("starting");
    p1.start();
    addDump("started");
  }

  void testPlay() throws Exception
  {
    addLog(Strings.getString("connecting ..."));
    iter = 0;
    addDump("creating buffers");
    radioBuff = new RBBuffer(hMidlet.mSettings);
    rIn=getInStream2();
    String status;
    ICYMetaData icyData = new ICYMetaData();
    icyData.readICYTags(rIn);

    setLog(icyData.getStationName());
    status = icyData.getStationStatus();


    addLog("station: " + icyData.getStationName());

    // Any status not starting with OK ends the attempt here, and both the stream and the socket
    // are closed because no producer will take them over.
    if (!status.startsWith("OK"))
    {
      setLog("server status: " + status);
      addLog("please try another station, this one is temporary unavailable");
      rIn.close();
      sock.close();
      return;
    }


    // The producer gets the socket stream, the shared buffer, the chunk size from settings and the
    // doRun flag. It runs on its own thread while preparePlayer1 polls the buffer for its first
    // chunk.
    RBStream            rBuffProducer
      = new RBStream(rIn,radioBuff, hMidlet.mSettings.ReadChunck, hMidlet.doRun);
    new Thread(rBuffProducer).start();
    switcher();
  }

  void switcher() throws Exception
  {
    timeout1 = (int) hMidlet.mSettings.Timeout1;
    addLog(Strings.getString("buffering ..."));
    preparePlayer1();
    addLog(Strings.getString("now playing"));
    usePlayer(p1);
  }




  /**
   * Every dump line is appended to one string on the midlet, which grows for the whole run until
   * setDump resets it.
   */
  void addDump(String txt)
  {
              hMidlet.dump = hMidlet.dump +"\n"+txt;
  }


  void addDump(String txt,Exception Ex)
  {
              hMidlet.dump = hMidlet.dump + "\n" + txt+"\n"+Ex.getClass().getName() +"\n"+ Ex.getMessage();
  }


  void setDump(String txt)
  {
      hMidlet.dump = txt;
  } 



  //from RadioPlayer

  public void killPlayers(String reason)
  {
        // Clearing the shared flag stops the producer, the polling loops and the player hand-off;
        // the players and the socket are closed too.
        hMidlet.doRun.setFlag(false);
        try
        {
          if (p1 != null) p1.close();
          if (p2 != null) p2.close();
          if (rIn != null) rIn.close();
          if (sock != null) sock.close();
        }
        catch(Exception Ex) {}
        rIn = null;
        radioBuff = null;

        hMidlet.setLog(reason);
        hMidlet.switchButtons(true);
  }
}
