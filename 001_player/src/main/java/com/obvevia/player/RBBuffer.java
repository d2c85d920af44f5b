/*
 * A bounded byte buffer between the RBStream producer and the player thread, guarded by its own
 * monitor. Writers block until a chunk fits. getData hands out everything written so far once at
 * least the play chunk size is present, then empties the buffer.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;

/**
 * this class is thread safe
 */
public class RBBuffer 
{
	byte[]           dataBuff;
	int              buffSize;
	int              pos;
	int              minPlay;
	Settings         mSets;

	public RBBuffer(Settings set) 
	{
		buffSize=set.getBufferSize();
		minPlay =set.getPlayChunck();
		pos     =0;
		dataBuff=new byte[buffSize];
		mSets   =set;
	}

	public int writeToBuff(byte[] buff)
	{
	  return writeToBuff(buff,buff.length);
	}

	public synchronized int writeToBuff(byte[] buff,int len)
	{
		try
		{
	        // Blocks while the chunk would overflow; len must be at most buffSize, or this waits
	        // until interrupted.
	        while ((pos+len)>buffSize)
	        	wait();
	                
	        System.arraycopy(buff,0,dataBuff,pos,len);
	        pos+=len;
	        
	        notifyAll();
	        
	        return len;
		}
		catch (Exception Ex)
		{
			return -1;
		}
	}
	
	public synchronized ByteArrayInputStream getData()
	{
		try
		{
	        // Waits at most Timeout2 ms once, so a caller polling in a loop can check its run flag
	        // between attempts.
	        if(pos < mSets.getPlayChunck())
	        {
	          wait(mSets.getTimeout2());
	          if(pos < mSets.getPlayChunck())
	            return null;
	        }

	        // The stream reads a copy, so writers may refill dataBuff once pos=0.
	        byte[] data = new byte[pos];
	        System.arraycopy(dataBuff,0,data,0,pos);
	        ByteArrayInputStream bIn = new ByteArrayInputStream(data);
	        pos=0;
	
	        // Wakes writers blocked on a full buffer now that pos is 0.
	        notifyAll();
	       
		    return bIn;
		}
		catch (Exception Ex)
		{
			return null;
		}
	}

  public int getReadSize()
  {
    // Percent of capacity; for example buffSize 50000 and pos 12500 give 12500 / 500 = 25. A
    // buffSize below 100 makes the divisor 0.
    return pos / (buffSize / 100);
  }
}
