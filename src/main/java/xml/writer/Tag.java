/*
 * Element record linked to its parent, holding the namespace map in scope together with the
 * element's name, local name and URI.
 */
package xml.writer;

import xml.writer.Namespace;

public class Tag {

    public Tag parent;

    public Namespace namespace;

    public String name;

    public String localName;

    public String uri;

    public Tag(Tag parent, Namespace namespace, String name) {
        this.parent = parent;
        this.namespace = namespace;
        this.name = name;
    }
}
