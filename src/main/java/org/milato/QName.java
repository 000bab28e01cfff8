package org.milato;

/**
 * A qualified name of the tree; its namespace is always one of the tree's own.
 */
public class QName extends org.dom4j.QName {

    public QName(String name) {
        super(name, Namespace.NO_NAMESPACE);
    }

    public QName(String name, org.dom4j.Namespace namespace) {
        super(name, namespace == null ? Namespace.NO_NAMESPACE : Namespace.of(namespace));
    }

    public QName(String name, org.dom4j.Namespace namespace, String qualifiedName) {
        super(name, namespace == null ? Namespace.NO_NAMESPACE : Namespace.of(namespace), qualifiedName);
    }

    /** The shared name of that local name and namespace. */
    public static QName get(String name, org.dom4j.Namespace namespace) {
        return DocumentFactory.getInstance().createQName(name, namespace);
    }

    /** The shared name of that (possibly prefixed) name and no namespace. */
    public static QName get(String name) {
        return DocumentFactory.getInstance().createQName(name);
    }

    /** The shared name of that qualified name in the namespace of that URI. */
    public static QName get(String qualifiedName, String uri) {
        return DocumentFactory.getInstance().createQName(qualifiedName, uri);
    }

    /** The tree's name equal to a dom4j one (the same object when it already is one). */
    public static QName of(org.dom4j.QName qName) {
        if (qName == null || qName instanceof QName) {
            return (QName) qName;
        }
        return new QName(qName.getName(), qName.getNamespace(), qName.getQualifiedName());
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.of(super.getNamespace());
    }
}
