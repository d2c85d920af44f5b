/*
 * Talks to the station directory web API. Each fetch method appends an endpoint and query
 * parameters to baseUrl, gets the reply text through ObveViaService.fetchResponse, and pulls
 * values out of it with extractTags, a plain text scan for <tag>...</tag> pairs. fetchGenres,
 * fetchNews and searchStations identify the device with ObveViaService.resolveImei, while
 * fetchStationId takes the identifiers as arguments. searchStations percent-encodes its free-text
 * values with urlEncode and turns each <station> block of the reply into a Station.
 */
package com.obvevia.player;

import java.util.Vector;

final class LicenseClient 
{
    /**
     * Package-visible, as is reportPath; every URL built below is this root followed by one of the
     * path fields.
     */
    String baseUrl    = "http://www.stations.example/search_links/API1.8/";
    private String genresPath = "getGenres.php";
    private String idPath     = "getID.php";
    private String newsPath   = "getNews.php";
    String reportPath = "reportStation.php";
    private String searchPath = "Search.php";
    
    /**
     * Returns the first <id> value of the reply, or an empty string when the reply contains no
     * <id> element.
     */
    public final String fetchStationId(String imei, String device, String platform, String version, String distributor) 
    {
        
        String url = 
            baseUrl + idPath + 
            "?imei=" + imei + 
            "&version=" + version + 
            "&distributor=" + distributor + 
            "&platform=" + platform +
            "&device=" + device;
        
        String writtenLine = ObveViaService.fetchResponse(url);
        
        Vector vector = extractTags("id", writtenLine);
        
        if (vector.size() > 0) {
            
            return ((String)vector.elementAt(0));
        }
        
        return "";
    }
    
    /**
     * Returns the <genre> values from the genres endpoint, keyed by the device id from
     * ObveViaService.
     */
    public final Vector fetchGenres() {
        
        Vector vector = new Vector();
        
        String url = 
            baseUrl + genresPath + 
            "?id=" + ObveViaService.resolveImei();
        
        String writtenLine = ObveViaService.fetchResponse(url);
        
        // no reply (the request failed) gives no genres
        vector = extractTags("genre", writtenLine == null ? "" : writtenLine);
        
        return vector;
    }
    
    public final Vector fetchNews() {
        
        Vector vector = new Vector();
        
        String url = 
            baseUrl + newsPath + 
            "?id=" + ObveViaService.resolveImei();
        
        String writtenLine = ObveViaService.fetchResponse(url);
        
        vector = extractTags("news", writtenLine);
        
        return vector;
    }
    
    public final Vector searchStations(
        String genre, 
        String search, 
        int pageNumber)
    {
        Vector vector = new Vector();
        
        // Both values go into the query string, so characters such as space or & are
        // percent-encoded first: genre "Hip Hop" is sent as genre=Hip%20Hop.
        genre = urlEncode(genre);
        search = urlEncode(search);
        
        String url = 
            baseUrl + searchPath + 
            "?id=" + ObveViaService.resolveImei() + 
            "&search=" + search +
            "&genre=" + genre +
            "&page=" + pageNumber;
            
        String response = ObveViaService.fetchResponse(url);
        
        vector = extractTags("station", response);
        
        Vector result = new Vector();
        
        // Each <station> block is scanned on its own for its child tags; only the first occurrence
        // of each tag is used, and a missing tag leaves that Station field at its default.
        for ( int i = 0; i < vector.size(); i++) {
            
            String resultBit = (String)vector.elementAt(i);
            
            Station station = new Station();
            
            Vector tmpVector = extractTags("name", resultBit);
            if (tmpVector.size() > 0) station.name = (String) tmpVector.elementAt(0);
            
            tmpVector = extractTags("url", resultBit);
            if (tmpVector.size() > 0) station.setUrl((String) tmpVector.elementAt(0));
            
            tmpVector = extractTags("genre", resultBit);
            if (tmpVector.size() > 0) station.genre = (String) tmpVector.elementAt(0);
            
            tmpVector = extractTags("bitrate", resultBit);
            if (tmpVector.size() > 0) {
                station.setBitrateText((String) tmpVector.elementAt(0));
            }
            
            tmpVector = extractTags("reliability", resultBit);
            if (tmpVector.size() > 0) {
                tmpVector.elementAt(0);
            }
            
            tmpVector = extractTags("rating", resultBit);
            if (tmpVector.size() > 0) {
                tmpVector.elementAt(0);
            }
            
            tmpVector = extractTags("server", resultBit);
            if (tmpVector.size() > 0) {
                tmpVector.elementAt(0);
            }
            
            result.addElement(station);
        }
        
        for ( int i = 0; i < result.size(); i++) {
            
            result.elementAt(i);
        }
        
        return result;
    }
    
    /**
     * Collects the text between each <tagName> and the next </tagName> after it, scanning left to
     * right and cutting the consumed part off sourceText after each match until no complete pair
     * remains. Example: tag "id" on "<id>42</id>" finds the open tag at 0 and the close tag at 6,
     * so substring(4, 6) gives "42". Tags are matched literally, so <id x="1"> is not found, and
     * sourceText must not be null.
     */
    private static Vector extractTags(String tagName, String sourceText) 
    {
        Vector vector = new Vector();
        
        String openTag = "<"+tagName+">";
        String closeTag = "</"+tagName+">";
        
        int startPos = -1;
        int endPos = -1;
        boolean switchFound = true;
        
        while(switchFound) 
        {
            startPos = sourceText.indexOf(openTag);
            
            // Searching from startPos stops a close tag that comes before the open tag from
            // pairing with it; when startPos is -1 the check below rejects the pair.
            endPos = sourceText.indexOf(closeTag, startPos);
            
            if (startPos >= 0 && endPos >= 0 && endPos >= startPos) {
                
                switchFound = true;
                
            } else {
                
                switchFound = false;
            }
            
            if (switchFound) {
                
                String outputText = sourceText.substring(startPos + openTag.length(), endPos); 
                
                vector.addElement(outputText);
                
                sourceText = sourceText.substring(endPos + openTag.length());
            }
        }
        
        return vector;
    }
    
    /**
     * Percent-encodes every character that is not an ASCII digit or letter as % plus its lowercase
     * hex code; null gives null and "" gives "". Space (32) becomes %20 and & becomes %26.
     */
    private static String urlEncode(String textToEncode)
    {
        if (textToEncode != null) {
            
            int index = 0;
            StringBuffer result = new StringBuffer();
            
            try {
                
                while (true) {
                    
                    char c = textToEncode.charAt(index++);
                    
                    if (/* 0-9 */  (c >= '0' && c <= '9') || 
                        /* A-Z */  (c >= 'A' && c <= 'Z') || 
                        /* a-z */  (c >= 'a' && c <= 'z')) 
                    {
                        result.append(c);
                        
                    } else {
                        
                        result.append("%");
                        
                        // Codes below 16 have one hex digit, so a 0 is added to keep two: newline
                        // (10) becomes %0a.
                        if (/* single hex digit */ c <= 15) {
                            
                            result.append("0");
                        }
                        
                        result.append(Integer.toHexString(c));
                    }
                }
                
            } catch (Exception e) {
                
                // the end of the text is reached through the index exception
                return result.toString();
            }
        }
        
        return null;
    }
}
