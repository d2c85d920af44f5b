/*
 * Keeps one piece of news text in a device record store and fetches fresh news from the server.
 * getLastSaved and setLastSaved each open the store, use only the first record the enumeration
 * yields, and close the store again, so no handle stays open between calls. getlastOnServer joins
 * the server's news strings into one text.
 */
package com.obvevia.player;

import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ObveViaNews 
{
	String storeName = "RB_NEWS_STORE";
	RecordStore rs;
	
	public ObveViaNews() 
	{
	}

	/**
	 * The store is created on first open because the second argument is true; an empty store gives
	 * "".
	 */
	public String getLastSaved() throws RecordStoreException
	{
		String res="";
		rs   = RecordStore.openRecordStore(storeName,true);
		int recs = rs.getNumRecords();

		if(recs==0)
		{
			rs.closeRecordStore();
			return res;
		}

		int recID;
		byte[] recData;
		RecordEnumeration rEnum=rs.enumerateRecords(null,null,false);

		if(rEnum.hasNextElement())
		{
		  recID=rEnum.nextRecordId();
		  recData = rs.getRecord(recID);

		  if(recData!=null)
	      res=new String (recData);
		}

		rEnum.destroy();
		rs.closeRecordStore();

		return res;
	}

	/**
	 * Adds a record when the store is empty, otherwise overwrites the first enumerated record, so
	 * repeated calls keep reusing one record.
	 */
	public void setLastSaved(String newsTxt) throws RecordStoreException
	{
			// getBytes uses the platform default encoding, the same one new String uses in
			// getLastSaved.
			byte[] RecData = newsTxt.getBytes();
			rs   = RecordStore.openRecordStore(storeName,true);
			int recs = rs.getNumRecords();
			
			if(recs==0)
				rs.addRecord(RecData,0,RecData.length);
			else
			{
				int recID;
              RecordEnumeration rEnum=rs.enumerateRecords(null,null,false);
              
				if(rEnum.hasNextElement())
				{
				  recID=rEnum.nextRecordId();
				  rs.setRecord(recID,RecData,0,RecData.length);
				}

				rEnum.destroy();
			}

			
			rs.closeRecordStore();
	}
	
	public String getlastOnServer(String userCode,String dts) throws IOException
	{
		String res = "";
		RBServerClient2 myClient = new RBServerClient2();

		String[] news = myClient.getNews(userCode, dts);

		// Gives null when the server sends nothing, unlike the "" that getLastSaved returns for an
		// empty store.
		if(news == null || news.length==0)
        return null;
	    
    // Strings are joined with no separator; for example {"a","b"} gives "ab".
    for (int i = 0; i < news.length;i++)
    	res +=news[i];

		return res;
	}

}
