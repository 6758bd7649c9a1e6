/*
 * Checks the XML text that XmlStreamWriter produces. A namespace is declared only on the element
 * where it first comes into scope, and attribute namespaces get a generated prefix. An element
 * with no content is closed as an empty tag, and text is escaped.
 */
package xml.writer;

import static org.junit.Assert.*;

import java.io.StringWriter;

import org.junit.Test;

public class XmlStreamWriterTest
{
    @Test
    public void namespacesAreDeclaredOnceWhereTheyComeIntoScope() throws Exception
    {
        StringWriter out = new StringWriter();
        XmlWriter w = new XmlStreamWriter(out);
        w.writeQualified(null, "urn:a", "root");
        w.writeQualified(null, "urn:a", "child");
        // urn:b has no prefix in scope, so p0 is declared on child and reused for the second
        // attribute.
        w.writeNsAttribute("urn:b", "x", "1");
        w.writeNsAttribute("urn:b", "y", "2");
        w.endElement();
        // An empty namespace inside a default of urn:a needs xmlns="" to undo that default.
        w.writeQualified(null, "", "plain");
        w.write("a<b&c");
        w.endElement();
        w.endElement();
        w.flush();

        assertEquals("<root xmlns=\"urn:a\"><child xmlns:p0=\"urn:b\" p0:x=\"1\" p0:y=\"2\"/>"
                + "<plain xmlns=\"\">a&lt;b&amp;c</plain></root>", out.toString());
    }

    @Test
    public void attributesAndTextGoInsideTheOpenElement() throws Exception
    {
        StringWriter out = new StringWriter();
        XmlWriter w = new XmlStreamWriter(out);
        w.writeQualified(null, "", "root");
        w.writeAttribute("a", "1");
        w.writeText("x<y");
        w.endElement();
        w.flush();

        assertEquals("<root a=\"1\">x&lt;y</root>", out.toString());
    }
}
