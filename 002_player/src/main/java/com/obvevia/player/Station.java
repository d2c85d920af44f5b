package com.obvevia.player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * Represents an Internet radio station.
 */
public final class Station {

    public Station() {
    }

    String genre;
    String url;
    String name;
    int recordId;
    int bitrate;


    public final void setBitrateText(String text) {
        // a text that is not a number leaves the bitrate as it is
        try {
            bitrate = Integer.parseInt(text);
        } catch (Exception ex) {
        }
    }


    public final void setUrl(String url) {
        url = normalizeUrl(url);
        this.url = url;
    }


    /**
     * Returns the stored form of this station: name, url,
     * genre and bitrate, separated by newlines.
     */
    public final String toString() {
        return name + "\n" + url + "\n" + genre + "\n" + bitrate;
    }


    /*
     * Normalizes a station URL by stripping "http://"
     * and "www." from the beginning of the URL (if present)
     */
    private static String normalizeUrl(String url) {
        if (url == null) {
            return null;
        }
        String repl;
        if (url.startsWith("http://")) {
            repl = url.substring(7);
        } else {
            repl = url;
        }
        if (repl.startsWith("www.")) {
            repl = repl.substring(4);
        }
        return repl;
    }

    /**
     * Parses "name\nurl\ngenre\nbitrate"; a missing newline or a non-numeric bitrate throws a
     * runtime exception.
     */
    public Station(String stationDef, int recordId) {
        this.recordId = recordId;

        int index = stationDef.indexOf('\n');
        //read first string
        this.name = stationDef.substring(0, index);
        stationDef = stationDef.substring(index + 1);
        index = stationDef.indexOf('\n');
        this.url = stationDef.substring(0, index);
        stationDef = stationDef.substring(index + 1);
        index = stationDef.indexOf('\n');
        this.genre = stationDef.substring(0, index);
        stationDef = stationDef.substring(index + 1);
        this.bitrate = Integer.parseInt(stationDef.trim());
    }

    /**
     * Builds a station by connecting to the stream and reading its ICY response headers; name,
     * genre and bitrate come from the server.
     */
    public Station(String urlSpec) throws IOException {
        urlSpec = normalizeUrl(urlSpec);
        // Parse URL, send request
        String request;
        SocketConnection socket;
        UrlParts parser = new UrlParts(urlSpec);
        request = "GET " + parser.path + " HTTP/1.1\r\n"
                + "Host: " + parser.host + "\r\n";
        // no in-stream metadata
        request = request + "icy-metadata: 0\r\n";
        request = request + "Accept: */*\r\n\r\n";
        // Connect
        if (parser.port != 0) {
            socket = (SocketConnection) Connector.open("socket://"
                    + parser.host + ":" + parser.port + "", Connector.READ_WRITE,
                    true);
        } else {
            socket = (SocketConnection) Connector.open("socket://"
                    + parser.host + "", Connector.READ_WRITE,
                    true);
        }
        // keep the connection alive
        socket.setSocketOption(SocketConnection.KEEPALIVE, 1);
        OutputStream out = null;
        InputStream in = null;
        IcyHeaders headers = new IcyHeaders();
        try {
            out = socket.openOutputStream();
            out.write(request.getBytes());
            out.flush();
            in = socket.openInputStream();
            headers.readHeaders(in);
        } finally {
            // closed on a failed request or header read too
            if (in != null)
                in.close();
            socket.close();
            if (out != null)
                out.close();
        }
        // A server that sends no genre gets "n/a" so the stored record keeps four lines.
        if (headers.genre == null) {
            this.genre = "n/a";
        } else {
            this.genre = headers.genre;
        }
        this.name = headers.getName();
        this.bitrate = headers.bitrate;
        headers.getServer();
        this.url = urlSpec;
    }
}
