/*
 * Fetches line-based text lists over HTTP and builds the query URLs used to request them.
 * getSrvGenres and getSrvStations each read the whole body in 1024-byte chunks, decode it with the
 * platform default charset and split it into CRLF-ended lines. Any failure makes them close what
 * they opened and return null.
 */
package com.obvevia.player;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.HttpConnection;

public class HttpUtils {

	
	static String[] splitLines(String srvResponse){
		Vector lines=new Vector();
		// It expects CRLF-ended lines. A leftover tail of two characters or fewer, such as a final
		// empty line, is dropped. For example, "a\r\nbc\r\n" gives "a", then the rest "bc\r\n"
		// gives "bc", then "" ends the loop.
		while (srvResponse.length()>2){
			String curLine=srvResponse.substring(0,srvResponse.indexOf("\r\n"));
			lines.addElement(curLine);
			srvResponse=srvResponse.substring(srvResponse.indexOf("\r\n")+2);
		}
		String[] res = new String[lines.size()];
		for (int i=0; i<res.length; i++)
			res[i]=(String)lines.elementAt(i);
		return res;
	}
	
	public static String[] getSrvGenres(String url){
		HttpConnection hConn = null;
		InputStream sIn = null;
		try{
			hConn=(HttpConnection)javax.microedition.io.Connector.open(url);
			sIn=hConn.openInputStream();
			byte[] data=new byte[1024];
			ByteArrayOutputStream bOut=new ByteArrayOutputStream();
			int r;
			while (-1!=(r=sIn.read(data))){
				bOut.write(data,0,r);
			}
			String resp=new String(bOut.toByteArray());
			sIn.close();
			hConn.close();
			return splitLines(resp);
		}
		catch(Exception e){
			try{
			if (sIn!=null)
				sIn.close();
			} catch(Exception ee){}
			try{
			if (hConn!=null){
				hConn.close();
			}
			} catch(Exception ee){}
			return null;
		}
	}
	
	public static String[] getSrvStations(String url){
		HttpConnection hConn = null;
		InputStream sIn = null;
		try{
			hConn=(HttpConnection)javax.microedition.io.Connector.open(url);
			sIn=hConn.openInputStream();
			byte[] data=new byte[1024];
			ByteArrayOutputStream bOut=new ByteArrayOutputStream();
			int r;
			while (-1!=(r=sIn.read(data)))
				bOut.write(data,0,r);
			String resp=new String(bOut.toByteArray());
			sIn.close();
			hConn.close();
			return splitLines(resp);
		}
		catch(Exception e){
			try{
			if (sIn!=null)
				sIn.close();
			} catch(Exception ee){}
			try{
			if (hConn!=null){
				hConn.close();
			}
			} catch(Exception ee){}
			return null;
		}
	}
	
	// form-encodes a query value: spaces become '+', other ASCII punctuation becomes %XX
	static String escapeForFilter(String filter){
		StringBuffer escaped=new StringBuffer();
		for (int i=0; i<filter.length(); i++){
			char ch=filter.charAt(i);
			if (ch==' ')
				escaped.append('+');
			else if ((ch>='a' && ch<='z') || (ch>='A' && ch<='Z') || (ch>='0' && ch<='9')
					|| ch=='-' || ch=='_' || ch=='.' || ch=='*' || ch>=128)
				escaped.append(ch);
			else
				escaped.append('%').append(Integer.toHexString(0x100 | ch).substring(1).toUpperCase());
		}
		return escaped.toString();
	}
	
	static String createFilteredURL(String url, String genre, String filter, int index){
		// For the base "list", genre "Rock", filter "a b" and index 3, the result is
		// "list?g=Rock&f=a+b&i=3".
		return url+"?g="+escapeForFilter(genre)+"&f="+escapeForFilter(filter)+"&i="+index;
	}
	
}
