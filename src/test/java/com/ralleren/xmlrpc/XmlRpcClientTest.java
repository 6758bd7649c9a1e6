/*
 * Feeds XML-RPC response text straight into XmlRpcClient.readResponse. It checks that a fault
 * becomes an XmlRpcException carrying the faultCode and faultString, and that malformed or
 * non-XML-RPC responses raise a ParseError reporting the line where the problem shows.
 */
package com.ralleren.xmlrpc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import xml.writer.ParseError;

public class XmlRpcClientTest
{
    static Object read(String response) throws Exception
    {
        // The response comes from a byte stream, so the client is built with null and only
        // readResponse is exercised.
        return new XmlRpcClient(null).readResponse(new ByteArrayInputStream(response.getBytes("UTF-8")));
    }

    @Test
    public void faultIsThrownWithItsCode() throws Exception
    {
        try
        {
            read("<methodResponse><fault><value><struct>"
                    + "<member><name>faultCode</name><value><int>555</int></value></member>"
                    + "<member><name>faultString</name><value>Unknown blog</value></member>"
                    + "</struct></value></fault></methodResponse>");
            fail();
        }
        catch(XmlRpcException fault)
        {
            assertEquals(555, fault.faultCode);
            assertEquals("Unknown blog", fault.getMessage());
        }
    }

    @Test
    public void malformedResponseIsAParseErrorWithItsLine() throws Exception
    {
        String[] responses = {
            "<methodResponse>\n<params><param><value><int>1</value>",
            "<methodResponse>\n<params>\n<param><value><int>one</int></value></param></params></methodResponse>",
            "<html>\n<body>Not found</body></html>",
        };
        int[] lines = {2, 3, 1};
        for(int i = 0; i < responses.length; i++)
        {
            try
            {
                read(responses[i]);
                fail(responses[i]);
            }
            catch(ParseError error)
            {
                assertEquals(responses[i], lines[i], error.getLine());
            }
        }
    }
}
