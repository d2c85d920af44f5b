/*
 * Calls a remote servlet by HTTP POST using a small binary protocol. Each public method packs its
 * arguments into an Object array and passes a numeric request code to invokeServer. invokeServer
 * writes a marker for the client, the short 1, the request code and each argument through
 * writeObject, then reads a status short and one object back with readObject. A session cookie
 * from an earlier reply is sent on later calls; until one exists, a version header is sent
 * instead.
 */
package com.obvevia.player;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class RBServerClient2
{
    private String serverBaseURL;
    private String servletURL;
    private String serverURL;
    private String sessionCookie;
    /**
     * Shared empty array returned for wire type 0.
     */
    private static final Object[] EMPTY = new Object[0];

    public RBServerClient2()
	{
		this("http://stats-server.example:8080","/WebApplication2/MobileClient");
    }

    public String getServerURL()
    {
        return this.serverBaseURL;
    }

    public RBServerClient2(String serverURL, String servlet)
    {
        serverBaseURL = serverURL;
        servletURL = servlet;
        this.serverURL = serverBaseURL + servletURL;
    }

    /**
     * Each wrapper differs only in request code and arguments. The cast on the result must match
     * what the server returns for that code, or a ClassCastException follows.
     */
    public String[] getPicks(String UID, String timestamp) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp };
        return (String[]) invokeServer(8, args);
    }

    public String RegisterClient(String UID, String timestamp, String manufacturer_modelString, String MIDP_CLDC_Version, String IP, String obvevia_version_number) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp, manufacturer_modelString, MIDP_CLDC_Version, IP, obvevia_version_number };
        return (String) invokeServer(2, args);
    }

    public String[] getAds(String UID, String timestamp) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp };
        return (String[]) invokeServer(5, args);
    }

    public String[] getStations(String genre, String name, int sortRatingBy) throws IOException
	{
        Object[] args = new Object[] { genre, name, new Integer(sortRatingBy) };
        return (String[]) invokeServer(11, args);
    }

    public String[] getNews(String UID, String timestamp) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp };
        return (String[]) invokeServer(6, args);
    }

    public void sendError(String UID, String timestamp, String exception_timestamp, String error) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp, exception_timestamp, error };
        invokeServer(4, args);
    }

    public String[] getGenres(String UID) throws IOException
	{
        Object[] args = new Object[] { UID };
        return (String[]) invokeServer(9, args);
    }

    public String sendFeedback(String UID, String timestamp, String station_info, int rating, String message) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp, station_info, new Integer(rating), message };
        return (String) invokeServer(7, args);
    }

    public String[] getStationsByLimitation(String genre, String name, int minimumRating, int from, int resultsCount) throws IOException
	{
        Object[] args = new Object[] { genre, name, new Integer(minimumRating), new Integer(from), new Integer(resultsCount) };
        return (String[]) invokeServer(10, args);
    }

    public String RequestCode(String mail, String country) throws IOException
	{
        Object[] args = new Object[] { mail, country };
        return (String) invokeServer(1, args);
    }

    public int checkStatus(String UID, String timestamp) throws IOException
	{
        Object[] args = new Object[] { UID, timestamp };
        // A null reply makes intValue throw NullPointerException.
        return ((Integer) invokeServer(3, args)).intValue();
    }

    private Object invokeServer(int requestID, Object[] parameters) throws IOException
	{
        HttpConnection connection = (HttpConnection) Connector.open(serverURL);
        DataInputStream input = null;
        try
        {
        connection.setRequestMethod(HttpConnection.POST);

		connection.setRequestProperty("Content-Type","application/octet-stream");
		connection.setRequestProperty("Accept","application/octet-stream");

        if (sessionCookie == null)
        {
            connection.setRequestProperty("version", "7-Jun-2007/14:48:47-EEST");
        }
        else
          {
              connection.setRequestProperty("cookie", sessionCookie);
          }

        DataOutputStream output = connection.openDataOutputStream();
        // Passing this writes short 1, the first field of every request.
        writeObject(output, this);
        output.writeShort(1);
        output.writeInt(requestID);
        for (int i = 0; i < parameters.length; i++)
            writeObject(output, parameters[i]);

        output.close();

        int response;
        // Any failure to get a response code is rethrown as an IOException naming the server URL.
        try
        {
		  response = connection.getResponseCode();
        }
        catch (IOException e)
        { 
          throw new IOException("No response from " + serverURL);
        }

        if (response != HttpConnection.HTTP_OK)
            throw new IOException(response + " " + connection.getResponseMessage());

        input = connection.openDataInputStream();

        // The cookie is stored only after a 200 reply, and each new set-cookie value replaces the
        // old one.
        String sc = connection.getHeaderField("set-cookie");
        
        if (sc != null)
              sessionCookie = sc;

        short errorCode = input.readShort();

        // A status other than 1 means the next object is an error string, which becomes the
        // exception message.
        if (errorCode != 1)
        {
			throw new IOException((String) readObject(input));
        }

        return readObject(input);
        }
        finally
        {
            // The stream and connection are closed after a reply and after a failed call alike.
            if (input != null)
                input.close();
            // The connection is closed whether the call succeeds or fails.
            connection.close();
        }
    }

    /**
     * Tags: 1 is this client, -1 is null, -2 is an array, 5 is an Integer and 7 is a String. An
     * array is written as -2, element tag 7, an int length and then each element, whatever the
     * element types are. A String goes through writeUTF; for example "ab" becomes short 7, a
     * 2-byte length of 2, then the two bytes.
     */
    private void writeObject(DataOutputStream out, Object o) throws IOException
	{
        if (o == this)
            out.writeShort(1);
        else if (o == null)
            out.writeShort(-1);
        else if (o.getClass().isArray())
        {
            out.writeShort(-2);
            Object[] array = (Object[]) o;
            out.writeShort(7);
            out.writeInt(array.length);
            for (int i = 0; i < array.length; i++)
                writeObject(out, array[i]);
        }
        else if (o instanceof Integer)
        {
            out.writeShort(5);
            out.writeInt(((Integer) o).intValue());
        }
        else if (o instanceof String)
        {
            out.writeShort(7);
            out.writeUTF((String) o);
        }
        else
			throw new IllegalArgumentException("Unsupported parameter type: " +o.getClass());
    }

    /**
     * Reads the tags writeObject writes; an array of element tag 7 becomes a String[].
     */
    private static Object readObject(DataInput in) throws IOException
	{
        int type = in.readShort();
        switch (type)
        {
            case 7:
                return in.readUTF();

            case 5:
                return new Integer(in.readInt());

            case -1:
                return null;

            case 0:
                return EMPTY;

            case -2:
                short elementType = in.readShort();
                int length = in.readInt();
                switch (elementType)
                {
                    case 7:
                    {
                        // A negative length is rejected; zero gives an empty String[].
                        if (length < 0)
                            throw new IOException("Invalid array length (" + length + ")");
                        Vector items = new Vector();
                        for (int i = 0; i < length; i++)
                            items.addElement((String) readObject(in));
                        String[] data = new String[items.size()];
                        items.copyInto(data);
                        return data;
                    }
                }
				// Any element tag other than 7 returns null without reading elements.
				return null;
            default:
                // Unknown tags throw IllegalArgumentException, which a caller catching only
                // IOException will not catch.
                throw new IllegalArgumentException("Unsupported return type (" + type + ")");
        }
    }
}
