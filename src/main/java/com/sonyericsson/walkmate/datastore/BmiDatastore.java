package com.sonyericsson.walkmate.datastore;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Its fetching and Storing the data into Datastore
 */
public class BmiDatastore {

	private static final String RECORDSTORE_INFO = "BMIINFO";

	private static final String RECORDSTORE_POPUP = "POPUP";	
	
	private static final String RECORDDBCOMPLETE = "DBCOMPLETE";
	
	private byte[] data = null;

	private int size = 0;

	private boolean dbUpdate = false;


	/**
	 * Adding the Information into Recordstore.
	 * 
	 * @param infoToStore
	 *            (info to store)
	 * @param recordid
	 *            (edit recordid by user or newly added)
	 * @param recordstoreInfo
	 *            (name of recordstore)
	 * 
	 * @throws RecordStoreException
	 */
	public void setInfo(String infoToStore, int recordid, String recordstoreInfo) throws RecordStoreException {
		RecordStore datastore = null;

		// Compared by identity: a literal with the same text is interned and matches, while a
		// built string matches no branch and nothing is written.
		if (recordstoreInfo == RECORDSTORE_INFO) {
			datastore = RecordStore.openRecordStore(RECORDSTORE_INFO, true);
			data = infoToStore.getBytes();
			// Stays as last set by setDBUpdate; recordid must then name an existing record.
			try {
				if (dbUpdate) {
					datastore.setRecord(recordid, data, 0, data.length);
				} else {
					datastore.addRecord(data, 0, data.length);
				}
			} finally {
				datastore.closeRecordStore();
			}
		} else if (recordstoreInfo == RECORDSTORE_POPUP) {
			datastore = RecordStore.openRecordStore(RECORDSTORE_POPUP, true);
			// infoToStore is ignored; every call adds one more "OK" record.
			try {
				String info = "OK";
				data = info.getBytes();
				datastore.addRecord(data, 0, data.length);
			} catch (RecordStoreException rse) {
				System.out.println("Could not open DataStore: " + rse.getMessage());
				throw rse;
			} finally {
				datastore.closeRecordStore();
			}
		} else if(recordstoreInfo == RECORDDBCOMPLETE){
			datastore = RecordStore.openRecordStore(RECORDDBCOMPLETE, true);
			data = infoToStore.getBytes();
			// Keeps a single record; RMS numbers the first record 1. The count is read from the
			// store already open, since getSize closes the store it opens.
			try {
				if (datastore.getNumRecords() == 0) {
					datastore.addRecord(data, 0, data.length);
				} else {
					datastore.setRecord(1, data, 0, data.length);
				}
			} finally {
				datastore.closeRecordStore();
			}
		}
	}

	/**
	 * Getting the Information from Recordstore.
	 * 
	 * @param recordid
	 *            (edit recordid by user or newly added)
	 * @param recordstoreInfo
	 *            (name of recordstore)
	 * @return (retrieving the Entries from Recordstore).
	 * @throws RecordStoreException.
	 */

	public String getInfo(int recordid, String recordstoreInfo) throws RecordStoreException {
		RecordStore datastore = RecordStore.openRecordStore(recordstoreInfo, true);
		size = datastore.getNumRecords();
		String info = "";
		// An empty store yields "".
		if (size != 0) {
			data = datastore.getRecord(recordid);
			int infolen = datastore.getRecord(recordid, data, 0);
			if (infolen != 0){
				info = new String(data, 0, infolen);
			}
		}
		datastore.closeRecordStore();
		return info;

	}

	/**
	 * Getting the size of Recordstore.
	 * 
	 * @param recordstoreInfo
	 *            (name of recordstore)
	 * @return (size of recordstore).
	 */
	public int getSize(String recordstoreInfo) {
		RecordStore datastore;
		try {
			datastore = RecordStore.openRecordStore(recordstoreInfo, true);
			size = datastore.getNumRecords();
			datastore.closeRecordStore();
		} catch (RecordStoreException rse) {
			System.out.println("Could not get size from datastore: " + rse.getMessage());
		}
		// On failure, the size from the previous call is returned.
		return size;
	}

	/**
	 * Sets whether setInfo updates an existing record instead of adding a new one.
	 * 
	 * @param status
	 *            (DBUpdate status)
	 */
	public void setDBUpdate(boolean status) {
		dbUpdate = status;
	}	
	
}
