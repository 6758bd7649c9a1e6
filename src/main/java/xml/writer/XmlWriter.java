/*
 * Writer base that adds namespace-aware element and attribute output and leaves start tags, end
 * tags, raw attributes and formatted text to subclasses. The namespace map in scope lives on the
 * root Tag. writeNsAttribute adds a generated prefix binding to that map when a URI has none.
 * writeQualified picks a prefix for an element and writes xmlns declarations for bindings that are
 * not already in scope.
 */
package xml.writer;

import xml.writer.Namespace;

import java.io.IOException;
import java.io.Writer;

public abstract class XmlWriter extends Writer {

    protected Tag root;

    public XmlWriter() {
        root = new Tag(null, Namespace.DEFAULT, null);
    }

    public abstract void writeRawAttribute(String name, String value)
            throws IOException;

    /**
     * A URI with no usable prefix gets the first free name in the order p0, p1 and so on; for
     * example, if p0 is bound it gets p1. The new binding is pushed onto the root map and declared
     * before the attribute itself. A null or empty URI writes the bare name.
     */
    public void writeNsAttribute(String uri, String attrName, String value)
            throws IOException {

        // If we have a namespace, lookup the prefix.
        if ((uri != null) && ((!"".equals(uri)))) {

            String p = root.namespace.getPrefix(uri);
            if ((p == null) || (p.equals(""))) {
                for (int i = 0; true; i++) {
                    p = "p" + i;
                    if (root.namespace.getUri(p) == null) {
                        break;
                    }
                }
                root.namespace = new Namespace(root.namespace, p, uri);

                writeRawAttribute("xmlns:" + p, uri);
            }

            writeRawAttribute(p + ":" + attrName, value);

        } else {
            writeRawAttribute(attrName, value);
        }
    }

    public Namespace getNamespace() {
        return root.namespace;
    }

    /**
     * Writes a start tag in the given namespace and declares the
     * prefixes that are not yet in scope.
     *
     * @param ns    Namespace map to use, or null for the current one
     * @param name  Namespace URI of the element
     * @param localName Local name of the element
     */
    public void writeQualified(Namespace ns, String name, String localName)
            throws IOException {
        if (ns == null) ns = root.namespace;
        if (name == null) name = "";

        // A URI with no binding becomes the default namespace, with an empty prefix, in a new map
        // layered on ns. For example, URI u and localName item give the name item and later
        // xmlns=u.
        String prefix = ns.getPrefix(name);
        if (prefix == null) {
            prefix = "";
            ns = new Namespace(ns, prefix, name);
        }

        name = prefix.length() == 0 ? localName :
                prefix + ':' + localName;


        // This is the map in scope before this element. Only bindings in ns that differ from it
        // need declaring, and when ns is that same map nothing is declared.
        Namespace current = root.namespace;

        writeStartTag(ns, name);

        if (ns == current) return;

        // Walks ns's chain from the newest binding back toward current. It declares each prefix
        // whose binding is the one ns actually resolves, so an older shadowed binding is skipped,
        // and whose URI differs from current's. The walk stops at current or at the end of the
        // chain.
        Namespace n = ns;
        do {
            String key = n.getPrefix();
            String uri = n.getUri();
            if (ns.getUri(key).equals(uri)) {
                if (!uri.equals(current.getUri(key))) {
                    writeRawAttribute(key.equals("") ? "xmlns" :
                            "xmlns:" + key, uri);
                }
            }
            n = n.getParent();
        } while (n != null && n != current);
    }

    public void writeAttribute(String name, String value)
            throws IOException {
        writeNsAttribute(null, name, value);
    }

    public void writeText(String value) throws IOException {
        write(value);
    }

    protected abstract void writeStartTag(Namespace namespace, String name)
            throws IOException;

    public abstract void endElement()
            throws IOException;

    public abstract void writeFormatted(int indent, String value)
            throws IOException;

}
