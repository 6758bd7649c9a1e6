package com.ralleren.xmlrpc;

/**
 * A fault returned by the XML-RPC server, with its code and string.
 */
public class XmlRpcException extends Exception
{
	public int faultCode;

	public XmlRpcException(int faultCode, String message)
	{
		super(message);
		this.faultCode = faultCode;
	}
}
