package com.obvevia.player;

import java.io.IOException;
import java.io.InputStream;

public class ICYMetaData {

	String name;
	String status;
	int brate;
	String genre;
	
	public void readICYTags(InputStream in) throws IOException{
		// The four leading spaces match the substring(4) in getStationStatus, which then shows
		// "OK".
		status="    OK";	//Not intelligent
		while (true){
			String line=readLine(in);
			// The line is parsed before the end check. Headers end at the first line of two or
			// fewer characters, or at end of stream, which yields "".
			getTagInfo(line);
			if (line.length()<=2) return;
		}
	}
	
	/**
	 * Any character below tab also ends a line. A CR that is not followed by LF is dropped, and
	 * the next character is kept.
	 */
	String readLine(InputStream in) throws IOException{
		String line="";
		int re;
		while (-1!=(re=in.read())){
			char ch=(char)re;
			if (ch<'\t')
				return line;
			if (ch=='\r'){
				ch=(char)in.read();
				if (ch=='\n')
					return line;
			}
			line=line + ch;
		}
		return line;
	}
	
	void getTagInfo(String line){
		if (line.startsWith("icy-name") || line.startsWith("x-audiocast-name")){
			// The value keeps whatever follows the colon, including leading spaces.
			name=line.substring(line.indexOf(':')+1);
			return;
		}
		if (line.startsWith("icy-genre") || line.startsWith("x-audiocast-genre")){
			genre=line.substring(line.indexOf(':')+1);
			return;
		}
		if (line.startsWith("icy-br") || line.startsWith("x-audiocast-bitrate")){
			// Spaces around the digits are dropped; any other text makes a NumberFormatException
			// leave readICYTags.
			brate=Integer.parseInt(line.substring(line.indexOf(':')+1).trim());
			return;
		}
		// For "ICY 200 OK" or "HTTP/1.0 200 OK" the status becomes "200 OK", and getStationStatus
		// then shows "OK"; "HTTP/1.1 404 Not Found" shows "Not Found".
		if (line.startsWith("ICY ") || line.startsWith("HTTP/")){
			status=line.substring(line.indexOf(' ')+1);
			return;
		}
	}
	
	public String getStationName(){
		if (name==null) return "n/a";
		return name;
	}
	
	public String getStationGenre(){
		if (genre==null) return "n/a";
		return genre;
	}
	
	public String getStationStatus(){
		if (status==null) return Strings.getString("unknown");
		return status.substring(4);
	}
	
	public int getQuality(){
		return brate;
	}
	
}
