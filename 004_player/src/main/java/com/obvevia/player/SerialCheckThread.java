package com.obvevia.player;

/**
 * Checks the stored obveVia ID with the server (request 3). The result is the server's status
 * code: 105 valid, 106 invalid, 107 expired; 0 when no ID is stored or the check failed.
 */
public class SerialCheckThread extends Thread
{
    Settings mSettings;
    String   mUserCode;
    /**
     * Stays 0 when no ID is stored. The field is plain, so read getResult only after the thread
     * has been joined.
     */
    int      mResult;
    
    public SerialCheckThread(Settings settings)
    {
        mSettings=settings;
        mUserCode=settings.getUserCodeID();
    }
    
    public void run()
    {
        // With no ID stored there is nothing to check.
        if (mUserCode==null || mUserCode.length()==0)
            return;
        // Any exception, including a reply that cannot be parsed, gives 0, the same as no ID.
        try
            {mResult=new RBServerClient2().checkStatus(mUserCode,mSettings.getRegDTS());}
        catch (Exception e)
            {mResult=0;}
    }
    
    public int getResult()
        {return mResult;}
    
    public String getUserCode()
        {return mUserCode;}
}
