package com.obvevia.player;

// splits "host[:port][/resource]" into its parts
public class URLParser {
    String addr, res;
    int port;

    public URLParser(String url) {
	int portNum = url.indexOf(':');
	int resNum = url.indexOf('/');

	// With no colon before the first slash the port defaults to 80, e.g. "host/a" or "host/a:b"
	// gives port 80 and resource "/a" or "/a:b".
	if (portNum == -1 || (resNum != -1 && resNum < portNum)) {
	    port = 80;
	    if (resNum == -1) {
		res = "/";
		addr = url;
	    } else {
		res = url.substring(resNum);
		addr = url.substring(0, resNum);
	    }
	} else {
	    addr = url.substring(0, portNum);
	    if (resNum == -1) {
		// A non-numeric port throws NumberFormatException.
		port = Integer.parseInt(url.substring(portNum + 1));
		res = "/";
	    } else {
		// For "h:8000/x" this gives address h, port 8000 and resource "/x".
		port = Integer.parseInt(url.substring(portNum + 1, resNum));
		res = url.substring(resNum);
	    }
	}
    }

    public String getAddress() {
	return addr;
    }

    public String getResource() {
	return res;
    }

    public int getPort() {
	return port;
    }
}
