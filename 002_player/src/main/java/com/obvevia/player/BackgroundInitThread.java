/*
 * Runs ObveViaService.checkLicense on a separate thread, ignoring its constructor argument.
 */
package com.obvevia.player;

final class BackgroundInitThread extends Thread
{

    BackgroundInitThread(ObveVia rb)
    {
    }

    public final void run()
    {
        ObveViaService.checkLicense();
    }
}
