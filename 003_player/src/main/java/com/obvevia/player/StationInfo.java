package com.obvevia.player;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class StationInfo {
    int recID;
    int quality;
    String url;
    String name;
    String genre;
    String status;
    public StationInfo() {
    }
    public int getQuality(){
        return quality;
    }
    public void setQuality(int val){
        quality=val;
    }
    public String getName(){
        return name;
    }
    public String getURL(){
        return url;
    }
    public String getGenre(){
        return genre;
    }
    public void setName(String val){
        name=val;
    }
    public void setURL(String val){
        url=getValidURL(val);
    }
    public void setGenre(String val){
        genre=val;
    }
    /**
     * The status the probe read from the station, or "Unknown" when it was never probed.
     */
    public String getServerStatus(){
        return status==null? "Unknown":status;
    }
    public String toString(){
        // Gives "name\nurl\ngenre\nquality", the form the record constructor parses back. Status
        // and record ID are left out, and a newline inside a field would shift the parse.
        return 
            name+"\n"
            +url+"\n"
            +genre+"\n"
            +quality;
    
    }
    /* 
     * this c-tor recreates the record and needs a record ID for itself
     */
    public StationInfo(String recordData,int rRecID){
        // Needs three newlines: "A\nB\nC\n128" gives name A, URL B, genre C and quality 128. With
        // fewer newlines substring gets index -1 and throws, and a non-numeric last line throws
        // NumberFormatException.
        recID = rRecID;
        int index = recordData.indexOf('\n');
        name = recordData.substring(0,index++);
        recordData = recordData.substring(index);
        
        index = recordData.indexOf('\n');
        url = recordData.substring(0,index++);
        recordData = recordData.substring(index);
        
        index = recordData.indexOf('\n');
        genre = recordData.substring(0,index++);
        recordData = recordData.substring(index);
        
        quality = Integer.parseInt(recordData);
        
    }
    public int getRecordID(){
        return recID;
    }
    public void setRecordID(int id){
        recID=id;
    }
    /**
     * Blocks on the network while constructing; any connection or read failure is thrown and no
     * station is built.
     */
    public StationInfo(String urlstr) throws Exception{
        String url_str = getValidURL(urlstr);
        URLParser aURLParser = new URLParser(url_str);
        String request = "GET " + aURLParser.getResource() +" HTTP/1.1\r\n";
        request += "Host: " + aURLParser.getAddress() + "\r\n";
        request += "Connection: keep-alive\r\n";
        request += "icy-metadata: 0\r\n";
        request += "User-Agent: ObveVia2 \r\n";
        request += "Accept: */*\r\n\r\n";
        
        SocketConnection sock;
        // A port of 0 leaves the port out of the connection string.
        if (aURLParser.getPort() != 0)
            sock = (SocketConnection)Connector.open(
                    "socket://" + aURLParser.getAddress() + ":" + aURLParser.getPort()
                ); 
        else
            sock = (SocketConnection)Connector.open(
                    "socket://" + aURLParser.getAddress()
                ); 
        OutputStream sOut = null;
        InputStream inStr = null;
        ICYMetaData icyTags = new ICYMetaData();
        try {
            sock.setSocketOption(SocketConnection.KEEPALIVE, 1); //this is hack
            sOut = sock.openOutputStream();
            sOut.write(request.getBytes());
            // The request is fully written and the output closed before the header is read.
            sOut.close();
            
            inStr = sock.openInputStream();
            icyTags.readICYTags(inStr);
        } finally {
            // The streams and socket are closed whether or not reading succeeded, so only the
            // header is ever read.
            if (sOut != null) sOut.close();
            if (inStr != null) inStr.close();
            sock.close();
        }

        // Missing tags give "n/a" for name and genre, 0 for bitrate and "unknown" for status.
        genre = icyTags.getStationGenre();
        name = icyTags.getStationName();
        quality = icyTags.getQuality();
        status = icyTags.getStationStatus();
        url = url_str;
    }
    String getValidURL(String val){
        String res = null;
        if (val==null) return null;
        if (val.startsWith("http://")) res = val.substring(7);
        else res = val;
        return res;
    }
}
