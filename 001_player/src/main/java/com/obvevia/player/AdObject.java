/*
 * Holds one downloaded ad, its URL and raw bytes, and converts it to and from a record-store entry
 * laid out as URL bytes, one carriage-return byte, then the data. A record ID of -1 marks an
 * object not read from a store.
 */
package com.obvevia.player;

public class AdObject {

	private String url;
	
	private byte data[];
	
	private boolean sound;
	
	private int recID;
	
	private AdObject(){}
	
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public byte[] getData() {
		return data;
	}
	public void setData(byte[] data) {
		this.data = data;
	}
	
	/**
	 * Sound versus image depends only on a ".mp3" suffix on the URL.
	 */
	public boolean isSound(){
		return url.endsWith(".mp3");
	}
	
	public int getRecID(){
		return recID;
	}
	
	private void setRecID(int re){
		recID=re;
	}
		
	public AdObject(String dataUrl, byte[] dataBytes){
		url=dataUrl;
		data=dataBytes;
		recID=-1;
	}
	
	public static AdObject getFromRec(byte[] recData, int RecID){
		int termIndex = -1;
		// Only the first carriage return splits the record. With none, null is returned. For the
		// bytes "ab\rXYZ", the URL is "ab" and the data is the three bytes after it.
		for (int i=0; i<recData.length && termIndex == -1; i++){
			if (recData[i]==13)
				termIndex=i;
		}
		if (termIndex == -1) return null;
		AdObject Res = new AdObject();
		String urlString = new String (recData, 0, termIndex);
		byte[] dataBytes = new byte[recData.length - (termIndex + 1)];
		System.arraycopy(recData, termIndex + 
		1, dataBytes, 0, dataBytes.length);
		Res.setData(dataBytes);
		Res.setUrl(urlString);
		Res.setRecID(RecID);
		return Res;
	}
	
	public byte[] toByteArray(){
		// The URL and the data keep their own lengths, with no length prefix, so the URL must not
		// hold a carriage return.
		byte urlBytes[] = url.getBytes();
		byte recData[] = new byte[urlBytes.length + data.length + 1];
		System.arraycopy(urlBytes, 0, recData, 0, urlBytes.length);
		int offset = urlBytes.length;
		recData[offset++] = 0x0D;
		System.arraycopy(data, 0, recData, offset, data.length);
			return recData;
		}
	
}
