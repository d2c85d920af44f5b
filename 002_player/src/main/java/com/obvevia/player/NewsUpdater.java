/*
 * Fetches news text through LicenseClient on its own thread and keeps one copy in the
 * RB_NEWS_STORE record store. run() fetches the news and reads the stored copy. Only when a
 * fetched text differs from that copy does it save the text and show it, padded with spaces, in
 * widget "10" of MainScreen. It then sleeps twice for 30 seconds, clearing that widget after each
 * sleep. readNews and saveNews are synchronized on the class and share the static store field,
 * opening and closing the store on every call.
 */
package com.obvevia.player;

import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class NewsUpdater implements Runnable {

	private static String storeName = "RB_NEWS_STORE";
	private static RecordStore store = null;
	/**
	 * Milliseconds slept so far; it is reset to 0 on each run, and the loop below stops once it
	 * reaches 60000.
	 */
	private static long waited = 0;
	
  public NewsUpdater() {
  }
  
  public static synchronized String readNews() throws RecordStoreException {
  	RecordEnumeration re = null;
  	
	    // Opening with create=true turns a missing store into an empty one rather than an error,
	    // so the first run returns "".
	    store = RecordStore.openRecordStore(storeName, true);

            String newsReaded = "";
	    
	    if(store.getNumRecords() == 0) {
		store.closeRecordStore();
		return newsReaded; 
	    }

	    re = store.enumerateRecords(null, null, false);

            if(re.hasNextElement()){
	      int recordId = re.nextRecordId();
	      byte[] rec = store.getRecord(recordId);
              if (rec != null)
                newsReaded = new String(rec);
	    }
	    
	    re.destroy();
	    store.closeRecordStore();

            return newsReaded;
  } 
 
private static synchronized void saveNews(String newsText) throws RecordStoreException {
   RecordEnumeration re = null;
	      
              // The bytes use the platform default encoding, which matches new String(rec) in
              // readNews.
              byte[] rec = newsText.getBytes();
	      store = RecordStore.openRecordStore(storeName, true);
	      // The store holds at most one record: a record is added only when the store is empty,
	      // and otherwise the first enumerated record is overwritten.
	      if(store.getNumRecords() == 0) {
		  store.addRecord(rec, 0, rec.length); 
	      } else {
	          re = store.enumerateRecords(null, null, false);
                  if (re.hasNextElement()){
		    int recordId = re.nextRecordId();
	            store.setRecord(recordId, rec, 0, rec.length); 
	          }
		  
		              
	          re.destroy();
	          
	      }
	      
	      store.closeRecordStore();
  } 
    

    private static String fetchNews() {
        Vector newsVector;
	String result = "";

      try {
        LicenseClient sa = new LicenseClient();

	newsVector = sa.fetchNews();
        // Only the first fetched item is used; on failure the result is null.
        if (newsVector.size() > 0) 
	    result = (String)newsVector.elementAt(0); 
      } catch (Exception e) {
        new StringBuffer().append("news exception=").append(e.toString()).toString();
        result = null;
      }

      return result;
   } 

  public final void run() {
      String newsText = "";
      String newsReaded = "";

      try {
	  newsText = fetchNews(); 
          newsReaded = readNews();
      } catch (Exception e) {
	  newsText = "     No access to the news server : " + e.getMessage() + "   "; 
      }

      // Saves and displays news only when it was fetched and differs from the stored copy.
      if (newsText != null && !newsReaded.equals(newsText)) {
          try {
	    saveNews(newsText);
            MainScreen.getInstance().setWidgetText("10", "      " + newsText + "      ");
	  } catch (Exception e) { 
	    e.toString();
	  }
      }

      try {
               
	      waited = 0;
     
              while (waited < 60000) {
    	        Thread.sleep(30000);
                MainScreen.getInstance().setWidgetText("10", "");
	        waited = waited + 30000;
	      }
      } catch (Exception e) {
      }
      
  }
}
