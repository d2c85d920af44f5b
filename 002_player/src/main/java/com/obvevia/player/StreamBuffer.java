package com.obvevia.player;

import java.io.ByteArrayInputStream;

public final class StreamBuffer {
	// The underlying bufferedBytes.
	private static byte bufferedBytes[] = null;

	/**
	 * Capacity is Settings.bufferSize bytes, read when each instance is created.
	 */
	private int maxSize = Settings.bufferSize;
	private int usedSize = 0;

	public StreamBuffer() {
    	// The byte array is shared by every instance and reused when the size matches; a new size
    	// drops the old array first so both are never held at once.
    	if (bufferedBytes == null) { 
	  bufferedBytes = new byte[maxSize];
    	} else if (bufferedBytes.length != maxSize) {
		bufferedBytes = null;
		System.gc();
	  bufferedBytes = new byte[maxSize];
	}
  }

	// Addes/writes a portion of data into the buffer
	public final synchronized int write(byte data[], int length) {
	  try {
		// If buffer can't fit the data then wait
		while ((usedSize + length) > maxSize) {
                    wait();
                }

		// Append the data to the buffer
		System.arraycopy(data, 0, bufferedBytes, usedSize, length);
		usedSize += length;

		// Notify all threads that data is available
		notifyAll();

		return length;
		// -1 indicates a failed write
	  } catch (Exception e) {
		return -1;
	  }
	}

	// Reads all currently buffered data; waits once if not enough data is buffered and returns null if there still is not
	public final synchronized ByteArrayInputStream read() {
	  try {
		// If not enough data is buffered then wait
		if (usedSize < Settings.fillInSize) {
                  // Waits at most readTimeout milliseconds once for Settings.fillInSize bytes, then
                  // gives up with null.
                  wait(Settings.readTimeout);
		  // in case we still do not have enough data
                  if (usedSize < Settings.fillInSize)
                      return null;
		} 

		// create a new ByteArrayInputStream around a copy of the data chunk that has been read
		// till now, since later writes reuse the buffer from its start
                byte chunk[] = new byte[usedSize];
                System.arraycopy(bufferedBytes, 0, chunk, 0, usedSize);
                ByteArrayInputStream bais = new ByteArrayInputStream(chunk);

		// reset the buffer so the next reads and future writes will continue having order
		usedSize = 0;

		// Notify all threads that space is available
		notifyAll();

		return bais;
	  } catch (Exception e) {
	    return null;
	  }
	}

  public final int fillPercent() {
    // Integer division by maxSize/100; a capacity below 100 bytes divides by zero.
    return usedSize/(maxSize/100);
  }
}
