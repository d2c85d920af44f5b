package com.obvevia.player;

import java.io.ByteArrayInputStream;

/**
 * Fixed array buffer of BufferSize bytes; read hands out everything written so far and resets.
 */
public class RBSimpleBufferV2 implements RBBuffer
{
    byte[] Buff;
    Settings mProfile;
    int Written=0;    
    
    public RBSimpleBufferV2(Settings profile)
    {
        mProfile=profile;
        Buff=new byte[mProfile.getBufferSize()];
    }
    
    public synchronized int write(byte[] buff) throws Exception 
    {
        return write(buff, buff.length);
    }
    
    public synchronized int write(byte[] buff, int len) throws Exception 
    {
        // Blocks the writer while the chunk would overflow; a len larger than the whole buffer
        // blocks until playback stops.
        while((Written+len)>mProfile.getBufferSize())
        {
            if(!mProfile.isRunning())return -1;
            
            wait(mProfile.getTimeout2());
        }
        
        System.arraycopy(buff, 0, Buff, Written, len);
        Written+=len;
        
        // send notification
        notifyAll();
        
        return len;
    }
    
    public synchronized ByteArrayInputStream read() throws Exception 
    {
        // Waits once only; if still under PlayChunck bytes it returns null so the consumer can
        // retry.
        if(Written<mProfile.getPlayChunck())
        {
            wait(mProfile.getTimeout2());

            if (Written<mProfile.getPlayChunck())
            {
                // we have problem !
                // we have to make sure consumer won't be locked
                return null;
            }
            
        }        
        // wrap the buffered data
        
        ByteArrayInputStream bRes=new ByteArrayInputStream(Buff,0,Written);
        // later writes go into a new array, not over the bytes the stream still holds
        Buff=new byte[mProfile.getBufferSize()];
        Written=0;

        // send notification
        notifyAll();
        
        return bRes;
    }

}
