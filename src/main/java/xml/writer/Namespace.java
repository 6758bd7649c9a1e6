package xml.writer;

/**
 * One prefix to URI binding in a chain; parent holds the bindings of the enclosing scope.
 */
public class Namespace {

    /**
     * Binds the empty prefix to the empty URI, so plain elements need no declaration.
     */
    public static final Namespace DEFAULT = new Namespace(null, "", "");

    protected Namespace parent;

    protected String prefix;

    protected String uri;

    public Namespace(Namespace parent, String prefix, String uri) {
        this.parent = parent;
        this.prefix = prefix;
        this.uri = uri;
    }

    /**
     * Returns the prefix bound to uri in this scope, or null. A binding whose prefix a newer one
     * rebinds to another URI is not counted.
     */
    public String getPrefix(String uri) {
        for (Namespace n = this; n != null; n = n.parent) {
            if (n.uri.equals(uri) && uri.equals(getUri(n.prefix))) {
                return n.prefix;
            }
        }
        return null;
    }

    /**
     * Returns the URI bound to prefix in this scope, or null.
     */
    public String getUri(String prefix) {
        for (Namespace n = this; n != null; n = n.parent) {
            if (n.prefix.equals(prefix)) {
                return n.uri;
            }
        }
        return null;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getUri() {
        return uri;
    }

    public Namespace getParent() {
        return parent;
    }
}
