/*
 * Stores radio station entries in a MIDP record store, one record per station holding the bytes of
 * its toString text. getStationsList opens or creates the store, seeds default stations when it
 * has no records, then reads every record into a StationInfo tagged with its record ID. Update,
 * delete and add each open the existing store, act on one record by ID and close it again.
 */
package com.obvevia.player;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class StationsDB {
	/**
	 * Reassigned by every method; it holds an open store only during a single call.
	 */
	RecordStore rs;
	String storeName;
	StationInfo[] stations;

	public StationsDB() {
		storeName = "stations_db";
	}

	public StationsDB(String store_name) {
		storeName = store_name;
	}

	public StationInfo[] getStationsList() throws RecordStoreException {
		rs = RecordStore.openRecordStore(storeName, true);
		// if store is empty - create default items
		int recs = rs.getNumRecords();
		if (recs == 0)
		{
			fillDefault();
			// addStation reopened the store into rs and closed it: open it again for the reads below.
			rs = RecordStore.openRecordStore(storeName, true);
		}
		recs = rs.getNumRecords();
		stations = new StationInfo[recs];
		// The record count read just above sizes the array, and the enumeration fills it in its
		// own order.
		RecordEnumeration rEnum = rs.enumerateRecords(null, null, false);
		for (int i = 0; rEnum.hasNextElement();) {
			int recID = rEnum.nextRecordId();
			// Record bytes become text with the platform default charset, the same one getBytes
			// uses when writing.
			stations[i++] = new StationInfo(new String(rs.getRecord(recID)),
					recID);
		}
		rEnum.destroy();
		rs.closeRecordStore();
		return stations;
	}

	public void updateStation(StationInfo stationInfo)
			throws RecordStoreException {
		byte[] data = stationInfo.toString().getBytes();
		// Opening with false throws if the store does not exist yet, so the store must already
		// have been created, for example by getStationsList.
		rs = RecordStore.openRecordStore(storeName, false);
		try {
			rs.setRecord(stationInfo.getRecordID(), data, 0, data.length);
		} finally {
			rs.closeRecordStore();
		}
	}

	public void deleteStation(StationInfo stationInfo)
			throws RecordStoreException {
		rs = RecordStore.openRecordStore(storeName, false);
		rs.deleteRecord(stationInfo.getRecordID());
		rs.closeRecordStore();
	}

	public int addStation(StationInfo stationInfo) throws RecordStoreException {
		byte[] data = stationInfo.toString().getBytes();
		rs = RecordStore.openRecordStore(storeName, false);
		int id = rs.addRecord(data, 0, data.length);
		rs.closeRecordStore();
		// Writes the ID the store assigned back into the caller's object, so later update and
		// delete calls reach this record.
		stationInfo.setRecordID(id);
		return id;
	}

	void fillDefault() throws RecordStoreException {
		// Each entry is four newline-separated fields with -1 as its ID until addStation sets the
		// real one.
		addStation(new StationInfo("The Iron Bell\n203.0.113.10:10000\nAlternative\n24", -1));
		addStation(new StationInfo("Edge Radio\n203.0.113.11:8000\nClassic & Alternative Rock\n24", -1));
		addStation(new StationInfo("Radio Krishna - Hillsborough, North " +
				"Carolina USA - broadcasting transcendental sounds\n" +
				"203.0.113.12:8070\n" + "Spiritual, Alternative\n24", -1));
		addStation(new StationInfo("Megarock Radio - We are here to kick " +
				"ass and take names. Requests live via " +
				"website!\n203.0.113.13:6590\n" + "Rock, Metal, " +
				"Alternative\n32", -1));
		addStation(new StationInfo(
				"Virgin Radio Xtreme - New music\n" +
						"203.0.113.14:80/stream/vruk_vx_lo\n" +
						"Alternative Rock Pop College\n32", -1));
		addStation(new StationInfo(
				"Darik Radio, Sofia, BULGARIA - live broadcast from the U.S.A.\n" +
						"sc1.abacast.com:8090\n" + "live\n32", -1));
		addStation(new StationInfo(
				"Virgin Radio - The music we all love\n" +
						"vruk.sc.llnwd.net:12250\n" + "Adult Pop Rock\n32", -1));
	}

}
