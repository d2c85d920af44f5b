/*
 * Passes bytes from a writer thread to a reader thread through one shared ByteArrayOutputStream,
 * guarded by this object's monitor. Writers wait while the buffer lacks room; readers wait for a
 * play chunk, then take all pending bytes at once; each side wakes the other with notifyAll.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 *
 * real buffer - works with streams
 *
 */
public class RBStreamBufferV2 implements RBBuffer
{
    Settings mProfile;
    ByteArrayOutputStream bOut=new ByteArrayOutputStream();
    
    
    public RBStreamBufferV2(Settings profile)
    {
        mProfile=profile;
    }
    
    public synchronized int write(byte[] buff) throws Exception 
    {
        return write(buff, buff.length);
    }
    
    public synchronized int write(byte[] buff, int len) throws Exception 
    {
        // The loop rechecks after each timed wait; a chunk larger than the buffer size never fits,
        // so it waits until running stops.
        while((bOut.size()+len)>mProfile.getBufferSize())
        {
            if(!mProfile.isRunning())return -1;
            
            wait(mProfile.getTimeout2());
        }
        

        bOut.write(buff, 0, len);
        
        notifyAll();
        
        return len;
    }
    
    public synchronized ByteArrayInputStream read() throws Exception 
    {
        while(bOut.size()<mProfile.getPlayChunck())
        {
            if(!mProfile.isRunning())return null;
            
            wait(mProfile.getTimeout2());
        }
        
        // toByteArray copies the data, so the reset below leaves the returned stream intact.
        ByteArrayInputStream bRes=new ByteArrayInputStream(bOut.toByteArray());
        bOut.reset();

        notifyAll();
        
        return bRes;
    }

}
