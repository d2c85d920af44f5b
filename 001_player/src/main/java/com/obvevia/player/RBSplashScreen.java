/*
 * A splash screen that holds the main MIDlet and otherwise uses SplashScreen's behaviour.
 */
package com.obvevia.player;

import javax.microedition.lcdui.Display;

import org.netbeans.microedition.lcdui.SplashScreen;

public class RBSplashScreen extends SplashScreen
{
	ObveVia mRB;


	public RBSplashScreen(Display display,ObveVia rb) throws IllegalArgumentException
	{
		super(display);
		mRB=rb;
	}

	protected void switchToNextDisplayable()
	{
		super.switchToNextDisplayable();
	}
}
