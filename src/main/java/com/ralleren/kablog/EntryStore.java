/*
 * Singleton record store named blogEntries that hands out Entry objects as its new and next
 * records.
 */
package com.ralleren.kablog;

import com.ralleren.storage.Persistable;
import com.ralleren.storage.RecordDatabase;
import com.ralleren.storage.StorageException;

public class EntryStore extends RecordDatabase
{
	public static final String STORE_NAME = "blogEntries";
	
	public static EntryStore getInstance()
	{
		if (instance == null)
		{
			instance = new EntryStore();
			// The store name is set only when the shared instance is first created.
			instance.storeName = STORE_NAME;
		}
		return (EntryStore) instance;
	}
	
	public Entry createEntry()
	{
		return (Entry) newRecord();
	}
	
	public Entry loadEntry() throws StorageException
	{
		return (Entry) nextRecord();
	}
	
	protected Persistable newRecord()
	{
		return new Entry();
	}
	
}
