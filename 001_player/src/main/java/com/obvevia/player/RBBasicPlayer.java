/*
 * Plays an MP3 stream by opening a raw socket, sending an HTTP GET and reading the ICY header. It
 * then starts an RBStream thread that fills an RBBuffer. Two Players take turns: when one reports
 * STARTED, playerUpdate prepares the other from the next buffer chunk. END_OF_MEDIA closes the
 * finished player, and the CLOSED event that follows starts the prepared one. hMidlet.doRun is
 * checked at each event and while waiting for data; when it is down, killPlayers tears down the
 * players, stream and socket.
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

/**
 * Plays a stream by alternating two players: while one plays, the other is prepared.
 */
public class RBBasicPlayer implements Runnable,PlayerListener,RadioPlayer
{
	/**
	 * Delay in milliseconds before reading each chunk; switcher loads it from settings.
	 */
	int                         timeout1;
	/**
	 * Static counter shown in the dump text; testPlay resets it to 0.
	 */
	static int                  iter=1;
  String                      url;
  String                      mStationName;

	/**
	 * The two alternating players; either may be null before it is prepared and after killPlayers.
	 */
	Player                      p1;
	Player                      p2;
  InputStream                 rIn;
  SocketConnection            sock;

  ObveVia                   hMidlet;
	RBBuffer                    radioBuff;

	public RBBasicPlayer(String url2use,ObveVia hm)
	{
		 hMidlet = hm;
		 url      = url2use;
	}

  /**
   * Runs on its own thread; any exception from connecting or from the first player lands in the
   * catch, which logs it and restores the UI through killPlayers.
   */
  public void run()
  {
    try
    {
      setDump(new Date().toString()+"hungary version");

      testPlay();
    }
    catch(Exception e)
    {
      addDump("final:",e);
      killPlayers("");
    }
  }

	/* (non-Javadoc)
	 * @see javax.microedition.media.PlayerListener#playerUpdate(javax.microedition.media.Player, java.lang.String, java.lang.Object)
	 */
	public void playerUpdate(Player player, String event, Object eventData) 
	{
    // Events are compared by reference with the PlayerListener constants. CLOSED follows the close
    // in the END_OF_MEDIA branch, so closing p1 starts p2 and the reverse.
    if(event==PlayerListener.CLOSED) 
		{
			if(!hMidlet.doRun.getFlag())
				return;

			try
			{
        if (player == p1)
                usePlayer(p2);
        else
                usePlayer(p1);
			}
			catch (Exception ex)
			{
                addDump("on close",ex);
			}
		}
		else if( event == PlayerListener.END_OF_MEDIA )
		{
			if(!hMidlet.doRun.getFlag())
      {
        killPlayers("");
        return;
      }

			try 
			{
				addDump("p end of media");
				// Closing here raises CLOSED, and that event hands playback to the other player.
				player.deallocate();
				player.close();
			}
			catch (Exception ex) 
			{
				addDump("on end",ex);
			}		 
		}
		else if( event == PlayerListener.STARTED )
		{
			if(!hMidlet.doRun.getFlag())
      {
        killPlayers("");
        return;
      }

			try 
			{
				addDump("p started");

                                // The other player is prepared while this one plays, so it can be
                                // realized and prefetched before this one ends.
                                if (player==p1)
                                    preparePlayer2();
                                else preparePlayer1();
			}
			catch (Exception ex) 
			{
                addDump("on started",ex);
			}
		}
	}

	/**
	 * Sleeps timeout1 so the buffer can fill, then polls getData until a chunk is ready or the
	 * flag drops. Each poll may itself wait up to Timeout2 ms inside RBBuffer.
	 */
	void preparePlayer1()  throws Exception
	{
	  //sleep before buffering
        Thread.sleep(timeout1);

        addDump("p1 reading data");
        ByteArrayInputStream bIn=null;

        while(bIn==null && hMidlet.doRun.getFlag())
		{
          bIn = radioBuff.getData();
          if(bIn==null)
            hMidlet.setLog("buffering "+radioBuff.getReadSize()+"%");
		}

        // Null here means the run flag dropped before enough data arrived.
        if(bIn==null)
		{
          killPlayers("");
          return;
		}

				addDump("p1 creating");
        p1 = Manager.createPlayer(bIn,"audio/mpeg");
				p1.addPlayerListener(this);

				addDump("p1 realizing");
        p1.realize();
				
				addDump("p1 fetching data");
        p1.prefetch();	

	}

	/**
	 * Same steps as preparePlayer1, without the buffering percentage in the log.
	 */
	void preparePlayer2()  throws Exception
	{
		Thread.sleep(timeout1);

        addDump("p2 reading data");
        ByteArrayInputStream bIn=null;

        while(bIn==null && hMidlet.doRun.getFlag())
          bIn = radioBuff.getData();
                    
        if(bIn==null)
		{
          killPlayers("");
          return;
		}

				addDump("p2 creating");
        p2 = Manager.createPlayer(bIn,"audio/mpeg");
				p2.addPlayerListener(this);
				addDump("p2 realizing");
        p2.realize();
				addDump("p2 fetching");
        p2.prefetch();	
		}


  /**
   * Rethrows after logging, so a failed start reaches the caller's catch.
   */
  void usePlayer(Player player) throws Exception
  {
	  try
	  {
		  addDump("rolling "+iter++);
			player.start();
	  }
	  catch (Exception exx)
	  {
		  addDump("bad start");
		  throw exx;
	  }
  }


	/**
	 * The buffer is created before the producer thread gets it. The ICY header is consumed from
	 * rIn before the producer starts reading audio from the same stream.
	 */
	void testPlay()   throws Exception
	{
    hMidlet.addLog(Strings.getString("connecting ..."));

		iter = 0;
    addDump("creating buffers");
    radioBuff = new RBBuffer(hMidlet.mSettings);
	  rIn = getInStream2();
    ICYMetaData icyData = new ICYMetaData();
    icyData.readICYTags(rIn);

    mStationName = icyData.getStationName();
    hMidlet.setLog(mStationName);

    String status = icyData.getStationStatus();

    // A station whose status line does not start with OK is dropped before any player or producer
    // thread exists; its stream and socket are closed and Play is offered again.
    if(!status.startsWith("OK"))
    {
      killPlayers("please try another station, this one is temporary unavailable");
      return;
    }

		RBStream rBuffProducer = new RBStream(rIn,radioBuff,hMidlet.mSettings.ReadChunck,hMidlet.doRun);
		new Thread(rBuffProducer).start();

		switcher();
	}

	/**
	 * Writes the HTTP/1.1 request by hand over a socket. icy-metadata: 0 asks the server not to
	 * interleave metadata with the audio bytes. The output side is closed before the input stream
	 * is returned.
	 */
	InputStream getInStream2() throws IOException 
	{
			addDump("sending http request");
		URLParser urlParser=new URLParser(url);
		
		String req = "GET "+urlParser.getResource()+" HTTP/1.1\r\n";
		req += "Host: " + urlParser.getAddress() +"\r\n";
		req += "Accept: */*\r\n";
		req += "icy-metadata: 0\r\n";
		req += "\r\n";

        sock = (SocketConnection) Connector.open("socket://" + urlParser.getAddress()+":"+urlParser.getPort(),Connector.READ_WRITE,true);
        
			addDump("setting KEEPALIVE");
		sock.setSocketOption(SocketConnection.KEEPALIVE,1); 

			addDump("DO OUTPUT");
        OutputStream sOut =sock.openOutputStream();
        sOut.write(req.getBytes());
				
			addDump("flushing");
        sOut.flush();

			addDump("closing");
		sOut.close();

			addDump("reading icy tags");
		return sock.openInputStream();
	}


  /**
   * Errors while closing are ignored. Setting p to null changes only the parameter, so killPlayers
   * clears p1 and p2 itself.
   */
  void killPlayer(Player p)
  {
    if(p==null)
      return;

    try
    {
      p.close();
    }
    catch(Exception Ex3){}

    p=null;
  }

	/**
	 * Closes both players, the stream and the socket, drops the buffer, shows the reason and
	 * re-enables the buttons. It does not lower doRun.
	 */
	public void killPlayers(String reason)
	{
    killPlayer(p1);
    killPlayer(p2);

    try
    {
      if (rIn != null)
        rIn.close();
      if (sock != null)
        sock.close();
    }
    catch(Exception e3){}

		p1 = p2 = null;
    rIn = null;
    sock = null;
    radioBuff = null;
		hMidlet.setLog(reason);
		hMidlet.switchButtons(true);
	}

  void addDump(String txt)
  {
      // Debug lines build up in the MIDlet's dump string; setDump starts it over.
      hMidlet.dump += "\n" + txt;
  }

  void addDump(String txt,Exception e)
  {
      hMidlet.dump += "\n" + txt + "\n" + e.getClass().getName() + "\n"+ e.getMessage();
  }

  void setDump(String txt)
  {
      hMidlet.dump = txt;
  }

	void switcher() throws Exception
	{
    // The settings value is cast to int for Thread.sleep.
    timeout1 = (int) hMidlet.mSettings.Timeout1;

    hMidlet.addLog(Strings.getString("buffering ..."));

		//buffer 1
      preparePlayer1();

      hMidlet.addLog(Strings.getString("playing ")+mStationName);
      //run player 1
	  usePlayer(p1);
	}
}
