/*
 * Plays an HTTP audio stream: run sends a raw GET over a socket, checks the response headers,
 * starts a StreamReader thread that fills a StreamBuffer, and enters playLoop. playLoop turns each
 * buffered segment into a MIDP Player and prepares the next player while the current one plays, so
 * segments follow each other. PlaybackController.state.isPlaying is polled as the stop signal, and
 * stop closes the players, stream and socket.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class  StreamPlayer implements PlayerControl,
    Runnable
{

    private String streamUrl; // url
    private String stationName;
    private InputStream inputStream;
    private SocketConnection sc;
    private OutputStream os;
    
    /**
     * Milliseconds between checks of whether the current player has finished.
     */
    private static int pollInterval = 250;
    private StreamBuffer buffer;
    private Player currentPlayer, nextPlayer;
    private VolumeControl volumeControl, prevVolCtrl, nextVolCtrl;
    /**
     * Kept across players, so each new player starts at the last level set.
     */
    private int volumeLevel = ObveViaService.maxVolume - 10;

    public StreamPlayer(String url)
    {
        this.streamUrl = url;
    }

    public final void run() 
    {
        try {

            // 1. build GET request.

            buffer = new StreamBuffer();

            PlaybackController.state.setStatus("Connecting...");
            
            UrlParts urlParts = new UrlParts(streamUrl);            
            // icy-metadata: 0 asks the server not to interleave metadata, so the bytes read are
            // audio only.
            String reqStr = "GET " + urlParts.path + " HTTP/1.1\r\n" +
                            "Host: " + urlParts.host + "\r\n" +
                            "Accept: */*\r\n" +
                            "icy-metadata: 0\r\n" +
                            "\r\n";

            // The third argument asks for timeout exceptions on this connection.
            sc = (SocketConnection)Connector.open(
                    "socket://" + urlParts.host + ":" + urlParts.port + "", 
                    Connector.READ_WRITE, true);
            sc.setSocketOption(SocketConnection.KEEPALIVE, 1);
            os = sc.openOutputStream();

            os.write(reqStr.getBytes());
            os.flush();

            PlaybackController.state.setStatus("decoding stream ...");

            inputStream = sc.openInputStream();            
        
            IcyHeaders icyHeaders = new IcyHeaders();
            icyHeaders.readHeaders(inputStream);
            stationName = icyHeaders.getName();
            String server = icyHeaders.getServer();
            
            // The server value read from the headers must start with OK; anything else fails the
            // connect with that value in the status text.
            if (!server.startsWith("OK"))
            {
                throw new Exception("station not available :"+server);
                
            }

            
            
            // The reader thread must be running before playLoop, because createPlayer waits for it
            // to fill the buffer.
            Thread bufferingThread = new Thread(
                new StreamReader(inputStream, buffer, Settings.cacheSize));
            bufferingThread.start();

            playLoop();
        }
        catch (SecurityException ne) {
            logError("security :", ne);
            PlaybackController.stop();
            PlaybackController.state.setStatus("   Check your security settings :" +
                    ne.getMessage() + "   ");
        }
        catch (ConnectionNotFoundException ne) {
            logError("security :", ne);
            PlaybackController.stop();
            PlaybackController.state.setStatus("   Station URL is not correct :" +
                    ne.getMessage() + "   ");
        }
        catch (Exception ne) {
            try {
                PlaybackController.stop();
                // A null message makes this equals throw; the inner catch swallows it, so no
                // status is set.
                if (!ne.getMessage().equals("null"))
                {
                    PlaybackController.state.setStatus("   Connection error : " + 
                            ne.getMessage() + "   " );
                }
            
            } catch (Exception e1)
            {
                // just ignore
            }
        }
    }

    /**
     * Waits for a segment, showing the fill percent, until one arrives or playback stops; returns
     * null only when stopped. The player is realized before its volume control is fetched, and
     * volumeControl is left pointing at this new player.
     */
    private Player createPlayer() throws Exception
    {
        Thread.sleep(0);

        ByteArrayInputStream segment = null;
        while (segment == null && PlaybackController.state.isPlaying()) {
            segment = buffer.read();
            if (segment == null) 
            {
                PlaybackController.state.setStatus("buffering "+buffer.fillPercent()+"%");
            }
        }

        if (segment == null) {
            return null;
        }
               
        Player pl = Manager.createPlayer(segment, ObveViaService.mimeType);
        pl.realize();

        volumeControl = (VolumeControl)pl.getControl("VolumeControl");
        if (volumeControl != null)
        {
            volumeControl.setLevel(volumeLevel);
        }

        pl.prefetch();
        return pl;        
    }

    private static void logError(String message, Exception e)
    {
        StringBuffer err = new StringBuffer();
        err.append(message).append("\n");
        err.append(e.getClass().getName()).append("\n");
        err.append(e.getMessage());
    }

    /**
     * createPlayer overwrites volumeControl, so prevVolCtrl and nextVolCtrl keep it on the player
     * now sounding while the next one is prepared; that is the control setVolume adjusts.
     */
    private void playLoop() throws Exception
    {
        // A null result occurs only once playback has stopped, so the loop below is skipped.
        currentPlayer = createPlayer();
        nextPlayer = null;

        nextVolCtrl = volumeControl;
        
        while (PlaybackController.state.isPlaying())
        {
            volumeControl = nextVolCtrl;
            if (volumeControl != null)
            {
                volumeControl.setLevel(volumeLevel);
            }
            
            currentPlayer.start();
            
            prevVolCtrl = volumeControl;
            nextPlayer = createPlayer();
            nextVolCtrl = volumeControl;

            volumeControl = prevVolCtrl;
            
            // Waits until the current segment finishes playing or playback is stopped.
            while(PlaybackController.state.isPlaying() && 
                        currentPlayer.getState() == Player.STARTED) 
            {
                Thread.sleep(pollInterval); 
            }
            
            currentPlayer.deallocate();
            currentPlayer.close();
            // The prepared player becomes current; if it is null because stop arrived, the loop
            // ends since isPlaying is false.
            currentPlayer = nextPlayer;
            
            if (PlaybackController.state.isPlaying())
            {
                PlaybackController.state.setStatus("Playing...");
            }                
        }

        // clean up
        try {currentPlayer.deallocate(); currentPlayer.close();} 
            catch (Exception e) {}
        // Either player may already be null or closed here, so each release sits in its own try.
        try {nextPlayer.deallocate(); nextPlayer.close();} 
            catch (Exception e) {}
    }

    /**
     * Failures while stopping are ignored so the connection is still closed and the stream and
     * buffer references are still dropped.
     */
    public final void stop(String url)
    {
        try {
          
            // If nextPlayer is null, the exception after currentPlayer is closed jumps to the
            // catch, and the connection below is still closed.
            currentPlayer.stop();
            currentPlayer.deallocate();
            currentPlayer.close();
            currentPlayer = null;

            nextPlayer.stop();
            nextPlayer.deallocate();
            nextPlayer.close();
            nextPlayer = null;
        
	} catch (Exception ne)
	{
        } 

        // closing the stream also ends the reader thread's read
        try {inputStream.close();} catch (Exception e) {}
        try {os.close();} catch (Exception e) {}
        try {sc.close();} catch (Exception e) {}
        inputStream = null;
        buffer = null;

    }

    public final void setVolume(int vol)
    {
        // The level is stored for later players and applied at once to the control of the player
        // now sounding, if any.
        this.volumeLevel = vol;

        if (volumeControl != null)
        {
            volumeControl.setLevel(volumeLevel);
        }
    }

}
