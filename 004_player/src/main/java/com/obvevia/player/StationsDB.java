package com.obvevia.player;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * title: manages the record store which contains the stations info
 */
public class StationsDB
{
	
	String			storeName;
	RecordStore		rs;
	StationInfo[]	stations;
	
	public StationsDB()
	{
		storeName = "stations_db";
	}
	
	public StationsDB(String store_name)
	{
		this.storeName = store_name;
	}
	
	/**
	 * reeturns array of StationInfo objects
	 */
	public StationInfo[] getStationsList()  throws RecordStoreException
	{
		// Opens the store on every call, creating it if absent, and closes it before returning, so
		// no open handle is kept between calls.
		rs = RecordStore.openRecordStore(storeName, true); // create if not exists. fill with default
		int	recs = rs.getNumRecords();
		
		// An empty store, new or emptied, is filled with the built-in station list before it is
		// read.
		if(recs==0)
		{
			fillDefault();
			// addStation reopened the store into rs and closed it: open it again for the reads below.
			rs = RecordStore.openRecordStore(storeName, true);
		}
		// The count is read again because fillDefault added records.
		recs = rs.getNumRecords();
		
		stations = new StationInfo[recs];
		
		// The enumeration order is left to the implementation, so the array order is not
		// guaranteed to match insertion order.
		RecordEnumeration	rEnum = rs.enumerateRecords(null, null, false);
		
		int	i = 0;
		while(rEnum.hasNextElement())
		{
			int	recID = rEnum.nextRecordId();
			stations[i++] = new StationInfo(new String(rs.getRecord(recID)), recID);
		}
		
		rEnum.destroy();
		
		rs.closeRecordStore();
		return stations;
	}
	
	/**
	 * updates station info to the record store
	 */
	public void updateStation(StationInfo station) throws RecordStoreException
	{
		byte[] rec = station.toString().getBytes();
		
		// Opens without creating, so this fails if getStationsList has never created the store.
		rs = RecordStore.openRecordStore(storeName, false);
		rs.setRecord(station.getRecordID(), rec, 0, rec.length);
		rs.closeRecordStore();
	}
	
	/**
	 * deletes a station from the db by its record id
	 */
	public void deleteStation(StationInfo station) throws RecordStoreException
	{
		rs = RecordStore.openRecordStore(storeName, false);
		rs.deleteRecord(station.getRecordID());
		rs.closeRecordStore();
	}
	
	/**
	 * adds a station to the db
	 * 
	 * @return the station record id
	 */
	public int addStation(StationInfo station) throws RecordStoreException
	{
		byte[] rec = station.toString().getBytes();
		
		rs = RecordStore.openRecordStore(storeName, false);
		int id = rs.addRecord(rec, 0, rec.length);
		rs.closeRecordStore();
		// The record id is written back into the StationInfo so later updates and deletes target
		// that record.
		station.setRecordID(id);
		return id;
	}
	
	/**
	 * Each default station is passed id -1, which addStation replaces with the real record id.
	 */
	void fillDefault() throws RecordStoreException
	{
		addStation(new StationInfo(
			"KQED Public Radio\n" + 
			"205.234.249.144:8000\n" +
			"KQED Public Radio\n" +
			"24",
			-1));
		
		addStation(new StationInfo(
			"Jamaica radio\n" + 
			"216.246.4.114:8020\n" +
			"Power 106 FM Jamaica\n" +
			"24",
			-1));
		
		addStation(new StationInfo(
			"Country Music USA\n" +
			"chicago7.thepuremix.com:8048\n" +
			"Country, Americana\n" +
			"24",
			-1));
		
		addStation(new StationInfo(
			"Darik Radio, Sofia, BULGARIA - live broadcast from the U.S.A.\n" +
			"sc1.abacast.com:8090\n" +
			"live\n" +
			"32",
			-1));
		
		addStation(new StationInfo(
			"he EDGE ROCKS!! - 100% ROCK \n" +
			"67.43.161.248:6005\n" +
			"  \n" +
			"32",
			-1));
		
		addStation(new StationInfo(
			"Radio Pirata [www.radiopirata.com Cancun, Mexico]\n" +
			"38.96.148.19:8771\n" +
			"Latino Mexico\n" +
			"24",
			-1));
		
		addStation(new StationInfo(
			"Bollywood.mu =-Old is Gold-= Hindi oldies 50s 60s 70s 80s Melodies\n" +
			"streamlive.bollywood.mu:9200\n" +
			"Hindi Bollywood Desi old\n" +
			"24",
			-1));

		addStation(new StationInfo(
			"S K Y . F M - Absolutely Smooth Jazz\n" +
			"212.23.5.99:8004\n" +
			"world's smoothest jazz 24 hours a day\n" +
			"24",
			-1));
	}

}
