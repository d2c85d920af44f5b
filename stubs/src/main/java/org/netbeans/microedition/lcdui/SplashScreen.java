// Stand-in for the NetBeans MIDP component org.netbeans.microedition.lcdui.SplashScreen (no
// registry serves it): shows its image and title, then switches to the next displayable after
// the timeout or when a key is pressed.
package org.netbeans.microedition.lcdui;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

public class SplashScreen extends AbstractInfoScreen {
    public static final int FOREVER = -2;
    private int timeout = 5000;
    private Timer timer;

    public SplashScreen(Display display) throws IllegalArgumentException {
        super(display);
    }

    public void setTimeout(int timeout) { this.timeout = timeout; }
    public int getTimeout() { return timeout; }

    protected void showNotify() {
        cancel();
        if (timeout == FOREVER) return;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() { switchToNextDisplayable(); }
        }, timeout);
    }

    protected void hideNotify() { cancel(); }

    protected void keyPressed(int keyCode) { switchToNextDisplayable(); }

    protected void pointerPressed(int x, int y) { switchToNextDisplayable(); }

    protected void switchToNextDisplayable() {
        cancel();
        if (getNextDisplayable() != null && getDisplay().getCurrent() == this)
            getDisplay().setCurrent(getNextDisplayable());
    }

    private synchronized void cancel() {
        if (timer != null) timer.cancel();
        timer = null;
    }
}
