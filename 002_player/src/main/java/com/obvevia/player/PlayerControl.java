/*
 * Runnable player that can be stopped with a message and given a volume.
 */
package com.obvevia.player;

public interface PlayerControl extends Runnable 
{
    public void stop(String message);
    
    public void setVolume(int level);
}
