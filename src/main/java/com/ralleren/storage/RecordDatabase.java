/*
 * Wraps one MIDP record store, named by storeName, that holds serialized Persistable records; a
 * subclass supplies newRecord, the empty object each record is read into. The store and a single
 * cached RecordEnumeration are opened lazily: openStore opens or creates the store, getEnumeration
 * builds an enumeration ordered by comparator, and nextRecord walks it. saveRecord serializes
 * through writeTo and adds or overwrites by id, while loadRecord and nextRecord rebuild objects
 * through deserialize and readFrom. closeStore drops both the store and the enumeration, so the
 * next use reopens them.
 */
package com.ralleren.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class RecordDatabase {
    protected static RecordDatabase instance;

    private final static boolean DEBUG = false;

    public String storeName;

    public static final int NO_ID = -666;

    protected int emptyId = NO_ID;

    protected RecordStore store = null;

    protected RecordEnumeration enumeration = null;

    protected RecordComparator comparator = null;

    /**
     * Returns true at once when a store is already held. Otherwise it searches the device's store
     * names for storeName without opening anything, and a null list, meaning there are no stores,
     * gives false.
     */
    public boolean storeExists() {
        boolean found = false;

        if (store == null) {
            String[] stores = RecordStore.listRecordStores();

            if (stores != null) {
                for (int i = 0; i < stores.length; i++) {
                    if (stores[i].equals(storeName)) {
                        return true;
                    }
                }
            }
        } else {
            found = true;
        }
        return found;
    }

    /**
     * Counts through the cached enumeration, which covers every record because its filter is null;
     * if no enumeration can be had, the error is only logged and 0 is returned.
     */
    public int getRecordCount() {
        int c = 0;
        if (storeExists()) {
            try {
                // Trigger enumeration to be created...
                getEnumeration();
                c = enumeration.numRecords();
            } catch (StorageException e) {
                System.err.println("getDbEnumeration threw: " + e);
            }
        }
        return c;
    }

    /**
     * Reuses the cached enumeration. Only when none exists and the store opens is a new one made,
     * with no filter, the current comparator and keepUpdated true, so later adds and deletes
     * appear in it. comparator is read only at that moment. Any failure leaves it null and ends in
     * CODE_RECORD_ERROR.
     */
    protected RecordEnumeration getEnumeration() throws StorageException {
        if ((enumeration == null) && (openStore())) {
            try {
                enumeration = store.enumerateRecords(
                        null, comparator, true);
            } catch (RecordStoreNotOpenException e) {
                System.err.println("Tried to enumerate closed recStore: " + e);
            } catch (Throwable t) {
                System.err.println("Enumerating db failed: " + t);
            }
        }

        if (enumeration == null) {
            throw new StorageException(StorageException.CODE_RECORD_ERROR,
                    "Could not get DB enumeration.");
        }
        return enumeration;
    }

    /**
     * Rebuilds the index and moves back to the first record, so nextRecord starts a new walk.
     */
    public void resetEnumeration() throws StorageException {
        if (enumeration == null) {
            enumeration = getEnumeration();
        } else {
            enumeration.rebuild();
            enumeration.reset();
        }
    }

    /**
     * Returns the next record in comparator order, or null when the walk is past the last record
     * or a read fails; a loop over nextRecord therefore ends at null rather than at an exception.
     */
    public Persistable nextRecord() throws StorageException {
        Persistable rec = null;

        if (enumeration == null) {
            getEnumeration();
        }
        if ((enumeration != null) && (enumeration.hasNextElement())) {
            try {
                byte[] data = enumeration.nextRecord();
                if (data != null) {
                    rec = deserialize(data);
                }
            } catch (InvalidRecordIDException badRecIdEx) {
                System.err.println("Unable to get next record in db: " + badRecIdEx);
            } catch (RecordStoreException storeEx) {
                System.err.println("Unable to get next record in db: " + storeEx);
            }
        }
        return rec;
    }

    /**
     * Every failure, including an unknown id or a store that will not open, is logged and rethrown
     * as CODE_STORE_ERROR.
     */
    public void deleteRecord(int recordId) throws StorageException {
        try {
            openStore();
            store.deleteRecord(recordId);
        } catch (Throwable t) {
            System.err.println("removeEntryByID failed: ");
            t.printStackTrace();
            throw new StorageException(StorageException.CODE_STORE_ERROR,
                    "Could not delete record: " + recordId);
        }
    }

    /**
     * Every failure is logged and turned into CODE_RECORD_ERROR, so a call that returns never
     * returns null.
     */
    public Persistable loadRecord(int id) throws StorageException {
        Persistable rec = null;
        try {
            openStore();
            byte[] data = store.getRecord(id);
            if (data != null) {
                rec = deserialize(data);
            }
        } catch (Throwable t) {
            System.err.println("Loading record " + id + " failed with ex: " + t);
        }
        if (rec == null) {
            throw new StorageException(StorageException.CODE_RECORD_ERROR,
                    "Could not load db record.");
        }
        return rec;
    }

    protected RecordDatabase() {
        store = null;
        comparator = null;
        enumeration = null;
    }

    /**
     * Opens storeName and creates it if absent. A store that is already open is reused, and a
     * failure leaves store null, so the result is false.
     */
    protected boolean openStore() {
        if (store == null) {
            try {
                store = RecordStore.openRecordStore(storeName, true);
            } catch (RecordStoreException storeEx) {
                System.err.println("openDB storeEx: " + storeEx);
            }
        }
        return (store != null);
    }

    protected void closeStore() {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreNotOpenException notOpenEx) {
                System.err.println("closeDB not open: " + notOpenEx);
            } catch (RecordStoreException storeEx) {
                System.err.println("closeDB storeEx: " + storeEx);
            }
            // Cleared even if closing failed, so the next openStore opens the store again and
            // getEnumeration enumerates it anew.
            store = null;
            enumeration = null;
        }
    }

    protected abstract Persistable newRecord();

    /**
     * The id is reset to UNSET_ID before readFrom, so a read that fails before the id leaves it
     * unset. An IOException is only logged, and the partly filled record is still returned.
     */
    protected Persistable deserialize(byte[] data) {
        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(data));
        Persistable rec = newRecord();
        rec.setId(Persistable.UNSET_ID);

        try {
            rec.readFrom(dataIn);
        } catch (IOException ioEx) {
            System.err.println("instRec ioEx: " + ioEx);
        }
        return rec;
    }

    /**
     * A record still at UNSET_ID takes the store's next record id before it is written, so the id
     * stored inside its bytes matches the one addRecord assigns. For example, with next id 7 the
     * record gets 7, is written, and is then added as record 7. A record with an id is overwritten
     * through setRecord. Locking on store keeps another saveRecord from taking the same next id
     * between the lookup and the add.
     */
    public void saveRecord(Persistable rec) throws StorageException {
        ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(bytesOut);
        boolean newRec = false;

        if (openStore()) {
            try {
                synchronized (store) {
                    if (rec.getId() == Persistable.UNSET_ID) {
                        newRec = true;
                        rec.setId(store.getNextRecordID());
                    }
                    rec.writeTo(dataOut);
                    dataOut.close();

                    byte[] data = bytesOut.toByteArray();

                    if (newRec) {
                        store.addRecord(data, 0, data.length);
                    } else {
                        store.setRecord(rec.getId(), data, 0, data.length);
                    }
                }
            } catch (InvalidRecordIDException idEx) {
                System.err.println("makePersist  badIDEx: " + idEx);
                throw new StorageException(StorageException.CODE_RECORD_ERROR,
                        "makePersistent badID: " + idEx);
            } catch (Exception e) {
                System.err.println("makePersist failed: " + e);
                throw new StorageException(StorageException.CODE_RECORD_ERROR,
                        "makePersistent ex: " + e);
            }
        } else {
            throw new StorageException(StorageException.CODE_STORE_ERROR,
                    "DB Could not be opened!");
        }
    }
}
