/*
 * Stand-in for the phone's audio device: javax.microedition.media.Manager as the three players call it.
 * MicroEmulator 2.0.4's own player never reports STARTED and this machine has no audio device, so this
 * class goes on the class path ahead of the MicroEmulator jar. It is never packed into a MIDlet suite.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	private static final String[] CONTENT_TYPES = { "audio/mpeg", "audio/mp3" };

	private static final String[] PROTOCOLS = { "http" };

	private static final String[] NONE = {};

	public static String[] getSupportedContentTypes(String protocol) {
		return protocol == null || contains(PROTOCOLS, protocol) ? CONTENT_TYPES : NONE;
	}

	public static String[] getSupportedProtocols(String contentType) {
		return contentType == null || contains(CONTENT_TYPES, contentType) ? PROTOCOLS : NONE;
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null) {
			throw new IllegalArgumentException("stream is null");
		}
		if (type != null && !contains(CONTENT_TYPES, type)) {
			throw new MediaException("unsupported content type: " + type);
		}
		// A null type means audio/mpeg here; MMAPI would detect the type from the stream.
		return new StandInPlayer(stream, type == null ? CONTENT_TYPES[0] : type);
	}

	private static boolean contains(String[] values, String value) {
		for (int i = 0; i < values.length; i++) {
			if (values[i].equalsIgnoreCase(value)) {
				return true;
			}
		}
		return false;
	}
}
