/*
 * Holds blog connection settings (host URL, login, chosen blog id and two optional values) and
 * writes them to and reads them from data streams in a fixed order.
 */
package com.ralleren.kablog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.ralleren.storage.Persistable;

/**
 * Container class for blog access info
 */
public class PrefsRecord extends Persistable
{
	public String url;
	public boolean urlSet;
	public String username;
	public String password;
	public boolean rememberPassword;
	public String blogId;
	public boolean blogIdSet;
	
	public boolean hasOptional;
	public boolean hasOptionalSecondary;
	public String optionalValue;
	public String optionalSecondaryValue;
	
	public PrefsRecord()
	{
		super();
		// Placeholder defaults; urlSet and blogIdSet stay false until a form saves a real value.
		url = "http://www.mysite.com/mt/mt-xmlrpc.cgi";
		username = "buddy";
		password = "pass";
		blogId = "0";
		blogIdSet = false;
		urlSet = false;
		rememberPassword = false;
		
		hasOptional = false;
		optionalValue = null;
		hasOptionalSecondary = false;
		optionalSecondaryValue = null;
	}
	
	public String toString()
	{
		String r = "PrefsRecord \n"
			+ "URL: " + url + "\n"
			+ "Username: " + username + "\n"
			+ "Password: " + password + "\n"
			+ "Cur Blog ID: " + blogId + "\n";
		return r;
	}

	/**
	 * readFrom reads the fields in exactly this order, so the two methods must change together.
	 * Example: hasOptional true with hasOptionalSecondary false writes both flags, then only
	 * optionalValue.
	 */
	public void writeTo(DataOutputStream use)
	{
		try
		{
			use.writeUTF(url);
			use.writeBoolean(urlSet);
			use.writeUTF(username);
			use.writeUTF(password);
			use.writeBoolean(rememberPassword);
			use.writeUTF(blogId);
			use.writeBoolean(blogIdSet);
			
			use.writeBoolean(hasOptional);
			use.writeBoolean(hasOptionalSecondary);
			// The secondary value is written only when both flags are true, which matches what
			// readFrom expects.
			if(hasOptional)
			{
				use.writeUTF(optionalValue);
				if(hasOptionalSecondary)
				{
					use.writeUTF(optionalSecondaryValue);
				}
			}
		} 
		catch(Exception ex)
		{
			// A failure, such as writeUTF on a null string, is only logged, and whatever was
			// written before it stays in the stream.
			System.err.println("write prefs ex: " + ex);
		}
	}

	public void readFrom(DataInputStream use)
	{
		try
		{
			url = use.readUTF();
			urlSet = use.readBoolean();
			username = use.readUTF();
			password = use.readUTF();
			rememberPassword = use.readBoolean();
			blogId = use.readUTF();
			blogIdSet = use.readBoolean();
			
			hasOptional = use.readBoolean();
			hasOptionalSecondary = use.readBoolean();
			if(hasOptional)
			{
				optionalValue = use.readUTF();
				if(hasOptionalSecondary)
				{
					optionalSecondaryValue = use.readUTF();
				}
			}
			
		}
		catch (IOException ex)
		{
			// On a short or bad stream, fields already read keep their new values and the rest
			// keep their earlier ones.
			System.err.println("read prefs ioEx: " + ex);
		}
	}
	

}
