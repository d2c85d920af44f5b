/*
 * Keeps the station list in the "stations_db" record store, one record per station in the
 * newline-separated form written by Station.toString. loadStations rebuilds the static array,
 * seeding four default stations into an empty store, and keeps currentIndex on the station saved
 * in Settings. addStation and deleteStation open and close the store around each single change,
 * and deleting the current station triggers a reload that picks and saves a new one.
 */
package com.obvevia.player;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class handles persistence of the stations list
 * in the RMS store.
 * Multi threading is not handled.
 *
 */
public final class StationStore {
    private static String storeName = "stations_db";
    private static RecordStore store;
    private static Station[] stations;
    // pointer to the current station
    static int currentIndex = -1;


    public static void setCurrent(Station station, int index) {
        Settings.saveStation(station);
        currentIndex = index;
    }


    public static Station[] loadStations() throws RecordStoreException {

        int currentPos = 0;


        // The saved current station is read first and matched below by both name and url.
        Station current = Settings.loadStation();
        //open or create if not available
        store = RecordStore.openRecordStore(storeName, true);
        int recs = store.getNumRecords();

        // if there are no stations, create/populate some stations
        if (recs == 0) {
            // Each seed addStation raises currentIndex, so it is reset to -1 afterwards and the
            // scan below chooses the current station.
            addStation(new Station("Maple Radio\nmapleradio.example:8000\nPop,Talk\n24", -1));
            addStation(new Station("Texas Country\n203.0.113.10:11712\nCountry, Americana\n24", -1));
            addStation(new Station("The All Sports Network\n203.0.113.11:8000\nSport\n32", -1));
            addStation(new Station("ESPN WWNB\n203.0.113.12:8000\nNews\n32", -1));
            currentIndex = -1;
            // MicroEmulator closes a store at addStation's first close, however often it was opened
            store = RecordStore.openRecordStore(storeName, true);
        }

        int recs1 = store.getNumRecords();
        stations = new Station[recs1];
        RecordEnumeration re = store.enumerateRecords(null, null, false);
        int index = 0;
        int recordId = 0;
        while (re.hasNextElement()) {
            recordId = re.nextRecordId();
            // Each record is decoded into a string and parsed into name, url, genre and bitrate,
            // keeping its record id for later deletion.
            stations[index] = new Station(new String(store.getRecord(recordId)), recordId);
            if (current != null) {
                // Example: if the saved station matches the third record, currentPos and
                // currentIndex both become 2.
                if (stations[index].name.equals(current.name)) {
                    if (stations[index].url.equals(current.url)) {
                        currentPos = index;
                        currentIndex = index;
                    }
                }
            }
            index++;
        }
        re.destroy();
        store.closeRecordStore();
        // An empty store clears the saved station.
        if (stations.length < 1) {
            currentIndex = -1;
            Settings.saveStation(null);
        } else {
            // A currentIndex other than -1 is kept even if no record matched the saved station.
            if (currentIndex == -1) {
                // no current station: use the matching one, or the first one
                currentIndex = currentPos;
                Settings.saveStation(stations[currentPos]);
            }
        }


        return stations;

    }

    public static void deleteStation(Station station) throws RecordStoreException {
        store = RecordStore.openRecordStore(storeName, false);
        store.deleteRecord(station.recordId);
        store.closeRecordStore();
        // When the deleted station is the saved one, currentIndex is reset so loadStations picks
        // the first remaining station and saves it.
        if (station.name.equals(Settings.loadStation().name)) {
            if (station.url.equals(Settings.loadStation().url)) {
                currentIndex = -1;
                loadStations();


            }
        }

    }

    public static int addStation(Station s) throws RecordStoreException {
        byte[] stInfo = s.toString().getBytes();
        store = RecordStore.openRecordStore(storeName, true);
        // The new record id is written back into the station so deleteStation can remove it later.
        int id = store.addRecord(stInfo, 0, stInfo.length);
        store.closeRecordStore();
        s.recordId = id;
        currentIndex++;
        return id;
    }
}
