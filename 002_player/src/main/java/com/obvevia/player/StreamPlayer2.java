/*
 * Streams internet radio over a raw socket. run sends an HTTP GET, reads the ICY headers, starts a
 * StreamReader thread that fills a StreamBuffer from the socket, and then plays the buffered audio
 * chunk by chunk. Playback alternates between two MMAPI players: while one plays, the other is
 * created from the next chunk and prefetched, and the PlayerListener callbacks start the prepared
 * one when the current one closes. The shared PlaybackController.state decides whether this
 * continues, and stop releases the players, streams and socket.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class StreamPlayer2 
    implements 
    PlayerControl, 
    Runnable, 
    PlayerListener
{
    private String url;
    private String stationName;
    private InputStream inputStream;
    private SocketConnection socketConnection;
    private OutputStream socketOutputStream;
    private StreamBuffer audioBuffer;
    private Player player;
    private Player nextPlayer;
    private VolumeControl volumeControl;
    private VolumeControl nextVolumeControl;
    /**
     * Kept so players created later get the current level; setVolume updates it.
     */
    private int volume = ObveViaService.maxVolume-10;
    private int delayMs;
    /**
     * Counts player starts; reset to 0 at the start of each run and incremented by startPlayback.
     * It is static, so every instance shares it.
     */
    private static int rollCount = 1;

    public StreamPlayer2(String url) 
    {
        this.url = url;
    }

    public final void run() 
    {
        try {
            
            String msg = new Date().toString() + "hungary version";
            
            rollCount = 0;
            
            audioBuffer = new StreamBuffer();
            
            PlaybackController.state.setMessage("Connecting...");
            
            UrlParts parts = new UrlParts(url);
            
            // A minimal HTTP/1.1 request: the blank line ends the headers, and icy-metadata: 0
            // asks an ICY streaming server not to insert metadata blocks into the audio.
            String request = "GET " + parts.path + " HTTP/1.1\r\n";
            request = request + "Host: " + parts.host + "\r\n";
            request = request + "Accept: */*\r\n";
            request = request + "icy-metadata: 0\r\n" ;
            request = request + "\r\n";
            
            // The host and port from UrlParts are opened as a raw TCP socket; the true argument
            // asks Connector to report timeouts as exceptions.
            String address = "socket://" + parts.host + ":" + parts.port + "";
            
            socketConnection = 
                (SocketConnection)Connector.open(address, Connector.READ_WRITE, true);
                
            socketConnection.setSocketOption(SocketConnection.KEEPALIVE, 1);
            
            socketOutputStream = socketConnection.openOutputStream();
            
            socketOutputStream.write(request.getBytes());
            
            socketOutputStream.flush();
            
            PlaybackController.state.setMessage("decoding stream ...");
            
            inputStream = socketConnection.openInputStream();
            
            IcyHeaders headers = new IcyHeaders();
            
            headers.readHeaders(inputStream);
            
            stationName = headers.getName();
            
            String server = headers.getServer();
            
            // Playback starts only when the value from getServer begins with "OK"; otherwise the
            // thrown exception reaches the generic catch, which shows "Connection error : station
            // not available :X" for a value X.
            if (server.startsWith("OK")) 
            {
                // The reader fills audioBuffer from the socket on its own thread and is given
                // Settings.cacheSize; the players below only take chunks from the buffer.
                StreamReader streamReader = new StreamReader(
                    inputStream, audioBuffer, Settings.cacheSize);
                    
                new Thread(streamReader).start();
                
                // Settings.chunkDelay serves as the pause in ms before each chunk is read. It is
                // narrowed to int, so values above Integer.MAX_VALUE wrap.
                delayMs = (int)Settings.chunkDelay;
                
                PlaybackController.state.setMessage("Buffering...");
                
                preparePlayer();
                
                PlaybackController.state.setMessage("Playing...");
                
                startPlayback(player);
                
            } else {
                
                throw new Exception("station not available :" + server);
            } 
            
        } catch (SecurityException e) {
            
            logError("security :", e);
            
            PlaybackController.stop();
            
            PlaybackController.state.setMessage(
                "   Check your security settings :" + e.getMessage() + "   ");
                
            return;
            
        } catch (ConnectionNotFoundException e) {
            
            logError("security :", e);
            
            PlaybackController.stop();
            
            PlaybackController.state.setMessage(
                "   Station URL is not correct :" + e.getMessage() + "   ");
                
            return;
            
        } catch (Error e) {
            
            PlaybackController.stop();
            
            PlaybackController.state.setMessage(
                "   Not enough memory :" + e.toString() + "   ");
            
            System.gc();
            
            return;
            
        } catch (Exception e) {
            
            try {
                
                e.printStackTrace();
                
                PlaybackController.stop();
                
                if (!e.getMessage().equals("null")) 
                {
                    PlaybackController.state.setMessage(
                        "   Connection error : " + e.getMessage() + "   ");
                }
                
            } catch (Exception err) {
                
                return;
            }
        } 
    }

    /**
     * Drives the two-player cycle. END_OF_MEDIA closes the finished player, which raises CLOSED,
     * and on CLOSED the other player is started. On STARTED of player the next chunk is loaded
     * into nextPlayer, and on STARTED of nextPlayer preparePlayer loads the chunk after it into
     * player. The two players therefore take turns, each prepared while the other plays.
     */
    public final void playerUpdate(Player player, String message, Object arg) 
    {
        if (message.equals(PlayerListener.CLOSED)) 
        {
            // Once the shared state is stopped, close events no longer start the other player.
            if (!PlaybackController.state.isRunning()) 
            {
                return;
            }

            // Both players must exist; before nextPlayer has been prepared, a close has no player
            // to hand over to.
            if (this.player == null || nextPlayer == null) 
            {
                return;
            }

            try 
            {
                if (player == this.player) 
                {
                    startPlayback(nextPlayer);

                } else {
                    
                    startPlayback(this.player);
                }
                
            } catch (Exception e) {
                
                logError("on close", e);
            }

            return;
        }

        if (message.equals(PlayerListener.END_OF_MEDIA)) 
        {
            if (!PlaybackController.state.isRunning()) 
            {
                stop("");

                return;
            }

            try 
            {
                // Here player is the event's source, shadowing the field; deallocating and closing
                // it leads to the CLOSED event handled above.
                player.deallocate();
                player.close();

            } catch (Exception e) {
                
                logError("on end", e);
            }

            return;
        }

        if (message.equals(PlayerListener.STARTED)) 
        {
            if (!PlaybackController.state.isRunning()) 
            {
                stop("");
                
                return;
            }

            try 
            {
                if (player == this.player) 
                {
                    // Waits delayMs, then polls the buffer until a chunk is ready or playback
                    // stops, so the next player is prefetched while this one plays.
                    Thread.sleep(delayMs);
                    
                    ByteArrayInputStream audioStream = null;
                    
                    while(audioStream == null && PlaybackController.state.isRunning()) 
                    {
                        audioStream = audioBuffer.read();
                    }

                    if (audioStream != null) 
                    {
                        nextPlayer = Manager.createPlayer(
                            audioStream, ObveViaService.mimeType);
                            
                        nextPlayer.addPlayerListener(this);
                        
                        nextPlayer.realize();

                        nextVolumeControl = (VolumeControl)nextPlayer.getControl("VolumeControl");

                        if (nextVolumeControl != null) 
                        {
                            nextVolumeControl.setLevel(volume);
                        }

                        nextPlayer.prefetch();

                    } else {
                        
                        stop("");
                    }

                } else {
                    
                    // The started player is nextPlayer, so the field player is replaced with a new
                    // player for the chunk after it.
                    preparePlayer();
                }

                return;

            } catch (Exception e) {
                
                logError("on started", e);
            }

            return;
        }
    }

    /**
     * Sleeps delayMs, then polls audioBuffer until it returns a chunk, showing "buffering N%" from
     * fillPercent after each empty read. It then creates, realizes and prefetches player at the
     * current volume. If playback stops before a chunk arrives, stop releases everything instead.
     */
    private void preparePlayer() throws Exception 
    {
        Thread.sleep(delayMs);
        
        ByteArrayInputStream audioStream = null;
        
        while(audioStream == null && PlaybackController.state.isRunning()) 
        {
            audioStream = audioBuffer.read();
            
            if (audioStream == null) 
            {
                PlaybackController.state.setMessage(
                    "buffering " + audioBuffer.fillPercent() + "%");
            }
        }

        if (audioStream != null) 
        {
            player = Manager.createPlayer(
                audioStream, ObveViaService.mimeType);
            
            player.addPlayerListener(this);
            
            player.realize();
            
            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            
            if (volumeControl != null) 
            {
                volumeControl.setLevel(volume);
            }
            
            // Prefetching before start lets the player begin with little delay when its turn
            // comes.
            player.prefetch();
            
            return;
            
        } else {
            
            stop("");
            
            return;
        }
    }

    private void startPlayback(Player player) throws Exception 
    {
        try 
        {
            // Counted before start, so a start that throws is still counted; the exception is
            // rethrown to the caller.
            rollCount++;
            
            player.start();
            
        } catch (Exception e) {
            
            throw e;
        }
    }

    private void logError(String txt, Exception e) 
    {
        // errors are not reported anywhere
    }

    private static void closePlayer(Player player) 
    {
        if (player == null) 
        {
            return;
        }

        try
        {
            player.close();

        } catch (Exception e) {}
    }

    /**
     * Releases both players, the input and output streams and the socket, each in its own try so
     * that one failure does not skip the rest, then drops the references.
     */
    public final void stop(String msg) 
    {
        try
        {
            closePlayer(player);
            
        } catch (Exception err) {}

        try
        {
            closePlayer(nextPlayer);
            
        } catch (Exception err) {}

        try
        {
            if (inputStream != null) 
            {
                inputStream.close();
            }
            
        } catch (Exception err) {}

        try
        {
            if (socketOutputStream != null) 
            {
                socketOutputStream.close();
            }
            
        } catch (Exception err) {}

        try
        {
            if (socketConnection != null) 
            {
                socketConnection.close();
            }
            
        } catch (Exception err) {}

        player = null;
        nextPlayer = null;
        inputStream = null;
        audioBuffer = null;
    }

    /**
     * Stores the level for players created later and applies it to both current players when they
     * expose a VolumeControl.
     */
    public final void setVolume(int level) 
    {
        this.volume = level;

        if (volumeControl != null) 
        {
            volumeControl.setLevel(level);
        }

        if (nextVolumeControl != null) 
        {
            nextVolumeControl.setLevel(level);
        }
    }
}
