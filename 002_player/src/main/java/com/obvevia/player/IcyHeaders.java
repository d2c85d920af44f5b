package com.obvevia.player;

import java.io.InputStream;

/**
 * Values come from ICY/Shoutcast response header lines; readHeaders must run before the getters
 * give stream data.
 */
public final class IcyHeaders {
	int bitrate;
	String genre;
	private String name;
	private String server;
	
	public final void readHeaders(InputStream inputStream) {
		try {
		this.server = "    OK";

		String header;

		int in=0;
        char c;
        do {
        	header = "";
        	// a line ends at CRLF; a lone CR is dropped and the following char kept
        	while (-1 != (in = inputStream.read()) && (c = (char)in)>='\t' ) {
        		if(c=='\r'&&(c = (char)inputStream.read()) == '\n') break;
        		header = new StringBuffer().append(header).append(c).toString();
        	}

        	if (header.startsWith("icy-name") || header.startsWith("x-audiocast-name")) {
				this.name = header.substring(header.indexOf(':') + 1);
			} else if (header.startsWith("icy-genre") || header.startsWith("x-audiocast-genre")) {
				this.genre = header.substring(header.indexOf(':') + 1);
			} else if (header.startsWith("icy-br") || header.startsWith("x-audiocast-bitrate")) {
				// Spaces around the value are dropped; a non-numeric bitrate value throws
				// NumberFormatException, which is rethrown unchecked.
				this.bitrate = Integer.parseInt(header.substring(header.indexOf(':') + 1).trim());
			} else if (header.startsWith("ICY ")) {
				this.server = header.substring(header.indexOf(' ') + 1);
			}
        } while(header.length()>2);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}

	public final String getName() {
		return this.name == null ? "n/a" : this.name;
	}


	public final String getServer() {
		 // substring(4) needs a server string of at least four chars, or it throws
		 // StringIndexOutOfBoundsException.
		 return this.server == null ? "unknown" : this.server.substring(4);
	}

	// rethrows checked exceptions without declaring them
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
