/*
 * Reads the ad settings from the "RB_AD_STORE" record store: loadAds opens or creates the store,
 * copies its first two records into the static StationConfig.stationName and buttonTitle fields
 * and closes it, and isAdAvailable runs that load before asking StationConfig.isConfigured.
 */
package com.obvevia.player;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class AdStore {
    private static String storeName = "RB_AD_STORE";
    private static RecordStore store;


    public static boolean isAdAvailable() {
        loadAds();
        if (StationConfig.isConfigured()) {

            return true;
        } else {
            return false;
        }
    }


    public static StationConfig loadAds() {

        StationConfig ad = new StationConfig();
        try {
            //open or create if not available
            store = RecordStore.openRecordStore(storeName, true);
            // Records are taken in enumeration order; with fewer than two records nextRecordId
            // throws, and the catch below leaves the remaining fields as they were.
            RecordEnumeration re = store.enumerateRecords(null, null, false);
            int recordId = re.nextRecordId();
            StationConfig.stationName = new String(store.getRecord(recordId));
            recordId = re.nextRecordId();
            StationConfig.buttonTitle = new String(store.getRecord(recordId));

            store.closeRecordStore();

            return ad;
        } catch (Exception ex) {
            // ad records could not be read
            try {
                store.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
        return ad;
    }
}
