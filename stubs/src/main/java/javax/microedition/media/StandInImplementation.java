/*
 * Stand-in for the phone's audio device: registers it with MicroEmulator (option
 * --impl javax.microedition.media.StandInImplementation), so that the MIDlet sees the Mobile Media API
 * (the system property microedition.media.version) as it does on the phone.
 * On the class path ahead of the MicroEmulator jar; never packed into a MIDlet suite.
 */
package javax.microedition.media;

import java.util.Map;

import org.microemu.app.util.MIDletSystemProperties;
import org.microemu.microedition.ImplementationInitialization;

public final class StandInImplementation implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		MIDletSystemProperties.setProperty("microedition.media.version", "1.1");
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}
}
