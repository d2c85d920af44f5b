/*
 * Holds the player's settings in static fields and persists each one to the record store
 * "RADIO_RDS_STORE" as a single text record made of a two-character prefix plus its value, such as
 * "B:65536" for a buffer size of 65536. Each setter goes through writeRecord, which updates the
 * existing record with that prefix or adds one. Some setters pass storage errors on to the caller
 * and others swallow them. loadStation only reads the lastStation field.
 */
package com.obvevia.player;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class Settings {
    
    static boolean singlePlayer;
    static long readTimeout;
    static long chunkDelay;
    static byte updateFlag;
    static byte muteFlag;
    static byte shuffleFlag;
    static byte dirtyFlag;
    static String lastStation;
    static int bufferSize;
    static int cacheSize;
    static int fillInSize;
    static int visible;
    static String query;
    
    /////////////////////////////////////////////////////////////////////

    private static void writeRecord(String prefix, String value) throws Exception 
    {
        // Opens the store, creating it if it does not exist, and scans every record, decoding each
        // as UTF-8; the first one whose text starts with prefix is overwritten, and if none does a
        // new record is added. The finally block releases the enumeration and the store even when
        // a read or write throws, and the exception still reaches the caller.
        RecordStore recordStore = null;
        RecordEnumeration recordEnumeration = null;
            
        try
        {
            boolean found = false;
            
            recordStore = RecordStore.openRecordStore(
                    "RADIO_RDS_STORE", true);
                    
            // A null filter and comparator with keepUpdated false enumerate all records with no
            // set order, so if several records share a prefix, which one is updated depends on
            // that order.
            recordEnumeration = recordStore.enumerateRecords(null, null, false);
            
            for(;recordEnumeration.hasNextElement(); ) 
            {
                int id = recordEnumeration.nextRecordId();
                
                byte data[] = recordStore.getRecord(id);
                String buf  = new String(data, "UTF-8");
                
                if (buf.startsWith(prefix)) 
                {
                    data = ((prefix + value)).getBytes();
                    
                    recordStore.setRecord(id, data, 0, data.length);

                    found = true;
                    
                    // only the first record with this prefix is updated
                    break;
                }
            }
            
            if (!found) 
            {
                byte data[] = ((prefix + value)).getBytes();
                
                recordStore.addRecord(data, 0, data.length);
            }
            
        } finally {
            
            if (recordEnumeration != null) 
            {
                recordEnumeration.destroy();
            }
            
            if (recordStore != null) 
            {
                recordStore.closeRecordStore();
            }
        }
    }

    /////////////////////////////////////////////////////////////////////

    static void setBufferSize(int bufferSize) throws Exception 
    {
        // The field is set before writing, so it keeps the new value even if persisting throws;
        // setFillInSize follows the same order.
        Settings.bufferSize = bufferSize;
        
        writeRecord("B:", String.valueOf(bufferSize));
    }
    
    static void setCacheSize(int cacheSize) {
        
        Settings.cacheSize = 1024;
        try {
            
            writeRecord("C:", String.valueOf(Settings.cacheSize));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void setFillInSize(int fillInSize) throws Exception 
    {
        Settings.fillInSize = fillInSize;
        
        writeRecord("P:", String.valueOf(Settings.fillInSize));
    }
    
    /////////////////////////////////////////////////////////////////////
    
    static void setChunkDelay(long chunkDelay) {
        
        Settings.chunkDelay = chunkDelay;
        
        try {
            
            writeRecord("T:", String.valueOf(Settings.chunkDelay));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void setReadTimeout(long readTimeout) {
        
        Settings.readTimeout = readTimeout;
        
        try {
            
            writeRecord("R:", String.valueOf(Settings.readTimeout));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void clearDirtyFlag(byte flag) {
        
        // Resets the flag to 0 and persists "D:0"; clearUpdateFlag, clearMuteFlag and
        // clearShuffleFlag below do the same under U:, M: and S:.
        Settings.dirtyFlag = 0;
        
        try {
            
            writeRecord("D:", String.valueOf(Settings.dirtyFlag));
            
        } catch (Exception err) {}
    }
    
    /////////////////////////////////////////////////////////////////////
    
    static void clearUpdateFlag(byte flag) {
        
        Settings.updateFlag = 0;
        
        try {
            
            writeRecord("U:", String.valueOf(Settings.updateFlag));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void clearMuteFlag(byte flag) {
        
        Settings.muteFlag = 0;
        
        try {
            
            writeRecord("M:", String.valueOf(Settings.muteFlag));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void clearShuffleFlag(byte shuffle) 
    {
        Settings.shuffleFlag = 0;
        
        try {
            
            writeRecord("S:", String.valueOf(Settings.shuffleFlag));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void setLabel(String label) {
        
        try {
            
            // The label, like the key in setKey, is only persisted; neither has a field in this
            // class.
            writeRecord("L:", label);
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void markVisible(int visible) 
    {
        Settings.visible = 1;
        
        try {
            
            writeRecord("V:", String.valueOf(Settings.visible));
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void setQuery(String query) 
    {
        try {
            
            // Writing comes first, so the query field changes only when the record was stored; on
            // failure the old value stays and the error is dropped.
            writeRecord("Q:", query);
            
            Settings.query = query;
            
        } catch (Exception err) {}
    }

    /////////////////////////////////////////////////////////////////////
    
    static void saveStation(Station station) 
    {
        try {
            
            String obj = "";
            
            // A null station is stored as the bare prefix "A:" with an empty value, which
            // loadStation treats as no station.
            if (station != null) {
                
                obj = station.toString();
            }
            
            writeRecord("A:", obj);
            
            lastStation = obj;
            
        } catch (Exception err) {}
    }
    
    static Station loadStation() 
    {
        try 
        {
            // A value shorter than three characters, including the empty one saved for a null
            // station, means no saved station; a Station constructor that throws also gives null
            // through the catch.
            if (lastStation == null || lastStation.length() < 3) 
            {
                return null;
            }
            
            return new Station(lastStation, -1);
            
        } catch (Exception err) {
            
            return null;
        }
    }

    /////////////////////////////////////////////////////////////////////
    
    static void setSinglePlayer(boolean singlePlayer) throws Exception 
    {
        // Stored as "W:y" or "W:n"; the field changes only after the write succeeds, otherwise the
        // exception propagates and the old value stays.
        if (singlePlayer) 
        {
            writeRecord("W:", "y");
            
        } else {
            
            writeRecord("W:", "n");
        }
        
        Settings.singlePlayer = singlePlayer;
    }
    
    static void setUseSocket(boolean useSocket) throws Exception 
    {
        if (useSocket) 
        {
            writeRecord("Z:", "y");
            
        } else {
            
            writeRecord("Z:", "n");
        }
        
        // The choice goes straight into ObveViaService.useSocket, and only after "Z:y" or "Z:n"
        // has been stored.
        ObveViaService.useSocket = useSocket;
    }
    
    static void setKey(String key) 
    {
        try {
            
            writeRecord("K:", key);
            
        } catch (Exception err) {}
    }
}
