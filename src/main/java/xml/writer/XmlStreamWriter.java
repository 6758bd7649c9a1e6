package xml.writer;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes XML as text to a Writer. Characters written through the Writer methods are character
 * data and are escaped, as are attribute values.
 */
public class XmlStreamWriter extends XmlWriter {

    protected Writer out;

    /**
     * True while the last start tag is still open for attributes.
     */
    protected boolean startTagOpen = false;

    public XmlStreamWriter(Writer out) {
        this.out = out;
    }

    protected void writeStartTag(Namespace namespace, String name)
            throws IOException {
        closeStartTag();
        out.write('<');
        out.write(name);
        root = new Tag(root, namespace, name);
        startTagOpen = true;
    }

    public void writeRawAttribute(String name, String value)
            throws IOException {
        out.write(' ');
        out.write(name);
        out.write("=\"");
        escape(value.toCharArray(), 0, value.length());
        out.write('"');
    }

    /**
     * Closes the innermost element; one with no content is written as an empty tag.
     */
    public void endElement() throws IOException {
        if (startTagOpen) {
            out.write("/>");
            startTagOpen = false;
        } else {
            out.write("</");
            out.write(root.name);
            out.write('>');
        }
        root = root.parent;
    }

    /**
     * Writes value as character data on a new line, indented by indent spaces.
     */
    public void writeFormatted(int indent, String value) throws IOException {
        closeStartTag();
        out.write('\n');
        for (int i = 0; i < indent; i++) {
            out.write(' ');
        }
        write(value);
    }

    public void write(char[] buf, int off, int len) throws IOException {
        closeStartTag();
        escape(buf, off, len);
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void close() throws IOException {
        out.close();
    }

    protected void closeStartTag() throws IOException {
        if (startTagOpen) {
            out.write('>');
            startTagOpen = false;
        }
    }

    protected void escape(char[] buf, int off, int len) throws IOException {
        for (int i = off; i < off + len; i++) {
            char c = buf[i];
            switch (c) {
                case '&': out.write("&amp;"); break;
                case '<': out.write("&lt;"); break;
                case '>': out.write("&gt;"); break;
                case '"': out.write("&quot;"); break;
                default: out.write(c);
            }
        }
    }
}
