/*
 * Keeps one news text as a single record in a record store and downloads the current text over
 * HTTP. getLastSaved and setLastSaved each open the store into the shared rs field and close it
 * before they return. Text is encoded and decoded with the platform default charset on both sides.
 */
package com.obvevia.player;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ObveViaNews {
    String storeName = "RB_NEWS_STORE";
    public ObveViaNews() {
        
    }
    /**
     * Set on each store call and closed before that call returns, so it holds no open store
     * between calls.
     */
    RecordStore rs;
    /**
     * Returns "" when the store is empty.
     */
    public String getLastSaved() throws RecordStoreException{
        String res = "";
        rs = RecordStore.openRecordStore(storeName, true);
        int recs = rs.getNumRecords();
        if (recs == 0) {
            rs.closeRecordStore();
            return res;
        }
        
        
        // With no comparator the order is undefined, but setLastSaved writes only one record, so
        // the first one is the saved text.
        RecordEnumeration rEnum = rs.enumerateRecords(null,null,false);
        if (rEnum.hasNextElement()){
            int recID = rEnum.nextRecordId();
            byte[] recData = rs.getRecord(recID);
            // A record stored with no bytes may come back as null, which leaves the result "".
            if (recData!=null) res = new String(recData);
        }
        rEnum.destroy();
        rs.closeRecordStore();
        return res;
    }
    public void setLastSaved(String newsTxt) throws RecordStoreException{
        byte[] RecData = newsTxt.getBytes();
        rs = RecordStore.openRecordStore(storeName, true);
        int recs = rs.getNumRecords();
        // The first save adds the record, and later saves overwrite the first enumerated record,
        // so the store holds one record.
        if (recs==0) rs.addRecord(RecData,0,RecData.length);
        else {
            RecordEnumeration rEnum = rs.enumerateRecords(null,null,false);
            if (rEnum.hasNextElement()){
                int recID = rEnum.nextRecordId();
                rs.setRecord(recID,RecData,0,RecData.length);   
            }
            rEnum.destroy();
        }
        rs.closeRecordStore();
    }
    /**
     * Reads the whole response into memory, then closes the stream and connection. Bytes are
     * decoded with the platform default encoding.
     */
    public String getlastOnServer() throws IOException{
        byte[] DataChunck = new byte[1024];
        int Len;
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        HttpConnection httpConn = (HttpConnection)
            Connector.open("http://news-host.example/d/news.html");
        InputStream inStream = null;
        try {
            inStream = httpConn.openInputStream();
            // Copies up to 1024 bytes per read until end of stream.
            while ((Len=inStream.read(DataChunck)) != -1)
                bOut.write(DataChunck,0,Len);
        } finally {
            if (inStream != null) inStream.close();
            httpConn.close();
        }
        return new String(bOut.toByteArray());
    }

}
