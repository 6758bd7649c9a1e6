package com.ralleren.kablog;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.DateField;

import com.ralleren.xmlrpc.DateFormatter;
import com.ralleren.xmlrpc.XmlRpcClient;
import com.ralleren.xmlrpc.XmlRpcException;
import com.ralleren.storage.StorageException;

/**
 * Blog client job posting entries and fetching blogs over XML-RPC.
 */
public class BlogClient implements com.ralleren.progress.Job
{
	private static final String APP_KEY = "KABLOG_1_0";
	
	private Vector params;
	protected PrefsManager prefs = PrefsManager.getInstance();
	
	protected static final boolean DEBUG = false;
	
	protected XmlRpcClient rpcClient;
	protected EntryStore entryStore;


	private static final int CHECK_MODULUS = 7;

	// XML-RPC method names
	private static final String GET_BLOGS_METHOD = "blogger.getUsersBlogs";
	private static final String NEW_POST_METHOD = "metaWeblog.newPost";

	public void setEntryStore(EntryStore e)
	{
		this.entryStore = e;
	}
	
	protected void ensureEntryStore()
	{
		if(entryStore == null)
		{
			entryStore = EntryStore.getInstance();
		}
	}

	protected void connect(String url)
	{
		if (rpcClient == null)
		{
			rpcClient = new XmlRpcClient(url);
		}
		else
		{
			rpcClient.setUrl(url);
		}		
	}
	
	/**
	 * Processing as part of state machine
	 */
	protected int progress;
	
	/**
	 * Processing as part of state machine
	 */
	protected Object result;
	
	/**
	 * Processing as part of state machine
	 */
	protected Object arguments;
	
	/**
	 * Processing as part of state machine
	 */
	protected int command;
	
	/**
	 * Validate a blog profile
	 */
	public static final int OP_VALIDATE = 2;
	
	/**
	 * Deleting an entry from the blog
	 */
	public static final int OP_DELETE = 4;
	
	/**
	 * Publishing a Kablog entry
	 */
	public static final int OP_POST = 8;

	/**
	 * Fetching a list of the system user's blogs
	 */
	public static final int OP_FETCH_BLOGS = 16;

	/**
	 * Unknown state
	 */
	public static final int OP_UNKNOWN = 32;

	
	/**
	 * Post a list of blog entries
	 */
	public void postEntries(Vector entryIds, boolean publish)
	{
		ensureEntryStore();
		for(int i = 0; i < entryIds.size(); i++)
		{
			try
			{
				Integer id = (Integer)entryIds.elementAt(i);
				Entry e = (Entry)entryStore.loadRecord(id.intValue());
				postEntry(e);
				entryStore.deleteRecord(e.getId());
			}
			catch(StorageException dbEx)
			{
				System.err.println("postMult dbEx: " + dbEx);
				result = dbEx;
			}
			catch(IOException ioEx)
			{
				System.err.println("postMult ioEx: " + ioEx);
				result = ioEx;
			}
			catch(XmlRpcException fault)
			{
				System.err.println("postMult fault: " + fault);
				result = fault;
			}
		}
	}
	
	
	/**
	 * Post a single entry
	 */
	public void postEntry(Entry e) throws IOException, XmlRpcException
	{
		Date date = DateFormatter.parse(e.created, DateField.DATE_TIME);
		Hashtable table = new Hashtable(4);
				
		PrefsRecord prefs = this.prefs.getRecord();
		params = new Vector(5);
		
		connect(prefs.url);

		table.put("title", e.title);
		table.put("description", e.body);
		table.put("dateCreated", date);
		table.put("mt_allow_comments", new Boolean(false));
		table.put("mt_convert_breaks", new Boolean(false));
		
		params.addElement(prefs.blogId);
		params.addElement(prefs.username);
		params.addElement(prefs.password);
		params.addElement(table);
		params.addElement(new Boolean(e.publish));
		
		rpcClient.execute(NEW_POST_METHOD, params);
		params = null;
	}

	public void fetchBlogs()
	{
		try
		{
			result = requestBlogs();
		}
		catch(XmlRpcException userFault)
		{
			result = userFault;
			System.err.println("getBlogs fault: " + result);
		}
		catch(IOException ioEx)
		{
			result = ioEx;
			System.err.println("getBlogs ioEx: " + result);
		}
	}
	
	
	protected Vector requestBlogs() throws IOException,  XmlRpcException
	{
		PrefsRecord prefs = this.prefs.getRecord();
		params = new Vector(3);
		
		connect(prefs.url);
						
		params.addElement(APP_KEY);
		params.addElement(prefs.username);
		params.addElement(prefs.password);
		
		Vector r = (Vector)rpcClient.execute(GET_BLOGS_METHOD, params);
		params = null;
		return r;
	}

	
	/**
	 * Get immediate progress, deferring to underlying transport
	 */
	public int getProgress()
	{
		if(rpcClient != null)
		{
			return (progress > 0) ? progress : rpcClient.getProgress();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Get immediate error code -- provides some vague notion of the 
	 * kind of problem that occured
	 */
	public int getErrorCode()
	{
		int code = 0;
		if(result != null)
		{
			if(result instanceof XmlRpcException)
			{
				code = ((XmlRpcException)result).faultCode;
				if(code == 666)
				{
					code = 1025;
				}
			}
			else if(result instanceof Exception)
			{
				code = 1035;
			}
		}
		else if(rpcClient != null)
		{
			code = rpcClient.getErrorCode();
		}
		return code;
	}
	
	/*
	 * Job impl ======================================================
	 */
	public boolean performStep()
	{
		// not used
		return false;
	}
	
	
	public void update(int command, Object arguments)
	{
		this.command = command;
		this.arguments = arguments;
		this.result = null;
		progress = 0;
	}
	
	public void run()
	{
		switch(command)
		{			
			case OP_POST:
				postEntries((Vector)((Vector)arguments).elementAt(0),
						((Boolean)((Vector)arguments).elementAt(1)).booleanValue());
				progress = 100;
				break;
			case OP_FETCH_BLOGS:
				fetchBlogs();
				progress = 100;
				break;
		}
	}
	
	public boolean cancel()
	{
		if(rpcClient != null)
		{
			rpcClient.cancel();
		}
		command = OP_UNKNOWN;
		arguments = null;
		result = null;
		return true;
	}
	
	public void onFinish()
	{
		if(rpcClient != null && rpcClient.isActive())
		{
			rpcClient.onFinish();
		}
	}
	
	/**
	 * Get the result object, or error info
	 */
	public Object getResult()
	{
		return result;
	}
	/* end impl */
	
	
	/**
	 * Determine if we should display a nag screen: only on some calls,
	 * and then unless a valid key is stored
	 */
	public static boolean shouldNag(PrefsRecord prefs)
	{
		int i = 0;
		if((System.currentTimeMillis() % CHECK_MODULUS) == 0)
		{
			boolean shouldNag = true;
			
			// key is present, not valid, nag
			if(prefs.hasOptional && prefs.hasOptionalSecondary)
			{
				shouldNag = !isValidKey(prefs.optionalValue, prefs.optionalSecondaryValue);
			}
			return shouldNag;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Determine by using some key-hash
	 * that the entered key is valid, simple family of equations
	 */
	public static boolean isValidKey(String key, String hash)
	{
		boolean isValid = false;
		
		try
		{
			int bytes, result;
			
			long target = Long.parseLong(hash, 16);
			
			bytes = 0;
			result = Integer.parseInt(key.substring(0, 2), 16);
			
			if((result % 7) == 0)
			{
				bytes = Integer.parseInt(key.substring(2, 4), 16);
			}
			else if((result % 5) == 0)
			{
				bytes = Integer.parseInt(key.substring(4, 6), 16);
			}
			else if((result % 3) == 0)
			{
				bytes = Integer.parseInt(key.substring(6, 8), 16);
			}
			
			if(bytes != 0)
			{
				result = (41325 * (bytes * bytes)) + (317 * bytes) + 11;
				long check2 = result;
				if(check2 == target)
				{
					isValid = true;
				}
			}
			else
				isValid = false;
		}
		catch(Exception ex)
		{
			isValid = false;
		}
		
		return isValid;
	}
	
	
	public static String generateKey()
	{
		Random rand = new Random();
		int k1 = rand.nextInt() & 0xFF;
		int k2 = rand.nextInt() & 0xFF;
		int k3 = rand.nextInt() & 0xFF;
		int k4;
		
		// force a valid key
		do
		{
			k4= rand.nextInt() & 0xFF;
		}while(!(k4 % 7 == 0 || k4 % 5 == 0 || k4 % 3 == 0));
		
		return toHexByte(k4) + toHexByte(k2) + toHexByte(k1) + toHexByte(k3);
	}
	
	protected static String toHexByte(int i)
	{
		String s = (i > 0xF) ? "" : "0";
		s += Integer.toHexString(i);
		return s;
	}

}
