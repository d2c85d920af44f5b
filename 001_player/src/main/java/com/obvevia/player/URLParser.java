/*
 * Splits an HTTP URL into host, port and resource path, with port 80 and path "/" as defaults; the
 * constructor sets each field once and the getters read them.
 */
package com.obvevia.player;

//handle a url such as http://host.example:5655/player.aspx
public class URLParser {
    int port;
    String addr;
    String res;

    public URLParser(String url) {
        url = url.trim();
        if (url.startsWith("http://"))
            url = url.substring(7);

        // A ':' after the first '/' belongs to the resource, so "host/a:b" gets port 80.
        int portIndex = url.indexOf(':');
        int resIndex = url.indexOf('/');
        if (resIndex != -1 && portIndex > resIndex)
            portIndex = -1;
        if (portIndex == -1) {
            port = 80;
            if (resIndex == -1) {
                res = "/";
                addr = url;
            } else {
                res = url.substring(resIndex);
                addr = url.substring(0, resIndex);
            }

            return;
        }

        addr = url.substring(0, portIndex);
        ++portIndex;

        if (resIndex == -1) {
            port = Integer.parseInt(url.substring(portIndex));
            res = "/";
            return;
        }

        port = Integer.parseInt(url.substring(portIndex, resIndex));
        res = url.substring(resIndex);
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
