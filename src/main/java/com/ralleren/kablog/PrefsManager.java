package com.ralleren.kablog;

import com.ralleren.prefs.PrefsStore;

public class PrefsManager extends PrefsStore
{

	public static PrefsManager getInstance()
	{
		if(instance == null)
		{
			instance = new PrefsManager();
		}
		return (PrefsManager)instance;
	}
	
	/**
	 * Get the prefs record cast as the proper type.
	 */
	public PrefsRecord getRecord()
	{
		return (PrefsRecord)super.getOrCreatePrefs();
	}

	protected void createDefault()
	{
		cache = new PrefsRecord();
	}
	
}
