/*
 * Stand-in for the phone's audio device: a Player that follows MIDP's states (UNREALIZED, REALIZED,
 * PREFETCHED, STARTED, CLOSED) and listener events. start() reports STARTED and consumes the stream at
 * a fixed playback rate; once its bytes are used up it reports END_OF_MEDIA; close() reports CLOSED.
 * Events reach the listeners in order, on a thread of the player's own, as on a phone.
 * On the class path ahead of the MicroEmulator jar; never packed into a MIDlet suite.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

final class StandInPlayer implements Player {

	/** Playback rate: 32 kbit/s, the bit rate of a phone stream and of StreamServer's frames. */
	static final int BYTES_PER_SECOND = 4000;

	private static final int TICKS_PER_SECOND = 10;

	private final InputStream stream;

	private final String contentType;

	private final StandInVolumeControl volume = new StandInVolumeControl();

	private final Vector listeners = new Vector();

	private final Vector events = new Vector();

	private int state = UNREALIZED;

	private long consumed;

	private Thread playback;

	private Thread dispatcher;

	StandInPlayer(InputStream stream, String contentType) {
		this.stream = stream;
		this.contentType = contentType;
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED) {
			state = REALIZED;
		}
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		state = STARTED;
		playback = new Thread(new Runnable() {
			public void run() {
				play(Thread.currentThread());
			}
		}, "stand-in playback");
		playback.setDaemon(true);
		playback.start();
		fire(PlayerListener.STARTED, new Long(getMediaTime()));
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			state = PREFETCHED;
			playback = null;
			fire(PlayerListener.STOPPED, new Long(getMediaTime()));
		}
	}

	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
				// not reached: the player is open
			}
		}
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}

	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		state = CLOSED;
		playback = null;
		try {
			stream.close();
		} catch (IOException e) {
			// nothing more to read either way
		}
		fire(PlayerListener.CLOSED, null);
	}

	public synchronized int getState() {
		return state;
	}

	/**
	 * Time counts bytes read at 4000 a second, not audio decoded: 8000 bytes give 2000000
	 * microseconds.
	 */
	public synchronized long getMediaTime() {
		return consumed * 1000000L / BYTES_PER_SECOND;
	}

	public long setMediaTime(long now) throws MediaException {
		throw new MediaException("a stream cannot be positioned");
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The count is ignored and the stream plays once; MMAPI loops and rejects 0.
	 */
	public void setLoopCount(int count) {
		checkOpen();
	}

	/**
	 * Answers on a closed player too, where MMAPI throws IllegalStateException.
	 */
	public Control[] getControls() {
		return new Control[] { volume };
	}

	/**
	 * A null type gives null, where MMAPI throws IllegalArgumentException.
	 */
	public Control getControl(String type) {
		checkOpen();
		if ("VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type)) {
			return volume;
		}
		return null;
	}

	public void addPlayerListener(PlayerListener listener) {
		checkOpen();
		if (listener != null && !listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	/** Reads the stream at the playback rate for as long as this thread is the player's playback. */
	private void play(Thread self) {
		byte[] tick = new byte[BYTES_PER_SECOND / TICKS_PER_SECOND];
		while (true) {
			int n;
			try {
				n = stream.read(tick);
			} catch (IOException e) {
				n = -1;
			}
			synchronized (this) {
				if (playback != self) {
					return;
				}
				if (n < 0) {
					state = PREFETCHED;
					playback = null;
					fire(PlayerListener.END_OF_MEDIA, new Long(getMediaTime()));
					return;
				}
				consumed += n;
			}
			try {
				Thread.sleep(1000L * n / BYTES_PER_SECOND);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void fire(String event, Object data) {
		synchronized (events) {
			events.addElement(new Object[] { event, data });
			if (dispatcher == null) {
				dispatcher = new Thread(new Runnable() {
					public void run() {
						deliver();
					}
				}, "stand-in player events");
				dispatcher.setDaemon(true);
				dispatcher.start();
			}
			events.notifyAll();
		}
	}

	private void deliver() {
		while (true) {
			Object[] next;
			synchronized (events) {
				while (events.isEmpty()) {
					try {
						events.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				next = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			Object[] targets;
			synchronized (listeners) {
				targets = new Object[listeners.size()];
				listeners.copyInto(targets);
			}
			for (int i = 0; i < targets.length; i++) {
				((PlayerListener) targets[i]).playerUpdate(this, (String) next[0], next[1]);
			}
			if (PlayerListener.CLOSED.equals(next[0])) {
				return;
			}
		}
	}

	private void checkOpen() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}
}
