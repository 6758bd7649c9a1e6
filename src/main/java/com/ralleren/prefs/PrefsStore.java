package com.ralleren.prefs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.ralleren.storage.Persistable;

/**
 * PrefsStore implements mechanisms for persisting & retrieving preferences
 * to and from a record store.
 */
public abstract class PrefsStore
{
    protected static PrefsStore instance = null;

	private final static boolean debug = false;
    public static final String storeName = "prefs";
    protected RecordStore store = null;
    protected Persistable cache = null;
    /**
     * Sentinel meaning no record id is known yet. While recordId holds it, persist adds a new
     * record, and after that it overwrites the record it added.
     */
    public static final int NO_RECORD = -666;
    protected int recordId = NO_RECORD;

    // callback used by reset() and restore() to instantiate a new preference
    // record filled with default data and assign it to cache
    protected abstract void createDefault();

    /**
     * returns if or not the preference store contains preference data
     */
    public boolean hasPrefs()
    {
        boolean has = false;

        if(getPrefs() != null) has = true;

        return has;
    }

    /**
     * getPrefs loads the stored preferences record into the cache. If the store
     * holds more than one record it is wiped and recreated with defaults first.
     */
    public Persistable getPrefs()
    {
        // If opening fails, store stays null. getNumRecords then throws, the catch below takes it,
        // and the method returns the current cache, which is null on first use.
        openStore();
        // The store is read only on the first successful load. Later calls return the same cached
        // object without rereading.
        if(cache == null)
        {
            try
            {
                int numRecords = store.getNumRecords();

                // The store should hold a single prefs record. With more than one, it is deleted
                // and rebuilt with defaults. The count is read again because cleanupStore reopened
                // store.
                if(numRecords > 1)
                {
                    cleanupStore(numRecords);
                    numRecords = store.getNumRecords();
                }

                if(numRecords > 0)
                {
                    // Only the first record id from the enumeration is used.
                    RecordEnumeration enumeration = store.enumerateRecords(null, null, true);

                    if(enumeration.hasNextElement())
                    {
                        int id = enumeration.nextRecordId();

                        try
                        {
                            byte[] data = store.getRecord(id);
                            restore(data);
                            // Remembering the id makes later saves overwrite this record instead
                            // of adding a second one.
                            recordId = id;
                        }
                        catch(InvalidRecordIDException ire)
                        {
                            System.err.println("getRecord badID: "+ire);
                        }
                    }
                    enumeration.destroy();
                }
            }
            catch(Exception dbex)
            {
                System.err.println("Load prefs failed: "+dbex);
            }
        }

        return cache;
    }

    /**
     * getOrCreatePrefs returns the stored preferences; if there are none, the
     * createDefault callback is used to build defaults, which are then saved.
     */
    public Persistable getOrCreatePrefs()
    {
        // A null here means nothing could be loaded, either because the store is empty or because
        // the read failed.
        Persistable pr = getPrefs();

        if(pr == null)
        {
            // reset fills cache with defaults and writes them to the store.
            reset();
            pr = cache;
        }
        return pr;
    }

    public void save()
    {
        if(cache != null) persist(cache);
    }

    protected PrefsStore()
    {
        store = null;
        cache = null;
        // On failure store stays null, and openStore is tried again by getPrefs.
        openStore();
    }

    protected boolean openStore()
    {
        if(store == null)
        {
            try
            {
                // Passing true creates the store if it does not exist yet.
                store = RecordStore.openRecordStore(storeName, true);
            }
            catch(RecordStoreException ex)
            {
                System.err.println("openPrefs storeEx: "+ex);
            }
        }
        if(store != null) return true;
        else return false;
    }

    protected void closeStore()
    {
        if(store != null)
        {
            try
            {
                store.closeRecordStore();
            }
            catch(RecordStoreNotOpenException closedEx)
            {
                System.err.println("closePrefs closedEx: "+closedEx);
            }
            catch(RecordStoreException ex)
            {
                System.err.println("closePrefs storeEx: "+ex);
            }
            // Cleared even if closing threw, so the next openStore opens it again.
            store = null;
        }
    }

    protected void cleanupStore(int numRecords)
    {
        if(numRecords > 1)
        {
            try
            {
                // A record store that is still open cannot be deleted, so it is closed first.
                closeStore();
                RecordStore.deleteRecordStore(storeName);
                openStore();
                // Writes default prefs into the fresh, empty store.
                reset();
            }
            catch(Exception ex)
            {
                System.err.println("cleanupPrefs ex: "+ex);
            }
        }
    }
    
    protected void reset()
    {
    	createDefault();
    	persist(cache);
    }

    protected void restore(byte[] data)
    {
        DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
        // readFrom fills an existing object, so a default one is built first when nothing is
        // cached.
        if(cache == null) createDefault();

        try
        {
            // On an IOException the cache keeps whatever was read before the failure. The error is
            // only logged.
            cache.readFrom(is);
        }
        catch(IOException ioEx)
        {
            System.err.println("instPrefs ioEx: "+ioEx);
        }
    }

    protected void persist(Persistable prefs)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream os = new DataOutputStream(baos);

        try
        {
            // write latest prefs to byte array output stream
            cache.writeTo(os);
            // Closing flushes the data stream so toByteArray sees every byte written.
            os.close();

            byte[] data = baos.toByteArray();

            // The first save adds a record and keeps its id. Every later save replaces that
            // record.
            if(recordId == NO_RECORD) recordId = store.addRecord(data, 0, data.length);
            else store.setRecord(recordId, data, 0, data.length);
        }
        catch(InvalidRecordIDException badIDEx)
        {
            System.err.println("makePersist badIDEx: "+badIDEx);
        }
        catch(Exception ex)
        {
            System.err.println("makePersist ex: "+ex);
        }
    }
}
