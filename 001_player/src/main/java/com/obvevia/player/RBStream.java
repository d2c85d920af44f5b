/*
 * A producer loop that copies the socket stream into an RBBuffer chunk by chunk. It stops at end
 * of stream, on a failed write, on any exception or when the run flag drops.
 */
package com.obvevia.player;

import java.io.InputStream;

public class RBStream extends Thread
{
	int              chunckSize;
	byte[]           chunck;

	RBBuffer         radioBuff;
	InputStream      inStream;
	RunFlag          doRunFlag;

	public RBStream(InputStream in,RBBuffer rBuff, int chunckSize, RunFlag doRunFlag)
	{
		super();
		this.chunckSize = chunckSize;
		this.chunck = new byte[this.chunckSize];
		this.radioBuff = rBuff;
		this.inStream = in;
		this.doRunFlag = doRunFlag;
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run()
	{
		try
		{
			while (doRunFlag.getFlag())
			{
				// read may return fewer bytes than chunckSize; only cur_read bytes are passed on.
				int cur_read = inStream.read(chunck);

        if (cur_read == -1)
          break;
        
				// Blocks while the buffer is full, so the flag is checked only between chunks.
				int cur_write=radioBuff.writeToBuff(chunck,cur_read);

        if(cur_write == -1)
        	break;
			}		
		}
		catch (Exception e)
		{
    }
	}

}
