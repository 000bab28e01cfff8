package org.milato;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A namespace of the tree. Namespaces made through {@link #get(String, String)} are shared from a
 * cache; {@link #dispose()} drops this one from it when a filter no longer needs it.
 */
public class Namespace extends org.dom4j.Namespace implements Node {

    private static final Map<String, Namespace> CACHE = new ConcurrentHashMap<String, Namespace>();

    /** The namespace of names without one. */
    public static final Namespace NO_NAMESPACE = new Namespace("", "");

    /** The xml namespace. */
    public static final Namespace XML_NAMESPACE = new Namespace("xml", "http://www.w3.org/XML/1998/namespace");

    public Namespace(String prefix, String uri) {
        super(prefix, uri);
    }

    /** The shared namespace of that prefix and URI. */
    public static Namespace get(String prefix, String uri) {
        String p = prefix == null ? "" : prefix;
        String u = uri == null ? "" : uri;
        if (p.length() == 0 && u.length() == 0) {
            return NO_NAMESPACE;
        }
        Namespace answer = CACHE.get(p + '\u0000' + u);
        if (answer == null) {
            answer = new Namespace(p, u);
            Namespace other = CACHE.putIfAbsent(p + '\u0000' + u, answer);
            if (other != null) {
                answer = other;
            }
        }
        return answer;
    }

    /** The shared namespace of that URI and no prefix. */
    public static Namespace get(String uri) {
        return get("", uri);
    }

    /** The tree's namespace equal to a dom4j one (the same object when it already is one). */
    public static Namespace of(org.dom4j.Namespace namespace) {
        if (namespace == null) {
            return null;
        }
        if (namespace instanceof Namespace) {
            return (Namespace) namespace;
        }
        return get(namespace.getPrefix(), namespace.getURI());
    }

    @Override
    public Element getParent() {
        return (Element) super.getParent();
    }

    @Override
    public Document getDocument() {
        return (Document) super.getDocument();
    }

    /** Drops this namespace from the shared cache. */
    @Override
    public void dispose() {
        CACHE.remove(getPrefix() + '\u0000' + getURI(), this);
    }
}
