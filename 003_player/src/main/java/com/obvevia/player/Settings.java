/*
 * open() must run before the getters: it calls createDefRecs, then decodes every record and
 * assigns the field whose two-character tag begins it. Each setter first sets its field, then
 * rewrites or adds its record through setValue, which opens and closes the store on every call.
 * Setters swallow store errors, so a field can change while its record does not. The run flag and
 * the connection-flag helpers touch fields only and write nothing themselves.
 */
package com.obvevia.player;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * in this class the settings from RMS are retrived and casted to local values
 * also the properties are stored in array byte[] as "tag:value"
 * if the store does not hold exactly the expected number of records,
 * it is cleared and refilled with def values
 */
public class Settings {

    public Settings() {
    }
    /**
     * Each tag is one letter and a colon. Records are matched by prefix and open() strips exactly
     * two characters, so tags must stay two characters long and distinct.
     */
    static final String ChunckTag = "C:";
    static final String BufferTag = "B:";
    static final String TimeOutTag1 = "T:";
    static final String DebugTag = "D:";
    static final String PlayChunckTag = "P:";
    static final String ConnFlagsTag = "S:";
    static final String TimeOutTag2 = "R:";
    static final String StreamTypeTag = "M:";
    static final String BufferTypeTag = "U:";
    static final String LanguageTag = "L:";
    static final String UserCodeTag = "I:";
    static final String RegDTSTag = "G:";
    static final String RunsCountTag = "N:";
    static final String LastStationTag = "A:";
    
    
    static final String storeName="RADIO_RDS_STORE";
    
    /**
     * Bit masks within ConnFlags: KEEP_SOCK 1, KEEP_IN 2, KEEP_OUT 2<<1 = 4, FLUSH_OUT 2<<2 = 8,
     * CLOSE_OUT 2<<3 = 16.
     */
    public static final byte KEEP_SOCK = 1;
    public static final byte KEEP_IN = 2;
    public static final byte KEEP_OUT = KEEP_IN<<1;
    public static final byte FLUSH_OUT = KEEP_IN<<2;
    public static final byte CLOSE_OUT = KEEP_IN<<3;
    
    public static final byte BASIC_BUFFER = 0;
    public static final byte DOUBLE_BUFFER = 1;
    
    /**
     * Kept in memory only; no record is written for it.
     */
    boolean bRun;
    byte BufferType;
    byte StreamType;
    byte ConnFlags;
    byte DebugLevel;
    int ReadChunck; //how many bytes to read at once
    int PlayChunck; //how many bytes are minimum to start the player
    int BufferSize; //the max. buffer size
    long Timeout1;
    long Timeout2;
    String Language;
    String UserCodeID;
    String RegDTS;
    int RunsCount;
    String LastStation;
    
    
    /**
     * Fourteen settings are written, so exactly 14 records means they are already in place; any other
     * count wipes the store and writes defaults.
     */
    void createDefRecs() throws RecordStoreException{
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        int recs = rs.getNumRecords();
        if (recs == 14 ) {
            rs.closeRecordStore();
            return;
        }
        // Deletes every record, then closes the store before the setters run, since each setter
        // opens the store itself. With the store now empty, each setValue adds a fresh record.
        RecordEnumeration rEnum = rs.enumerateRecords(null,null,false);
        while (rEnum.hasNextElement()){
            int curID = rEnum.nextRecordId();
            rs.deleteRecord(curID);
        }
        rEnum.destroy(); rs.closeRecordStore();
        
        // These three sizes must fit together. RBBuffer blocks any write that would pass
        // BufferSize, and it blocks getData until PlayChunck bytes are there, so PlayChunck must
        // be reachable below BufferSize. Here eight full 1024-byte reads make 8192 bytes, above
        // 8000 and below 10000.
        setBufferSize(10000);   //buffer size in memory
        setReadChunck(1024);    //how many to read at once - must be less than BufferSize
        setPlayChunck(8000);    //how many to collect before output goes to player
        setDebugLevel((byte)1);
        setTimeout1(1000);
        setTimeout2(1000);
        setBufferType(BASIC_BUFFER);
        setStreamType((byte)0);
        setConnFlags((byte)0);
        setLanguage(null);
        setUserCodeID("");
        setRegDTS("-1");
        setRunsCount(1);        //1 starts the trial countdown, 0 is a registered install
        setLastStation(null);
    }
    /**
     * Records with no known tag are skipped, and when two records share a tag the one enumerated
     * later wins. A malformed number throws NumberFormatException out of open.
     */
    public void open() throws Exception{
        createDefRecs();
        RecordStore rs = RecordStore.openRecordStore(storeName, true);
        RecordEnumeration rEnum = rs.enumerateRecords(null,null,false);
        while (rEnum.hasNextElement()){
            byte[] tmpData = rEnum.nextRecord();
            String tmp = new String(tmpData,"UTF-8");
            if (tmp.startsWith(BufferTag)){
                // substring(2) drops the tag, so "B:10000" gives 10000.
                BufferSize = Integer.parseInt(tmp.substring(2));
            }else if (tmp.startsWith(ChunckTag)){
                ReadChunck = Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(PlayChunckTag)){
                PlayChunck = Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(TimeOutTag1)){
                Timeout1 = Long.parseLong(tmp.substring(2));
            } else if (tmp.startsWith(DebugTag)){
                // The cast keeps the low eight bits, so a stored 300 becomes 44.
                DebugLevel = (byte)Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(TimeOutTag2)){
                Timeout2 = Long.parseLong(tmp.substring(2));
            } else if (tmp.startsWith(ConnFlagsTag)){
                ConnFlags = (byte)Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(BufferTypeTag)){
                BufferType = (byte)Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(StreamTypeTag)){
                StreamType = (byte)Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(LanguageTag)){
                Language = tmp.substring(2);
            } else if (tmp.startsWith(UserCodeTag)){
                UserCodeID = tmp.substring(2);
            } else if (tmp.startsWith(RegDTSTag)){
                RegDTS = tmp.substring(2);
            } else if (tmp.startsWith(RunsCountTag)){
                RunsCount = Integer.parseInt(tmp.substring(2));
            } else if (tmp.startsWith(LastStationTag)){
                LastStation = tmp.substring(2);
            }
            
            
        }
        rEnum.destroy();
        rs.closeRecordStore();
    }
    /**
     * Overwrites the first record whose text starts with tag, or adds one if none does. The store
     * is closed in every case, and errors propagate to the caller.
     */
    void setValue(String tag, String value) throws Exception{
        
        boolean found = false;
        RecordEnumeration re = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            re = rs.enumerateRecords(null,null,false);
            while (re.hasNextElement()){
                int recID = re.nextRecordId();
                byte[] data = rs.getRecord(recID);
                String tmp = new String(data,"UTF-8");
                if (tmp.startsWith(tag)){
                    //update the existing item
                    data = (tag + value).getBytes();
                    rs.setRecord(recID,data,0,data.length);
                    found = true;
                    break;
                }
            }
            if (!found){
                //need to create item
                byte[] data = (tag + value).getBytes();
                rs.addRecord(data,0,data.length);
            }
        } finally{
            if (re!=null)re.destroy();
            if (rs!=null)rs.closeRecordStore();
        }
        
    }
    /**
     * The getters return fields as last loaded by open or set by a setter; none of them reads the
     * store.
     */
    int getBufferSize(){
        return BufferSize;
    }
    int getReadChunck(){
        return ReadChunck;
    }
    int getPlayChunck(){
        return PlayChunck;
    }
    
    long getTimeout1(){
        return Timeout1;
    }
    long getTimeout2(){
        return Timeout2;
    }
    /**
     * Like every setter here, this sets the field before writing, so a failed store write leaves
     * the new value in memory only.
     */
    void setBufferSize(int val){
        BufferSize = val;
        try {
            String v = String.valueOf(BufferSize);
            setValue(BufferTag, v);
        } catch (Exception ex) {
        }
        
    }
    void setReadChunck(int val){
        ReadChunck=val;
        try {
            String v = String.valueOf(ReadChunck);
            setValue(ChunckTag, v);
        } catch (Exception ex) {
        }
    }
    void setPlayChunck(int val){
        PlayChunck=val;
        try {
            String v = String.valueOf(PlayChunck);
            setValue(PlayChunckTag, v);
        } catch (Exception ex) {
        }
    }
    void setTimeout1(long val){
        Timeout1=val;
        try {
            String v = String.valueOf(Timeout1);
            setValue(TimeOutTag1, v);
        } catch (Exception ex) {
        }
    }
    void setTimeout2(long val){
        Timeout2=val;
        try {
            String v = String.valueOf(Timeout2);
            setValue(TimeOutTag2, v);
        } catch (Exception ex) {
        }
    }
    
    byte getDebugLevel(){
        return DebugLevel;
    }
    void setDebugLevel(byte val){
        DebugLevel=val;
        try {
            String v = String.valueOf(DebugLevel);
            setValue(DebugTag, v);
        } catch (Exception ex) {
        }
    }
    byte getBufferType(){
        return BufferType;
    }
    void setBufferType(byte val){
        BufferType=val;
        try {
            String v = String.valueOf(BufferType);
            setValue(BufferTypeTag, v);
        } catch (Exception ex) {
        }
    }
    
    byte getStreamType(){
        return StreamType;
    }
    void setStreamType(byte val){
        StreamType=val;
        try {
            String v = String.valueOf(StreamType);
            setValue(StreamTypeTag, v);
        } catch (Exception ex) {
        }
    }
    byte getConnFlags(){
        return ConnFlags;
    }
    void setConnFlags(byte val){
        ConnFlags=val;
        try {
            String v = String.valueOf(ConnFlags);
            setValue(ConnFlagsTag, v);
        } catch (Exception ex) {
        }
    }
    
    
    
    
    String getLanguage(){
        // setLanguage stores null as "" and this maps "" back to null, so a missing language comes
        // back as null. Language must first have been set by open or setLanguage.
        return Language.length()==0 ? null : Language;
    }
    void setLanguage(String val){
        Language = val==null ? "" : val;
        try {
            setValue(LanguageTag, Language);
        } catch (Exception ex) {
        }
    }
    String getUserCodeID(){
        return UserCodeID;
    }
    void setUserCodeID(String val){
        UserCodeID=val;
        try {
            setValue(UserCodeTag, UserCodeID);
        } catch (Exception ex) {
        }
    }
    String getRegDTS(){
        return RegDTS;
    }
    void setRegDTS(String val){
        RegDTS=val;
        try {
            setValue(RegDTSTag, RegDTS);
        } catch (Exception ex) {
        }
    }
    int getRunCouns(){
        return RunsCount;
    }
    void setRunsCount(int val){
        RunsCount=val;
        try {
            String v = String.valueOf(RunsCount);
            setValue(RunsCountTag, v);
        } catch (Exception ex) {
        }
    }
    /**
     * The last station is kept as its record text; an empty value means none.
     */
    StationInfo getLastStation(){
        // Rebuilds the station from the four lines written by StationInfo.toString, with -1 as its
        // record ID.
        return LastStation.length()==0 ? null : new StationInfo(LastStation, -1);
    }
    void setLastStation(StationInfo val){
        // Stores the station's toString text, which puts name, URL, genre and bitrate on separate
        // lines; null becomes "".
        LastStation = val==null ? "" : val.toString();
        try {
            setValue(LastStationTag, LastStation);
        } catch (Exception ex) {
        }
    }
    
    public boolean isRunning() {
        return bRun;
    }   
    void stop(){bRun=false;}
    void start(){bRun=true;}
    
    boolean KeepSock(){
        // True only when bit 1 is set: ConnFlags 5 has it, 4 does not.
        return (ConnFlags&KEEP_SOCK)==KEEP_SOCK;
    }
    void setKeepSock(boolean yes){
        if (yes) ConnFlags |= KEEP_SOCK;
        else ConnFlags = (byte)((ConnFlags|KEEP_SOCK)&~KEEP_SOCK);
    }
    /**
     * Tests bit 8; KeepOut, CloseOut and KeepIn below work the same way with 4, 16 and 2.
     */
    boolean FlushOut(){
        return (ConnFlags&FLUSH_OUT)==FLUSH_OUT;
    }
    boolean CloseOut(){
        return (ConnFlags&CLOSE_OUT)==CLOSE_OUT;
    }
    boolean KeepOut(){
        return (ConnFlags&KEEP_OUT)==KEEP_OUT;
    }  
    boolean KeepIn(){
        return (ConnFlags&KEEP_IN)==KEEP_IN;
    }

}
