/*
 * Static service layer for the player: it picks the audio MIME type, steps the playback volume,
 * obtains and caches a device ID, keeps registration data in an RMS record store and checks it
 * against a licensing API, and loads station lists and images over HTTP. The HTTP requests made
 * here go through fetchResponse or loadImage, which open either a raw socket carrying a
 * hand-written HTTP/1.0 GET (when useSocket is true) or an HttpConnection that follows redirects.
 * Both read the whole reply into memory and release the connection through closeConnections.
 * Registration and license replies pass through parseResponseCode, which turns them into integer
 * codes, with -100 and -101 for unparsable and missing replies. The static block sets the volume
 * limits and store names when the class loads.
 */
package com.obvevia.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ObveViaService {
	/**
	 * Selects the transport in openStream: true sends a raw HTTP/1.0 request over a socket and
	 * makes fetchResponse strip the headers itself; false uses HttpConnection.
	 */
	public static boolean useSocket = true;
	/**
	 * Replaced by checkAudioSupport with "audio/mp3" when the device lists no protocols for this
	 * type.
	 */
	public static String mimeType = "audio/mpeg";
	private static String deliveryMode = "DIRECT";
	public static String contextLabel = "Get more context";
	public static String infoUrl = "http://m.thumbplay.com/tp/infomo?site=127&amp;view=dynamic3&amp;pname=1277_";
	/**
	 * Registration and license URLs are built as apiBase + path + "?" + the name= parameters
	 * joined by paramSeparator.
	 */
	private static String apiBase = "http://www.licensing.example/API1.8";
	private static String registerPath = "/RequestRegistration.php";
	private static String checkPath = "/CheckLicense.php";
	private static String emailParam = "emailAddress=";
	private static String productParam = "productId=987987";
	private static String deviceParam = "deviceId=";
	private static String regNumberParam = "regNumber=";
	private static String paramSeparator = "&";
	static int maxVolume;
	private static int volume = 0;
	private static int minVolume;
	private static int volumeStep;
	/**
	 * The registration store holds, in insertion order, the registration number, e-mail and save
	 * time; a non-empty store is what isRegistered reports as registered.
	 */
	private static String registrationStoreName;
	private static RecordStore registrationStore;
	private static String imeiStoreName;
	private static RecordStore imeiStore;
	/**
	 * Set by openStream for the transport in use, then closed and cleared by closeConnections.
	 */
	private static SocketConnection activeSocket;
	private static HttpConnection activeHttpConnection;

	/**
	 * Falls back to "audio/mp3" when Manager reports no protocols (null or an empty array) for the
	 * current MIME type; otherwise the type is left unchanged.
	 */
	public static void checkAudioSupport() {
		String[] protocols = Manager.getSupportedProtocols(mimeType);
		if (protocols == null) {
			mimeType = "audio/mp3";
			return;
		}
		if (protocols.length == 0) {
			mimeType = "audio/mp3";
		}
	}

	/**
	 * Sends the e-mail, the fixed product parameter, the registration number and getDeviceKey() to
	 * the registration endpoint and returns the server's integer code, or -100/-101 from
	 * parseResponseCode when the reply is unusable.
	 */
	public static int checkRegistration(String regNumber, String email) {
		String url = new StringBuffer().append(apiBase).append(registerPath).append("?").append(emailParam).append(
				email).append(paramSeparator).append(productParam).append(paramSeparator).append(regNumberParam).append(
				regNumber).append(paramSeparator).append(deviceParam).append(getDeviceKey()).toString();
		return parseResponseCode(url);
	}

	/**
	 * Turns a server reply into an int. A null or empty reply (a failed or empty fetch) gives
	 * -101, and text that is not an integer after removing one leading '+' gives -100. Example:
	 * "+3" becomes 3, "-2" stays -2, "OK" gives -100.
	 */
	private static int parseResponseCode(String url) {
		int code = -100;
		String response = fetchResponse(url);
		String trimmed = response;
		if (response != null && response.length() > 0) {
			try {
				if (trimmed.startsWith("+")) {
					trimmed = trimmed.substring(1);
					new StringBuffer().append("---- new RESPONSE = ").append(trimmed).toString();
				}
				code = Integer.parseInt(trimmed);
			} catch (Exception e) {
				new StringBuffer().append("Response err = ").append(e.toString()).toString();
				if (response.length() < 1) {
					e.toString();
				}
			}
		} else {
			code = -101;
		}
		return code;
	}

	/**
	 * Raises the volume by volumeStep only while playback is active and the result stays within
	 * maxVolume; e.g. 95 becomes 100, but at 100 nothing changes.
	 */
	public static void volumeUp() {
		if ( PlaybackController.state.isActive() && volume + volumeStep <= maxVolume ) {
			volume += volumeStep;
			PlaybackController.setVolume( volume );
		}
	}

	/**
	 * Mirror of volumeUp against minVolume: from 5 it drops to 0, and at 0 nothing changes.
	 */
	public static void volumeDown() {
		if ( PlaybackController.state.isActive() && volume - volumeStep >= minVolume ) {
			volume -= volumeStep;
			PlaybackController.setVolume( volume );
		}
	}

	/**
	 * Clears the cached ID in Settings so resolveImei cannot reuse it and must request a new one.
	 */
	public static String getDeviceId() {
		Settings.setQuery( "" );
		return resolveImei();
	}

	/**
	 * Returns the cached ID from Settings.query when it is numeric. Otherwise it reads a handset
	 * IMEI from the first system property that is set, or builds "RT" plus the current time in
	 * milliseconds, removes spaces from it and from the platform string, and asks LicenseClient
	 * for an ID. An empty or null answer is replaced by a fixed fallback, and the result is
	 * written back to Settings so later calls return it directly.
	 */
	public static String resolveImei() {
		String version = "1.58";
		String platform = "";
		String imei = "";
		String storedId = Settings.query;
		String platformType = "J2ME";
		String mode = deliveryMode;
		long parsedId = 0;
		String validId = storedId;
		// a stored ID is only reused when it is numeric
		try {
			parsedId = Long.parseLong( storedId );
		} catch ( Exception e ) {
			validId = "";
		}
		if ( validId.length() > 0 ) {
			return validId;
		}
		try {
			platform = System.getProperty( "microedition.platform" );
			// Properties are tried in turn until one is non-null; an exception from getProperty
			// leaves imei null or empty, and both cases are replaced just below.
			if ( ( imei = System.getProperty( "phone.imei" ) ) == null && ( imei = System.getProperty( "IMEI" ) ) == null && ( imei = System
					.getProperty( "com.sonyericsson.imei" ) ) == null && ( imei = System.getProperty( "com.samsung.imei" ) ) == null ) {
				System.getProperty( "com.siemens.imei" );
			}
		} catch ( Exception e ) {
			new StringBuffer().append( "get property err = " ).append( e.toString() ).toString();
		}
		// Generated values are "RT" followed by System.currentTimeMillis(), e.g. RT1234567890123,
		// so they vary with the time of the call.
		if ( imei == null ) {
			imei = new StringBuffer().append( "RT" ).append( Long.toString( System.currentTimeMillis() ) ).toString();
		}
		if ( imei.length() == 0 ) {
			imei = new StringBuffer().append( "RT" ).append( Long.toString( System.currentTimeMillis() ) ).toString();
		}
		imei = stripSpaces( imei );
		platform = stripSpaces( platform );
		new StringBuffer().append( "imei = " ).append( imei ).toString();
		String response = new LicenseClient().fetchStationId( imei, platform, platformType, version, mode );
		if ( response == null || "".equals( response ) ) {
			response = "8";
		}
		new StringBuffer().append( "response = " ).append( response ).toString();
		// The fallback above guarantees a non-empty response, so it is always cached for later
		// calls.
		if ( response.length() > 0 ) {
			Settings.setQuery( response );
		}
		return response;
	}

	/**
	 * Opening with create=true means a missing store is created empty and reported as not
	 * registered; any RMS error also gives false.
	 */
	public static boolean isRegistered() {
		boolean registered = false;
		try {
			registrationStore = RecordStore.openRecordStore( registrationStoreName, true );
			int count = registrationStore.getNumRecords();
			if ( count > 0 ) {
				registered = true;
			}
			registrationStore.closeRecordStore();
		} catch ( Exception e ) {
			new StringBuffer().append( "isregistered exception =" ).append( e.toString() ).toString();
			registered = false;
		}
		return registered;
	}

	/**
	 * Replaces any earlier registration by deleting and recreating a non-empty store, then writes
	 * the number, the e-mail and the save time in milliseconds as three records. Failures are
	 * swallowed and leave the store in whatever state it reached.
	 */
	public static void saveRegistration( String number, String email ) {
		try {
			byte[] numberBytes = number.getBytes();
			byte[] emailBytes = email.getBytes();
			registrationStore = RecordStore.openRecordStore( registrationStoreName, true );
			if ( registrationStore.getNumRecords() > 0 ) {
				RecordStore.deleteRecordStore( registrationStoreName );
				registrationStore = RecordStore.openRecordStore( registrationStoreName, true );
			}
			registrationStore.addRecord( numberBytes, 0, numberBytes.length );
			registrationStore.addRecord( emailBytes, 0, emailBytes.length );
			String timestamp = String.valueOf( System.currentTimeMillis() );
			byte[] timestampBytes = timestamp.getBytes();
			registrationStore.addRecord( timestampBytes, 0, timestampBytes.length );
			registrationStore.closeRecordStore();
			return;
		} catch ( Exception e ) {
			new StringBuffer().append( "markregistration exc = " ).append( e.toString() ).toString();
			return;
		}
	}

	/**
	 * Re-checks a stored registration with the license endpoint, using the saved number and e-mail
	 * plus getDeviceKey(). Codes -1 to -4, -10 and -99 delete the registration store, so
	 * isRegistered turns false. The codes -100 and -101 (no usable reply) and every other code
	 * keep it. Nothing is sent when the store is empty.
	 */
	public static void checkLicense() {
		try {
			registrationStore = RecordStore.openRecordStore( registrationStoreName, true );
			int count = registrationStore.getNumRecords();
			RecordEnumeration recordEnumeration = registrationStore.enumerateRecords( null, null, false );
			int recordId = recordEnumeration.nextRecordId();
			if ( count > 0 ) {
				// saveRegistration writes a new store: record 1 the number, 2 the e-mail (an enumeration's order is not fixed)
				String number = new String( registrationStore.getRecord( 1 ) );
				recordId = recordEnumeration.nextRecordId();
				byte[] emailBytes = registrationStore.getRecord( 2 );
				String email = new String( emailBytes );
				new StringBuffer().append( "NUMBER = " ).append( number ).append( ",EMAIL = " ).append( email ).toString();
				registrationStore.closeRecordStore();
				String url = new StringBuffer().append( apiBase ).append( checkPath ).append( "?" ).append( emailParam ).append( email ).append( paramSeparator ).append( productParam ).append( paramSeparator ).append( regNumberParam ).append( number ).append( paramSeparator ).append( deviceParam ).append( getDeviceKey() ).toString();
				switch ( parseResponseCode( url ) ) {
				case -1:
				case -2:
				case -3:
				case -4:
				case -10:
				case -99: {
					try {
						// After the delete, control falls through to the -100/-101 case, which
						// returns.
						RecordStore.deleteRecordStore( registrationStoreName );
					} catch ( Exception e ) {
						new StringBuffer().append( "clear registration - " ).append( e.toString() ).toString();
					}
				}
				case -100:
				case -101: {
					return;
				}
				default: {
					return;
				}
				}
			}
		} catch ( Exception e ) {
			new StringBuffer().append( "callcheck exception =" ).append( e.toString() ).toString();
		}
	}

	/**
	 * Builds the device parameter for license requests. It uses a handset IMEI from system
	 * properties, else the one saved in the IMEI store, else a new ID of platform + "RT" + current
	 * millis with spaces removed, which is saved so later calls read it back. Example: platform "X
	 * 1" at time 1000 gives "X1RT1000".
	 */
	private static String getDeviceKey() {
		String imei = "";
		String platform = "";
		try {
			platform = System.getProperty( "microedition.platform" );
			if ( ( imei = System.getProperty( "phone.imei" ) ) == null && ( imei = System.getProperty( "IMEI" ) ) == null && ( imei = System
					.getProperty( "com.sonyericsson.imei" ) ) == null && ( imei = System.getProperty( "com.samsung.imei" ) ) == null ) {
				System.getProperty( "com.siemens.imei" );
			}
		} catch ( Exception e ) {
			new StringBuffer().append( "get property err = " ).append( e.toString() ).toString();
		}
		// An exception, or every property being unset, leaves imei null or empty, which moves the
		// lookup on to the stored value.
		if ( imei == null ) {
			imei = "";
		}
		if ( imei.length() == 0 ) {
			imei = readStoredImei();
		}
		// no IMEI available: generate one once and keep it in the record store
		if ( imei.length() == 0 ) {
			if ( platform == null ) {
				platform = "";
			}
			String generated = platform;
			generated = new StringBuffer().append( generated ).append( "RT" ).append( Long.toString( System.currentTimeMillis() ) ).toString();
			imei = stripSpaces( generated );
			saveStoredImei( imei );
		}
		imei = stripSpaces( imei );
		return imei;
	}

	/**
	 * Returns the first record of the IMEI store by enumeration, or "" when the store is empty or
	 * cannot be read. Synchronized together with saveStoredImei because both use the shared
	 * imeiStore field.
	 */
	private static synchronized String readStoredImei() {
		String imei = "";
		try {
			imeiStore = RecordStore.openRecordStore( imeiStoreName, true );
			int count = imeiStore.getNumRecords();
			if ( count == 0 ) {
				return imei;
			}
			RecordEnumeration recordEnumeration = imeiStore.enumerateRecords( null, null, false );
			if ( recordEnumeration.hasNextElement() ) {
				int recordId = recordEnumeration.nextRecordId();
				byte[] record = imeiStore.getRecord( recordId );
				if ( record != null ) {
					imei = new String( record );
				}
			}
			recordEnumeration.destroy();
			imeiStore.closeRecordStore();
		} catch ( Exception e ) {
			new StringBuffer().append( "readimei exception =" ).append( e.toString() ).toString();
		}
		return imei;
	}

	/**
	 * Adds the ID as the first record of an empty store; otherwise it overwrites the first
	 * enumerated record so the record count does not grow. Returns true only if every RMS call
	 * succeeded.
	 */
	private static synchronized boolean saveStoredImei( String imei ) {
		boolean saved = false;
		try {
			byte[] bytes = imei.getBytes();
			imeiStore = RecordStore.openRecordStore( imeiStoreName, true );
			int count = imeiStore.getNumRecords();
			if ( count == 0 ) {
				imeiStore.addRecord( bytes, 0, bytes.length );
			} else {
				RecordEnumeration recordEnumeration = imeiStore.enumerateRecords( null, null, false );
				if ( recordEnumeration.hasNextElement() ) {
					int recordId = recordEnumeration.nextRecordId();
					imeiStore.setRecord( recordId, bytes, 0, bytes.length );
				}
				recordEnumeration.destroy();
			}
			imeiStore.closeRecordStore();
			saved = true;
		} catch ( Exception e ) {
			new StringBuffer().append( "saveimei exc = " ).append( e.toString() ).toString();
		}
		return saved;
	}

	/**
	 * Fetches the picks list for this device's ID, splits it into lines on "<br>" and parses each
	 * line with parseStation. Lines that fail to parse are added as null elements, so callers must
	 * check each entry.
	 */
	public static Vector getHotPicks() {
		Station station = null;
		Vector vector = new Vector();
		Vector lines = new Vector();
		String url = new StringBuffer().append( "http://www.streamapp.example/search_links/API1.8/getPicks.php?id=" ).append(
				resolveImei() ).toString();
		String response = fetchResponse( url );
		new StringBuffer().append( "genres = " ).append( response ).toString();
		// no reply (the request failed) gives no stations
		lines = splitLines( response == null ? "" : response );
		for ( int index = 0; index < lines.size(); ++index ) {
			station = parseStation( (String) lines.elementAt( index ) );
			vector.addElement( station );
		}
		return vector;
	}

	/**
	 * In socket mode it writes a minimal request such as "GET /p HTTP/1.0\r\nHost: h\r\n\r\n" to
	 * the host and port from UrlParts and returns the raw stream with headers included. Otherwise
	 * it returns the body stream of openHttpConnection. The connection is kept in a static field
	 * so closeConnections can release it once the caller has read the stream.
	 */
	private static InputStream openStream( String url ) throws IOException {
		InputStream inputStream = null;
		if ( useSocket ) {
			UrlParts urlParts = new UrlParts( url );
			String method = "GET ";
			String request = new StringBuffer().append( method ).append( urlParts.path ).append( " HTTP/1.0\r\n" ).toString();
			request = new StringBuffer().append( request ).append( "Host: " ).append( urlParts.host ).append( "\r\n" ).toString();
			request = new StringBuffer().append( request ).append( "\r\n" ).toString();
			String address = new StringBuffer().append( "socket://" ).append( urlParts.host ).append( ":" ).append( urlParts.port ).toString();
			new StringBuffer().append( "opening socket connection to " ).append( address ).toString();
			new StringBuffer().append( "writing request = " ).append( request ).toString();
			SocketConnection socket = (SocketConnection) Connector.open( address, Connector.READ_WRITE, true );
			activeSocket = socket;
			socket.setSocketOption( SocketConnection.KEEPALIVE, 1 );
			OutputStream outputStream = socket.openOutputStream();
			outputStream.write( request.getBytes() );
			outputStream.flush();
			inputStream = socket.openInputStream();
		} else {
			activeHttpConnection = openHttpConnection( url );
			// openHttpConnection returns null on failure, so this call then throws; fetchResponse
			// and loadImage catch it and return null.
			inputStream = activeHttpConnection.openInputStream();
		}
		return inputStream;
	}

	/**
	 * Closes whichever connection openStream left open; each field is cleared only when its close
	 * succeeds.
	 */
	private static void closeConnections() {
		if ( activeSocket != null ) {
			try {
				activeSocket.close();
				activeSocket = null;
			} catch ( Exception e ) {
			}
		}
		if ( activeHttpConnection != null ) {
			try {
				activeHttpConnection.close();
				activeHttpConnection = null;
				return;
			} catch ( Exception e ) {
				return;
			}
		}
	}

	/**
	 * Opens a GET with fixed browser-like headers and follows 301, 302 and 307 replies by
	 * reopening the Location header URL with the same headers. Any final status other than 200,
	 * and any I/O error, closes the connection and returns null instead of throwing.
	 */
	private static HttpConnection openHttpConnection( String url ) {
		HttpConnection httpConnection = null;
		new StringBuffer().append( "TRYING A CONNECTION TO " ).append( url ).toString();
		httpConnection = null;
		try {
			httpConnection = (HttpConnection) Connector.open( url );
			httpConnection.setRequestMethod( "GET" );
			httpConnection.setRequestProperty( "User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)" );
			httpConnection.setRequestProperty( "Accept-Charset", "ISO-8859-1,UTF-8;q=0.7,*;q=0.7" );
			httpConnection.setRequestProperty( "Connection", "close" );
			httpConnection.setRequestProperty( "Accept-Language", "en-us" );
			httpConnection.setRequestProperty( "Cache-Control", "no" );
			int responseCode = httpConnection.getResponseCode();
			// follow redirects
			while ( responseCode == HttpConnection.HTTP_TEMP_REDIRECT || responseCode == HttpConnection.HTTP_MOVED_TEMP || responseCode == HttpConnection.HTTP_MOVED_PERM ) {
				String location = httpConnection.getHeaderField( "location" );
				new StringBuffer().append( "HTTP REQUEST RELOCATED TO " ).append( location ).toString();
				httpConnection.close();
				httpConnection = (HttpConnection) Connector.open( location );
				httpConnection.setRequestMethod( "GET" );
				httpConnection.setRequestProperty( "User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.0)" );
				httpConnection.setRequestProperty( "Accept-Charset", "ISO-8859-1,UTF-8;q=0.7,*;q=0.7" );
				httpConnection.setRequestProperty( "Connection", "close" );
				httpConnection.setRequestProperty( "Accept-Language", "en-us" );
				httpConnection.setRequestProperty( "Cache-Control", "no" );
				responseCode = httpConnection.getResponseCode();
			}
			if ( responseCode != HttpConnection.HTTP_OK ) {
				new StringBuffer().append( "not authorized , code=" ).append( responseCode ).append( ", message=" ).append(
						httpConnection.getResponseMessage() ).toString();
				httpConnection.close();
				throw new Exception( httpConnection.getResponseMessage() );
			}
		} catch ( IOException e ) {
			new StringBuffer().append( "io error :" ).append( e.getMessage() ).toString();
			try {
				if ( httpConnection != null ) {
					httpConnection.close();
				}
			} catch ( Exception closeError ) {
			}
			httpConnection = null;
		} catch ( Exception e ) {
			new StringBuffer().append( "error :" ).append( e.getMessage() ).toString();
			try {
				if ( httpConnection != null ) {
					httpConnection.close();
				}
			} catch ( Exception closeError ) {
			}
			httpConnection = null;
		}
		return httpConnection;
	}

	/**
	 * Reads the whole response into memory one byte at a time and decodes it with
	 * Image.createImage; any failure closes the stream and connection and returns null.
	 */
	public static Image loadImage( String url ) {
		Image image = null;
		InputStream inputStream = null;
		try {
			inputStream = openStream( url );
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int read = -1;
			while ( ( read = inputStream.read() ) != -1 ) {
				byteArrayOutputStream.write( read );
			}
			byte[] bytes = byteArrayOutputStream.toByteArray();
			new StringBuffer().append( "jpg bytes read, length = " ).append( bytes.length ).toString();
			image = Image.createImage( bytes, 0, bytes.length );
			new StringBuffer().append( "here is the jpg. w=" ).append( image.getWidth() ).append( ", h=" ).append(
					image.getHeight() ).toString();
			inputStream.close();
			closeConnections();
			return image;
		}
		catch ( Exception e ) {
			try {
				if ( inputStream != null ) {
					inputStream.close();
				}
			} catch ( Exception closeError ) {
			}
			closeConnections();
			return null;
		}
	}

	// one request at a time: the connection being read is kept in the static fields that closeConnections() closes
	public static synchronized String fetchResponse( String url ) {
		String response = "";
		InputStream inputStream = null;
		String lengthHeader = "Content-Length:";
		String typeHeader = "Content-Type:";
		url = new StringBuffer().append( url ).append( "" ).toString();
		try {
			inputStream = openStream( url );
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			int read = -1;
			while ( ( read = inputStream.read() ) != -1 ) {
				byteArrayOutputStream.write( read );
			}
			byte[] bytes = byteArrayOutputStream.toByteArray();
			// ISO-8859-1 maps each byte to one char, so header positions found below match the
			// received bytes.
			response = new String( bytes, 0, bytes.length, "ISO-8859-1" );
			new StringBuffer().append( "here is the string with length=" ).append( bytes.length ).toString();
			new StringBuffer().append( "String = " ).append( response ).toString();
			if ( useSocket ) {
				// the raw socket response still carries the HTTP headers
				int headerIndex = response.indexOf( lengthHeader );
				if ( headerIndex <= 0 ) {
					headerIndex = response.indexOf( typeHeader );
				}
				int bodyIndex = response.indexOf( "\r\n\r\n", headerIndex );
				// When no blank line is found, the whole response is returned with its headers.
				if ( bodyIndex > 0 ) {
					response = response.substring( bodyIndex + 4 );
				}
				new StringBuffer().append( "found j=" ).append( bodyIndex ).toString();
				new StringBuffer().append( "Socket! new string = " ).append( response ).toString();
			}
			inputStream.close();
			closeConnections();
			return response;
		}
		catch ( Exception e ) {
			new StringBuffer().append( "response exception = " ).append( e.toString() ).toString();
			try {
				if ( inputStream != null ) {
					inputStream.close();
				}
			} catch ( Exception closeError ) {
			}
			closeConnections();
			return null;
		}
	}

	/**
	 * Drops every byte 32 (ASCII space) from the default-encoding bytes, e.g. "A B C" becomes
	 * "ABC"; tabs and other whitespace stay.
	 */
	private static String stripSpaces( String text ) {
		byte[] bytes = text.getBytes();
		byte[] stripped = new byte[bytes.length];
		int length = 0;
		for ( int index = 0; index < bytes.length; ++index ) {
			if ( bytes[index] == 32 ) continue;
			stripped[length++] = bytes[index];
			continue;
		}
		String result = new String( stripped, 0, length );
		return result;
	}

	/**
	 * Splits on "<br>" and keeps any text after the last separator; e.g. "a<br>b<br>" gives ["a",
	 * "b"] and "" gives an empty vector. The second loop only builds strings and leaves the vector
	 * unchanged.
	 */
	private static Vector splitLines( String text ) {
		Vector vector = new Vector();
		int start = 0;
		int separator = 0;
		do {
			if ( ( separator = text.indexOf( "<br>", start ) ) > start ) {
				vector.addElement( text.substring( start, separator ) );
			} else if ( start < text.length() ) {
				vector.addElement( text.substring( start ) );
			}
			start = separator + 4;
		} while ( separator > -1 );
		int index = 0;
		while ( index < vector.size() ) {
			String line = (String) vector.elementAt( index );
			line = new StringBuffer().append( ">>" ).append( line ).toString();
			++index;
		}
		return vector;
	}

	/**
	 * Expects at least five "||"-separated fields: name, URL (through setUrl), bitrate, a fourth
	 * field that must parse as an int but is not kept, and genre. Example:
	 * "Jazz||u||128||7||Blues" gives name Jazz, bitrate 128 and genre Blues. Fewer fields or a
	 * non-numeric bitrate returns null.
	 */
	private static Station parseStation( String text ) {
		Station station = null;
		try {
			Vector vector = new Vector();
			int start = 0;
			int separator = 0;
			do {
				if ( ( separator = text.indexOf( "||", start ) ) > start ) {
					vector.addElement( text.substring( start, separator ) );
				} else if ( start < text.length() ) {
					vector.addElement( text.substring( start ) );
				}
				start = separator + 2;
			} while ( separator > -1 );
			int index = 0;
			while ( index < vector.size() ) {
				String field = (String) vector.elementAt( index );
				field = new StringBuffer().append( ">>>>>" ).append( field ).toString();
				++index;
			}
			station = new Station();
			station.name = (String) vector.elementAt( 0 );
			station.setUrl( (String) vector.elementAt( 1 ) );
			station.bitrate = Integer.parseInt( (String) vector.elementAt( 2 ) );
			Integer.parseInt( (String) vector.elementAt( 3 ) );
			station.genre = (String) vector.elementAt( 4 );
		} catch ( Exception e ) {
			new StringBuffer().append( "parsing error : " ).append( e.toString() ).toString();
			station = null;
		}
		return station;
	}

	/**
	 * Stops the player and clears MainScreen's running field.
	 */
	public static void stopPlaybackAndWorker() {
		PlaybackController.stop();
		MainScreen.getInstance().running = false;
	}

	static {
		// Runs at class load, so volume starts at maxVolume (100), and the step of 5 gives 20
		// presses from 100 down to 0.
		maxVolume = 100;
		minVolume = 0;
		volume = maxVolume;
		volumeStep = 5;
		registrationStoreName = "RB_REG_STORE158";
		imeiStoreName = "RB_IMEI_STORE";
	}
}
