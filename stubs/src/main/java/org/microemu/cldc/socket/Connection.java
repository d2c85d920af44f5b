/*
 * Stand-in for MicroEmulator's socket:// protocol handler (org.microemu.cldc.socket.Connection), placed
 * before the MicroEmulator jar on the class path. It opens connections as MicroEmulator's does, with one
 * change that makes them follow MIDP: closing a connection's output stream closes only that stream, not
 * the connection (MicroEmulator hands out the java.net.Socket streams, whose close() closes the socket,
 * so a player that sends its request, closes the output stream and then reads the reply would fail).
 */
package org.microemu.cldc.socket;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection {

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!org.microemu.cldc.http.Connection.isAllowNetworkConnection()) {
			throw new IOException("No network");
		}
		int colon = name.lastIndexOf(':');
		int port = Integer.parseInt(name.substring(colon + 1));
		String host = name.substring("socket://".length(), colon);
		if (host.length() == 0) {
			return new ServerSocketConnection(port);
		}
		return new SocketConnection(host, port) {
			public OutputStream openOutputStream() throws IOException {
				return new FilterOutputStream(socket.getOutputStream()) {
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
					}

					public void close() throws IOException {
						flush();
					}
				};
			}
		};
	}

	public void close() throws IOException {
	}
}
