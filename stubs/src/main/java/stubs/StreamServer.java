/*
 * Stand-in for an internet radio station: a SHOUTcast-style stream server on loopback. It answers a GET
 * with "ICY 200 OK", the CRLF header lines icy-name, icy-genre and icy-br, a blank line, then MPEG audio
 * frames (silence) for as long as the client reads.
 * Run: java -cp stubs.jar stubs.StreamServer PORT NAME GENRE BITRATE
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public final class StreamServer implements Runnable {

	/** One MPEG-1 layer III frame, 32 kbit/s at 44.1 kHz: a header and 100 bytes of silence. */
	private static final byte[] FRAME = new byte[104];

	static {
		FRAME[0] = (byte) 0xFF;
		FRAME[1] = (byte) 0xFB;
		FRAME[2] = (byte) 0x10;
		FRAME[3] = (byte) 0x00;
	}

	private final ServerSocket server = new ServerSocket();

	private final byte[] headers;

	private StreamServer(int port, String name, String genre, String bitrate) throws IOException {
		headers = ("ICY 200 OK\r\n" + "icy-name:" + name + "\r\n" + "icy-genre:" + genre + "\r\n" + "icy-br:" + bitrate
				+ "\r\n\r\n").getBytes("ISO-8859-1");
		server.setReuseAddress(true);
		Loopback.bind(port, new Loopback.Binder() {
			public void bind(InetSocketAddress address) throws IOException {
				server.bind(address);
			}
		});
	}

	/** Starts a station on loopback; port 0 takes a free port. */
	public static StreamServer start(int port, String name, String genre, String bitrate) throws IOException {
		StreamServer station = new StreamServer(port, name, genre, bitrate);
		Thread accept = new Thread(station, "stream server " + station.getPort());
		accept.setDaemon(true);
		accept.start();
		return station;
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** The address a player is given for this station. */
	public String getUrl() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void close() throws IOException {
		server.close();
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket client = server.accept();
				Thread serve = new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}, "stream client");
				serve.setDaemon(true);
				serve.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			InputStream in = client.getInputStream();
			// the request ends with an empty line
			int c, lineLength = 0;
			while ((c = in.read()) >= 0) {
				if (c == '\n') {
					if (lineLength == 0) {
						break;
					}
					lineLength = 0;
				} else if (c != '\r') {
					lineLength++;
				}
			}
			if (c < 0) {
				return;
			}
			OutputStream out = client.getOutputStream();
			// The request headers are only skipped, so a client that sends Icy-MetaData: 1 still
			// gets no icy-metaint and no title blocks, unlike a SHOUTcast server.
			out.write(headers);
			while (!server.isClosed()) {
				out.write(FRAME);
			}
		} catch (IOException e) {
			// the client stopped reading
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// already gone
			}
		}
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.err.println("usage: StreamServer PORT NAME GENRE BITRATE");
			System.exit(2);
		}
		start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("station " + args[1] + " on 127.0.0.1:" + args[0]);
		Loopback.exitAfterLifetime();
		sleepForever();
	}

	static void sleepForever() {
		while (true) {
			try {
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
