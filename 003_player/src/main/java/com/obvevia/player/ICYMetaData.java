/*
 * Parses the header lines a streaming server sends before its audio: readICYTags reads lines up to
 * the first blank one, getTagInfo keeps the name, genre, bitrate and status line in fields, and
 * the getters return those fields with defaults for any tag never seen.
 */
package com.obvevia.player;

import java.io.IOException;
import java.io.InputStream;

public class ICYMetaData {
    
    private static final int MAX_LINE_LENGTH = 8192;
    
    String name;
    String genre;
    String status;
    int brate;
    /**
     * Leaves the stream at the first byte after the header; an ended stream yields "", which also
     * ends the loop.
     */
    public void readICYTags(InputStream in) throws IOException{
        String tag;
        while (true){
            tag = readLine(in);
            getTagInfo(tag);
            if (tag.length()<=2) break;
        }
    }
    /**
     * A line ends at CR LF, at any byte below tab or at end of stream; a bare LF stays in the
     * text, and characters past 8192 are read but dropped.
     */
    String readLine(InputStream in) throws IOException{
        String res = "";
        char ch;
        int read;
        while (-1 != (read = in.read())){
            ch = (char)read;
            if (ch<'\t') break;
            if (ch=='\r'){
                ch = (char)in.read();
                if (ch=='\n')break;
            }
            if (res.length() < MAX_LINE_LENGTH) res = res + ch;
        }
        return res;
    }
    void getTagInfo(String tag){
        if (tag.startsWith("icy-name")||tag.startsWith("x-audiocast-name")){
            // Keeps everything after the first colon, including a leading space.
            name = tag.substring(tag.indexOf(':')+1);
        } else if (tag.startsWith("icy-genre")||tag.startsWith("x-audiocast-genre")){
            genre = tag.substring(tag.indexOf(':')+1);
            
        } else if (tag.startsWith("icy-br")||tag.startsWith("x-audiocast-bitrate")){
            String val = tag.substring(tag.indexOf(':')+1);
            // Spaces around the value, as in "icy-br: 128", are dropped; an empty value throws
            // NumberFormatException.
            brate = Integer.parseInt(val.trim());
            
        } else if (tag.startsWith("ICY ")){
            // For "ICY 200 OK" this keeps "200 OK".
            status = tag.substring(tag.indexOf(' ')+1);
        }
    }
    public String getStationName(){
        return name==null? "n/a" :name;   
    }
    public String getStationGenre(){
        return genre==null? "n/a":genre;
    }
    public String getStationStatus(){
        // Drops the three-digit code and its space, so "200 OK" becomes "OK".
        return status==null? "unknown":status.substring(4);
    }
    public int getQuality(){
        return brate;
    }
}
