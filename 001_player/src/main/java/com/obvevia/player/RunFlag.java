package com.obvevia.player;

public class RunFlag
{
	/**
	 * Not volatile, so other threads may not see a change to it promptly.
	 */
	boolean bRun = false;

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
