/*
 * Copies an input stream into an RBBuffer in chunks of chunckSize bytes on its own thread,
 * blocking while the buffer is full, until end of stream or any exception silently ends it.
 */
package com.obvevia.player;

import java.io.InputStream;

public class RBStream extends Thread{

    public RBStream(InputStream in, RBBuffer rBuff, int chunckSize) {
        this.chunckSize = chunckSize;
        chunck = new byte[this.chunckSize];
        radioBuff = rBuff;
        inStream = in;
    }
    InputStream inStream;
    int chunckSize;
    byte[] chunck;
    RBBuffer radioBuff;
    
    public void run(){
        int cur_read;
        try {
            while (true) {
                cur_read = inStream.read(chunck);
                if (cur_read==-1)break;
                radioBuff.writeToBuff(chunck,cur_read);
            }
        } catch (Exception ex) {}
    }
}
