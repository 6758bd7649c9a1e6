/*
 * Sends an XML-RPC method call over HTTP and turns the reply into Java values. execute builds the
 * whole request body in memory with writeRequest and writeValue, opens the connection, posts the
 * body, checks the status, then parses the reply with readResponse and readValue. The connection
 * and progress fields are shared with getProgress, isActive and cancel, and onFinish resets both
 * when a call ends, whether it returns or throws.
 */
package com.ralleren.xmlrpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.DateField;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import xml.writer.ParseError;
import xml.writer.XmlStreamWriter;
import xml.writer.XmlWriter;

/**
 * XML-RPC client: POSTs a method call to the URL over HTTP and returns the response's value.
 * Values map both ways as String, Integer, Boolean, Double, Date, Hashtable (struct) and
 * Vector (array). Progress describes the call that is running; it is 0 between calls and stays
 * below 100.
 */
public class XmlRpcClient
{
	/**
	 * Read once at the start of each execute, so setUrl takes effect from the next call.
	 */
	protected String url;
	/**
	 * Non-null only from the moment execute opens the connection until onFinish runs; isActive
	 * tests just this.
	 */
	protected HttpConnection connection;
	/**
	 * Set to 10, 40 and 70 as the call opens, sends and starts reading, and put back to 0 by
	 * onFinish.
	 */
	protected int progress;

	public XmlRpcClient(String url)
	{
		this.url = url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * A fault is thrown as an XmlRpcException, a response that is not XML-RPC as a ParseError.
	 */
	public Object execute(String method, Vector params) throws IOException, XmlRpcException
	{
		try
		{
			// The body is built before any connection exists, so a failure while writing values,
			// such as a null parameter making toString throw, leaves nothing to close.
			byte[] request = writeRequest(method, params);
			HttpConnection c = (HttpConnection)Connector.open(url);
			// Kept in the field so cancel can close it; the local c carries the rest of the call,
			// so clearing the field does not change which connection is used here.
			connection = c;
			progress = 10;

			c.setRequestMethod(HttpConnection.POST);
			c.setRequestProperty("Content-Type", "text/xml");
			// The length counts UTF-8 bytes, not characters, since it comes from the encoded
			// array.
			c.setRequestProperty("Content-Length", String.valueOf(request.length));
			OutputStream out = c.openOutputStream();
			out.write(request);
			out.close();
			progress = 40;

			int status = c.getResponseCode();
			// Any status but 200 ends the call as an IOException such as "HTTP status 500", and
			// the body is never read.
			if(status != HttpConnection.HTTP_OK)
			{
				throw new IOException("HTTP status " + status);
			}
			InputStream in = c.openInputStream();
			progress = 70;
			try
			{
				return readResponse(in);
			}
			finally
			{
				// Closes the stream even when parsing throws or a fault is raised.
				in.close();
			}
		}
		finally
		{
			// Runs on success, error and fault alike, so progress returns to 0 and isActive turns
			// false after every call.
			onFinish();
		}
	}

	public int getProgress()
	{
		return progress;
	}

	/**
	 * A failed call throws, so the caller holds its error; a running call has none.
	 */
	public int getErrorCode()
	{
		return 0;
	}

	public boolean isActive()
	{
		return connection != null;
	}

	/**
	 * Closes the open call; the call then fails with an IOException.
	 */
	public void cancel()
	{
		onFinish();
	}

	/**
	 * Releases the connection of the call and clears its progress.
	 */
	public void onFinish()
	{
		// The field is swapped out before closing, so a second onFinish, as from cancel followed
		// by execute's finally, finds null and does not close twice.
		HttpConnection c = connection;
		connection = null;
		progress = 0;
		if(c != null)
		{
			try
			{
				c.close();
			}
			catch(IOException ex)
			{
				// A failed close is only logged, so onFinish never throws and cannot replace an
				// exception already leaving execute.
				System.err.println("close rpc ioEx: " + ex);
			}
		}
	}

	protected byte[] writeRequest(String method, Vector params) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// UTF-8 agrees with the prolog below, which declares no encoding, and XML takes UTF-8 as
		// its default.
		OutputStreamWriter out = new OutputStreamWriter(bytes, "UTF-8");
		// Written to the OutputStreamWriter directly, so the XmlWriter does not escape it.
		out.write("<?xml version=\"1.0\"?>\n");

		XmlWriter w = new XmlStreamWriter(out);
		startElement(w, "methodCall");
		startElement(w, "methodName");
		w.write(method);
		w.endElement();
		startElement(w, "params");
		for(int i = 0; i < params.size(); i++)
		{
			startElement(w, "param");
			writeValue(w, params.elementAt(i));
			w.endElement();
		}
		w.endElement();
		w.endElement();
		// Pushes buffered characters through to the byte array; without it toByteArray could miss
		// the end of the document.
		w.flush();
		return bytes.toByteArray();
	}

	protected void writeValue(XmlWriter w, Object value) throws IOException
	{
		startElement(w, "value");
		if(value instanceof Hashtable)
		{
			Hashtable table = (Hashtable)value;
			startElement(w, "struct");
			for(Enumeration keys = table.keys(); keys.hasMoreElements();)
			{
				// Keys must be Strings or the cast throws ClassCastException; members come out in
				// the Hashtable's enumeration order.
				String key = (String)keys.nextElement();
				startElement(w, "member");
				startElement(w, "name");
				w.write(key);
				w.endElement();
				writeValue(w, table.get(key));
				w.endElement();
			}
			w.endElement();
		}
		else if(value instanceof Vector)
		{
			Vector items = (Vector)value;
			startElement(w, "array");
			startElement(w, "data");
			for(int i = 0; i < items.size(); i++)
			{
				writeValue(w, items.elementAt(i));
			}
			w.endElement();
			w.endElement();
		}
		else
		{
			// Types without a case here are sent as string via toString; a Long 5, for example,
			// goes out as <string>5</string>.
			String type = "string";
			String text = value.toString();
			if(value instanceof Integer)
			{
				type = "int";
			}
			else if(value instanceof Boolean)
			{
				type = "boolean";
				text = ((Boolean)value).booleanValue() ? "1" : "0";
			}
			else if(value instanceof Double)
			{
				type = "double";
			}
			else if(value instanceof Date)
			{
				type = "dateTime.iso8601";
				// Local time with no zone, in the form 20261217T22:09:13.
				text = DateFormatter.format((Date)value, DateField.DATE_TIME);
			}
			startElement(w, type);
			w.write(text);
			w.endElement();
		}
		w.endElement();
	}

	protected void startElement(XmlWriter w, String name) throws IOException
	{
		w.writeQualified(null, "", name);
	}

	protected Object readResponse(InputStream in) throws IOException, XmlRpcException
	{
		KXmlParser parser = new KXmlParser();
		try
		{
			// A null encoding leaves the parser to detect the encoding from the stream.
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "methodResponse");
			parser.nextTag();
			// nextTag skips whitespace, so the first child of methodResponse decides between a
			// fault and params.
			if("fault".equals(parser.getName()))
			{
				parser.nextTag();
				Hashtable fault = (Hashtable)readValue(parser);
				// The fault struct must hold an Integer faultCode; a missing or non-integer code
				// throws a RuntimeException, which the catch below turns into a ParseError.
				throw new XmlRpcException(((Integer)fault.get("faultCode")).intValue(),
						(String)fault.get("faultString"));
			}
			parser.require(XmlPullParser.START_TAG, null, "params");
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "param");
			parser.nextTag();
			// Only the first param is read; anything after its value is left unparsed.
			return readValue(parser);
		}
		catch(XmlPullParserException ex)
		{
			// Syntax problems become a ParseError carrying line and column, while IOExceptions
			// from the stream pass through unchanged.
			throw new ParseError(ex.getMessage(), ex, ex.getLineNumber(), ex.getColumnNumber());
		}
		catch(RuntimeException ex)
		{
			// Catches errors from malformed values, such as NumberFormatException or
			// ClassCastException, and reports them with the parser's current position.
			throw new ParseError(ex.toString(), ex, parser.getLineNumber(), parser.getColumnNumber());
		}
	}

	/**
	 * Reads the value element the parser is on, and leaves the parser on its end tag.
	 */
	protected Object readValue(XmlPullParser parser) throws IOException, XmlPullParserException
	{
		parser.require(XmlPullParser.START_TAG, null, "value");
		String text = "";
		int event = parser.next();
		// Text ahead of a type element, usually whitespace, is read here and discarded once a
		// start tag follows.
		if(event == XmlPullParser.TEXT)
		{
			text = parser.getText();
			event = parser.next();
		}
		// a value with no type element is a string
		if(event == XmlPullParser.END_TAG)
		{
			parser.require(XmlPullParser.END_TAG, null, "value");
			return text;
		}

		Object value;
		String type = parser.getName();
		if(type.equals("struct"))
		{
			Hashtable table = new Hashtable();
			// Each pass consumes one member and leaves the parser on its end tag; the loop stops
			// at struct's end tag.
			while(parser.nextTag() == XmlPullParser.START_TAG)
			{
				parser.require(XmlPullParser.START_TAG, null, "member");
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "name");
				String name = parser.nextText();
				parser.nextTag();
				// A repeated member name replaces the earlier value, since Hashtable.put
				// overwrites.
				table.put(name, readValue(parser));
				parser.nextTag();
				parser.require(XmlPullParser.END_TAG, null, "member");
			}
			value = table;
		}
		else if(type.equals("array"))
		{
			Vector items = new Vector();
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "data");
			while(parser.nextTag() == XmlPullParser.START_TAG)
			{
				items.addElement(readValue(parser));
			}
			// Moves from the data end tag to the array end tag, which the check after the branches
			// then requires.
			parser.nextTag();
			value = items;
		}
		else
		{
			String raw = parser.nextText();
			// Numbers, booleans and dates are read from trimmed text, but a string keeps its raw
			// whitespace.
			text = raw.trim();
			if(type.equals("int") || type.equals("i4"))
			{
				value = new Integer(Integer.parseInt(text));
			}
			else if(type.equals("boolean"))
			{
				// Only the text 1 gives true; any other text, "true" included, gives false.
				value = new Boolean(text.equals("1"));
			}
			else if(type.equals("double"))
			{
				value = new Double(Double.parseDouble(text));
			}
			else if(type.equals("dateTime.iso8601"))
			{
				// Read as local time from the digits alone.
				value = DateFormatter.parse(text, DateField.DATE_TIME);
			}
			else if(type.equals("string"))
			{
				value = raw;
			}
			else
			{
				// An unknown type is raised as a parser exception, which readResponse reports as a
				// ParseError.
				throw new XmlPullParserException("Unknown type: " + type, parser, null);
			}
		}
		// Ends on the value end tag, where the next readValue or its caller expects to be.
		parser.require(XmlPullParser.END_TAG, null, type);
		parser.nextTag();
		parser.require(XmlPullParser.END_TAG, null, "value");
		return value;
	}
}
