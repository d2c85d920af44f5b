/*
 * Keeps a local record-store cache of ads in line with the URL list the server returns, and hands
 * the ads out in rotation. updateSet runs the cycle: it reads the cached records, asks the server
 * for the current URLs, downloads those not cached, deletes those no longer listed, and reloads
 * everything into separate image and sound lists. getNextImage and getNextSound return null until
 * loadObjects has filled those lists.
 */
package com.obvevia.player;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class AdsManager {

	String mUserID;
	String mRegDate;
	String storeName = "RB_ADS";
	RBServerClient2 rbServerClient;
	Vector mImages; 
	Vector mSounds;
	/**
	 * Round-robin cursors into mImages and mSounds, reset to 0 on each reload.
	 */
	int mImgPointer;
	int mSoundPointer;

	
	public AdsManager(String userID, String regDate){
		mUserID = userID;
		mRegDate = regDate;
		rbServerClient = new RBServerClient2();
	}
	
	void updateSet(){
		AdObject[] storedObjects=null;
		String[] urls=null;
		try{
			storedObjects=loadDB();
		}
		catch(Exception Ex){}
		try{
			String[] readURLs=rbServerClient.getAds(mUserID,mRegDate);
			// The first line of the server reply is skipped, and only the lines after it are
			// treated as ad URLs. So a reply of one line or less leaves urls null, and the cache
			// and lists are left as they were.
			if (readURLs.length>1){
				urls=new String[readURLs.length-1];
				for (int i=0; i<urls.length; i++)
					urls[i]=readURLs[i+1];
			}
		}
		catch (Exception Exx) { System.out.println(Exx.getMessage()+" "+Exx.getClass().getName()); }
		if (urls==null) return;
		SyncObjects(storedObjects, urls);
		loadObjects();
	}
	
	AdObject[] loadDB(){
		AdObject res[] = null;
		RecordStore RS=null;
		RecordEnumeration rEnum=null;
		try{
			RS=RecordStore.openRecordStore(storeName, true);
			int recsCount=RS.getNumRecords();
			// The array is sized from the record count, and a record with no carriage return
			// leaves a null slot. If opening the store fails, null is returned. A later failure
			// returns the array filled so far.
			res=new AdObject[recsCount];
			rEnum=RS.enumerateRecords(null, null, false);
			int i=0;
			while (rEnum.hasNextElement()){
				int recID=rEnum.nextRecordId();
				byte[] recData=RS.getRecord(recID);
				res[i++]=AdObject.getFromRec(recData,recID);
			}
			rEnum.destroy();
			RS.closeRecordStore();
		}
		catch(Exception Ex){
			try{
				if (rEnum!=null)
					rEnum.destroy();
			}
			catch(Exception Ex1) {}
			try{
				if (RS!=null)
					RS.closeRecordStore();
			}
			catch(Exception Ex2){}
		}
		return res;
	}
	
	void SyncObjects(AdObject[] old, String[] urls){
		if (urls==null) return;
		// It downloads first, then deletes. Records are matched by URL, so a URL that is both
		// stored and listed is kept and not fetched again.
		for (int i=0; i<urls.length; i++)
			if (!objectExists(old,urls[i]))
				getAndSaveObject(urls[i]);
		if (old==null) return;
		for (int i=0; i<old.length; i++)
			if (shouldDelete(old[i],urls))
				deleteObject(old[i]);
	}
	
	boolean objectExists(AdObject[] old, String url){
		if (old==null)
			return false;
		for (int i=0; i<old.length; i++){
			String curUrl=old[i].getUrl();
			if (curUrl!=null && curUrl.equals(url))
				return true;
		}
		return false;
	}
	
	void getAndSaveObject(String url){
		try{
			// Trailing CR, LF and form-feed characters are removed because, in the stored record
			// layout, a carriage return ends the URL.
			while (url.endsWith("\r") || url.endsWith("\n")|| url.endsWith("\f")){
				url=url.substring(0,url.length()-1);
			}
			byte[] objData=getObject(url);
			if (objData==null) return;
			AdObject obj = new AdObject(url,objData);
			storeObject(obj);
		}
		catch(Exception Ex){}
	}
	
	byte[] getObject(String url){
		HttpConnection conn=null;
		InputStream dIn=null;
		try{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			byte[] data=new byte[1024];
			// The third argument asks for timeout exceptions. A non-200 reply or any failure gives
			// null, so that ad is not stored.
			conn = (HttpConnection)Connector.open(url,Connector.READ_WRITE,true);
			int respCode=conn.getResponseCode();
			if (respCode!=HttpConnection.HTTP_OK){
				conn.close();
				return null;
			}
			dIn = conn.openInputStream();
			int read;
			while (-1!=(read=dIn.read(data))){
				bOut.write(data,0,read);
			}
			dIn.close();
			conn.close();
			return bOut.toByteArray();
		}
		catch(Exception e){
			try{
				if (dIn!=null)
					dIn.close();
			}
			catch(Exception ee){}
			try{
				if (conn!=null){
					conn.close();
				}
			}
			catch(Exception ee){}
			return null;
		}
	}
	
	void storeObject(AdObject obj){
		RecordStore RS=null;
		try{
			RS=RecordStore.openRecordStore(storeName, true);
			byte recData[]=obj.toByteArray();
			RS.addRecord(recData, 0, recData.length);
			RS.closeRecordStore();
		}
		catch(Exception Ex){
			try{
				if (RS!=null)
					RS.closeRecordStore();
			}
			catch(Exception e){}
		}
	}
	
	boolean shouldDelete(AdObject obj, String[] urls){
		String objUrl=obj.getUrl();
		// A record with an empty or missing URL is always removed.
		if (objUrl==null || objUrl.length()==0) return true;
		for (int i=0; i<urls.length; i++)
			if (objUrl.equals(urls[i]))
				return false;
		return true;
	}
	
	void deleteObject(AdObject obj){
		RecordStore RS=null;
		try{
			RS=RecordStore.openRecordStore(storeName, true);
			// Deletion uses the record ID captured in loadDB, so obj must come from this store.
			RS.deleteRecord(obj.getRecID());
			RS.closeRecordStore();
		}
		catch(Exception Ex){
			try{
				if (RS!=null)
					RS.closeRecordStore();
			}
			catch(Exception e){}
		}
	}
	
	void loadObjects(){
		AdObject[] allObjects=loadDB();
		if (allObjects==null) return;
		mImages=new Vector();
		mSounds=new Vector();
		for(int i=0; i<allObjects.length; i++)
			if (allObjects[i].isSound())
				mSounds.addElement(allObjects[i]);
			else
				mImages.addElement(allObjects[i]);
		mImgPointer=0;
		mSoundPointer=0;
	}
	
	public Image getNextImage(){
		try{
			if (mImages==null || mImages.size()==0) return null;
			// The cursor wraps around: with three images, successive calls return items 0, 1, 2, 0
			// and so on. Bytes that Image cannot decode give null, but the cursor has already
			// advanced.
			if (mImgPointer >= mImages.size())
				mImgPointer=0;
			byte[] objData=((AdObject)mImages.elementAt(mImgPointer++)).getData();
			return Image.createImage(objData, 0, objData.length);
		}
		catch(Exception e){
			return null;
		}
	}
	
	public ByteArrayInputStream getNextSound(){
		try{
			if (mSounds==null || mSounds.size()==0) return null;
			if (mSoundPointer >= mSounds.size())
				mSoundPointer=0;
			byte[] objData=((AdObject)mSounds.elementAt(mSoundPointer++)).getData();
			// Each call gets a new stream over the same stored bytes.
			return new ByteArrayInputStream(objData);
		}
		catch(Exception e){
			return null;
		}
	}
	
}
