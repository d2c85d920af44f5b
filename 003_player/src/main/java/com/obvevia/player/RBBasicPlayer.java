/*
 * Plays an MP3 radio stream on its own thread. run sends a hand-built GET over a socket, reads the
 * station header and writes the name, status and bitrate to the midlet's log item. Only when the
 * status is OK does it start an RBStream thread that fills an RBBuffer. Player events drive the
 * rest: STARTED prepares the other player from the next buffer snapshot, END_OF_MEDIA closes the
 * finished one, and CLOSED starts the prepared one while the midlet's run flag stays set.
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

/*
 * plays the stream with two players taking turns: while one plays,
 * the other one is prepared from the buffer, and when a player is
 * closed the other one is started.
 */
public class RBBasicPlayer implements Runnable, PlayerListener{
    
    public RBBasicPlayer(String url2use,mRadioMidlet hm){
        hMidlet = hm;
        url = url2use;
    }
    
    mRadioMidlet hMidlet;
    
    /**
     * The dump is first reset to the start time; any exception ends the run, with its class and
     * message appended to the dump.
     */
    public void run(){       
        try {
            setDump(new Date().toString());
            testPlay();
        } catch (Exception ex) {
            addDump("final:", ex);
        }
    }
    void addLog(String txt){
        hMidlet.logItem.setText(hMidlet.logItem.getText()+"\n"+txt);
    }
    void setLog(String txt){
        hMidlet.logItem.setText(txt);
    }

    InputStream rIn;
    RBBuffer radioBuff;
    String url;
    /**
     * Static, so every instance shares it; testPlay resets it to 0, so the first start logs
     * "rolling 0".
     */
    static int iter = 1;
    
    /**
     * The icy-metadata: 0 header asks the server not to mix metadata blocks into the audio, and
     * the empty line ends the request. The returned stream begins with the server's header, which
     * the caller must read before the audio.
     */
    InputStream getInStream2() throws IOException{
        URLParser aURLParser = new URLParser(url);
        String request = "GET " + aURLParser.getResource() +" HTTP/1.1\r\n";
        request += "icy-metadata: 0\r\n";
        request += "User-Agent: Java/1.4.2_09\r\n";
        request += "Host: " + aURLParser.getAddress() + "\r\n";
        request += "Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n";
        request += "Connection: keep-alive\r\n";
        request += "\r\n";
        
        SocketConnection sock = (SocketConnection) Connector.open(
            "socket://" + aURLParser.getAddress() + ":" + aURLParser.getPort()
        );
        sock.setSocketOption(SocketConnection.KEEPALIVE, 1); //this is hack
        OutputStream sOut = sock.openOutputStream();
        sOut.write(request.getBytes());
        return sock.openInputStream();
        
    }
    
    public void playerUpdate(Player player, String event, Object eventData){
        if (event==PlayerListener.CLOSED){
            try {
                if (hMidlet.doRun.getFlag())
                {
                    if (player==p1)usePlayer(p2);
                    else usePlayer(p1);
                    
                }
            } catch (Exception ex) {
                addDump("on close",ex);
            }
        }else if (event==PlayerListener.END_OF_MEDIA){
            try {
                // Closing here fires CLOSED for this player, and that event is what starts the
                // other one.
                player.deallocate();
                player.close();
            } catch (Exception ex) {
                addDump("on end",ex);
            }
        }else if (event==PlayerListener.STARTED){
            // With the listener removed, closing this player sends no CLOSED event to this class,
            // so no further player is started.
            if (!hMidlet.doRun.getFlag()){
                player.removePlayerListener(this);
                player.close();
                return;
            }
            try {
                // The partner is built while this one plays, so it is already prefetched when this
                // one closes.
                if (player==p1)preparePlayer2();
                else preparePlayer1();
            } catch (Exception ex) {
                addDump("on started", ex);
            }
        }
    }
    
    Player p1, p2;
    /**
     * Sleeps Timeout1 ms, then takes every buffered byte, blocking until at least PlayChunck bytes
     * are there, and realizes and prefetches without starting. With the defaults that is 1000 ms
     * and 8000 bytes.
     */
    void preparePlayer1() throws Exception{
        Thread.sleep(timeout1);
        ByteArrayInputStream bIn = radioBuff.getData();
        p1 = Manager.createPlayer(bIn,"audio/mpeg");
        p1.addPlayerListener(this);
        p1.realize();
        p1.prefetch();
    }
    void preparePlayer2() throws Exception{
        Thread.sleep(timeout1);
        ByteArrayInputStream bIn = radioBuff.getData();
        p2 = Manager.createPlayer(bIn,"audio/mpeg");
        p2.addPlayerListener(this);
        p2.realize();
        p2.prefetch();
    }
    int timeout1;
    /**
     * Replaces the dump with the switch count, so earlier dump text is lost on every switch.
     */
    void usePlayer(Player player)throws Exception{
        try {
            setDump("rolling "+(iter++));
            player.start();
        } catch (Exception ex) {
            addDump("bad start");
            throw ex;
        }
    }
    /**
     * Plays the socket stream through one player, with no buffer and no switching.
     */
    void nonHackPlay() throws Exception{
        addDump("geting the stream");
        rIn = getInStream2();
        
        ICYMetaData icyData = new ICYMetaData();
        icyData.readICYTags(rIn);
        addDump("creating the player");
        p1 = Manager.createPlayer(rIn,"audio/mpeg");
        addDump("starting");
        p1.start();
        addDump("started");
    }
    void testPlay() throws Exception{
        setLog("");
        iter = 0;
        radioBuff = new RBBuffer(
            hMidlet.settings.getBufferSize(),
            hMidlet.settings.PlayChunck
        );
        
        rIn = getInStream2();
        
        ICYMetaData icyData = new ICYMetaData();
        // The header must be read here, before the producer starts, or its lines would reach the
        // player as audio.
        icyData.readICYTags(rIn);
        setLog(icyData.getStationName());
        
        String status = icyData.getStationStatus();
        addLog("server status: " + status );
        addLog("sound quality: " + icyData.getQuality());
        
        // getStationStatus turns "ICY 200 OK" into "OK"; a reply whose first line is not an ICY
        // line gives "unknown", and nothing is played.
        if (!status.startsWith("OK")) return;
        
        RBStream rBuffProducer = new RBStream(rIn, radioBuff
            , hMidlet.settings.ReadChunck);
        // RBStream is a Thread, but here it runs as the Runnable of a new Thread.
        new Thread(rBuffProducer).start();
        
        switcher();

    }
    void switcher() throws Exception{
        // Must be set before the first preparePlayer1, which sleeps for this long; starting p1
        // then fires STARTED, which prepares p2.
        timeout1 = (int)hMidlet.settings.Timeout1;
        preparePlayer1();
        usePlayer(p1);
    }
    void addDump(String txt){
        hMidlet.dump += "\n"+txt;
    }
    void addDump(String txt, Exception e){
        hMidlet.dump = hMidlet.dump+"\n"
            +txt+"\n"
            +e.getClass().getName() + "\n" + e.getMessage()
        ;
    }
    void setDump(String txt){
        hMidlet.dump=txt;
    }
}
