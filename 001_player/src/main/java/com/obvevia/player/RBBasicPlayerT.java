/*
 * Uses the same connection and buffering path as RBBasicPlayer, but drives playback from one loop
 * instead of player events. switcher starts the current player and builds the next from the
 * following RBBuffer chunk. It then polls every 250 ms until the current player leaves STARTED,
 * closes it and promotes the next one. The loop and the RBStream producer both stop once
 * hMidlet.doRun goes false, which is what killPlayers sets.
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

/**
 * Plays a stream in a loop: starts the current player, prepares the next one and waits for the current to finish.
 */
public class RBBasicPlayerT implements Runnable,RadioPlayer
{
    int timeout1;
    static int iter=1;
    String url;
    String mStationName;

    InputStream rIn;
    SocketConnection sock;

    ObveVia hMidlet;
    RBBuffer radioBuff;

	public RBBasicPlayerT(String url2use,ObveVia hm)
	{
		 hMidlet = hm;
		 url      = url2use;
	}

    /**
     * Exceptions from connecting or playing end here and reset the UI through killPlayers.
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


	/**
	 * Sends a hand-built HTTP/1.1 GET with icy-metadata: 0 over a raw socket, closes the output
	 * side and returns the socket's input stream.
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
     * Sleeps timeout1, then polls the buffer; each getData call may wait up to Timeout2 ms. The
     * player is realized and prefetched before it is returned, so start can begin at once.
     */
    Player createPlayer() throws Exception
        {
            Thread.sleep(timeout1);

        addDump("p1 reading data");
        ByteArrayInputStream bIn=null;

        while(bIn==null && hMidlet.doRun.getFlag())
        {
          bIn = radioBuff.getData();
          if(bIn==null)
            hMidlet.setLog("buffering "+radioBuff.getReadSize()+"%");
        }

        if(bIn==null)
        {
          // Null is returned only when doRun dropped before a chunk arrived.
          return null;
        }

        addDump("p1 creating");
        Player resPlayer= Manager.createPlayer(bIn,"audio/mpeg");
        addDump("p1 realizing");
        resPlayer.realize();
        addDump("p1 fetching data");
        resPlayer.prefetch();
            return resPlayer;
        }
    
	/**
	 * The ICY header is read and the status checked before the producer thread starts reading
	 * audio from rIn.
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

        if(!status.startsWith("OK"))
        {
          killPlayers("please try another station, this one is temporary unavailable");
          return;
        }

		RBStream rBuffProducer = new RBStream(rIn,radioBuff,hMidlet.mSettings.ReadChunck,hMidlet.doRun);
		new Thread(rBuffProducer).start();

		switcher();
	}

  void addDump(String txt)
  {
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
  
    void switcher() throws Exception
    {
        Player curPlayer;
        Player nextPlayer=null;
        
        curPlayer=createPlayer();
        
        // Each pass plays one buffer chunk. The next player is built while the current one plays,
        // so the only gap is between the end of one chunk and the next start call.
        while (hMidlet.doRun.getFlag())
        {
            //run player
            curPlayer.start();
            
            //prepare next player
            nextPlayer=createPlayer();
            
            //wait for Player finish
            while(hMidlet.doRun.getFlag() && curPlayer.getState()==Player.STARTED)
                Thread.sleep(250);
            
            //switch player...
            
            curPlayer.deallocate();
            // The finished player is deallocated and then closed before the next player takes its
            // place.
            curPlayer.close();
            
            // After promotion, curPlayer and nextPlayer point to the same player until the next
            // createPlayer call.
            curPlayer=nextPlayer;
        }
        
        //cleanup
        try
        {
            // Cleanup errors are ignored, which covers a null player or one already closed.
            curPlayer.deallocate();
            curPlayer.close();
        }            
        catch(Exception Ex){}
        
        try
        {
            nextPlayer.deallocate();
            nextPlayer.close();
        }            
        catch(Exception Ex){}
    }
    
  public void killPlayers(String reason)
  {
			// Unlike RBBasicPlayer, this does not close players directly; it lowers the shared
			// flag so the switcher loop and the producer exit on their own, and closes the stream.
			hMidlet.doRun.setFlag(false);

            try
            {
              if (rIn != null)
                rIn.close();
              if (sock != null)
                sock.close();
            }
            catch(Exception e3){}
            rIn = null;
            sock = null;
            radioBuff = null;
            hMidlet.setLog(reason);
            hMidlet.switchButtons(true);
  }

}
