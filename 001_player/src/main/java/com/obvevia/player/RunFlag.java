package com.obvevia.player;

public class RunFlag
{
	/**
	 * Volatile, so the stream and player threads see a change made by another thread.
	 */
	volatile boolean bRun = false;

	public RunFlag()
	{
	}

	public boolean getFlag()
	{
		return bRun;
	}
	
	public void setFlag(boolean val)
	{
		bRun = val;
	}
}
