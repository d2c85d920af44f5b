package com.obvevia.player;

import java.io.InputStream;

public final class StreamReader extends Thread {

	private StreamBuffer target = null;
	private InputStream input = null;
        private int size;
        private byte[] buffer;

	public StreamReader(final InputStream is, final StreamBuffer t, int chunksize) {
        this.size = chunksize; 
        this.buffer = new byte[this.size];
          this.target = t;
          this.input = is;
	}

	public final void run() {
          try {
	    int rv[] = { 0, 0 };

		for (;;) {
			// The loop runs until a stop is requested, which ends the thread at once.
			if (PlaybackController.state.isStopRequested()) {
			  return;
			  // if the is returns end of stream
			} else if ((rv[0] = input.read(buffer)) == -1) {
				return;
			// if the target does not accept our write() request
			} else if ((rv[1] = target.write(buffer, rv[0])) == -1) {
				return;
			}
		}
          } catch (Exception e) {
          e.toString();
          }
	}
}
