package com.obvevia.player;

import java.io.ByteArrayInputStream;

/**
 * Fixed-size byte buffer shared by one writer and the players; each getData takes everything
 * buffered and empties it.
 */
public class RBBuffer {
    byte[] dataBuff;
    int pos, buffSize, minPlay;
    public RBBuffer(int maxBuff, int minRead ) {
        buffSize = maxBuff; minPlay = minRead;
        pos = 0;
        dataBuff = new byte[buffSize];
    }
    public int writeToBuff(byte[] buff) throws InterruptedException{
        return writeToBuff(buff,buff.length);
    }
    public synchronized int writeToBuff(byte[] buff, int len)
        throws InterruptedException{
        // Blocks until the chunk fits; a len above buffSize waits forever, so ReadChunck must stay
        // at or below BufferSize.
        while (pos+len> buffSize){
            wait();      
        }
        System.arraycopy(buff, 0,dataBuff,pos,len);
        pos+=len;
        notifyAll();
        return len;
    }
    public synchronized ByteArrayInputStream getData() throws InterruptedException{
        while (pos<minPlay)wait();
        // Hands dataBuff to the stream and writes go on into a new array, so they do not
        // overwrite bytes this stream has not yet read.
        ByteArrayInputStream bIn = new ByteArrayInputStream(dataBuff,0,pos);
        dataBuff = new byte[buffSize];
        pos = 0;
        notifyAll();
        return bIn;
    }
}
