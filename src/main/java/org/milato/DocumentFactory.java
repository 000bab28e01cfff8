/*
 * Subclasses dom4j's factory so that every node dom4j makes through it (documents, elements,
 * attributes, text, CDATA, comments, processing instructions, names and namespaces) is one of the
 * tree's own classes. Names come from a QName cache that builds the tree's QName on a miss, and
 * each public createQName overload passes the superclass result through QName.of, so callers get a
 * tree QName even if dom4j hands back a plain one. Each document made here is given this factory
 * as its own. One shared instance serves DocumentHelper and QName.get.
 */
package org.milato;

import java.util.Map;

import org.dom4j.tree.QNameCache;
import org.milato.tree.ConditionalElement;
import org.milato.tree.ContainerElement;
import org.milato.tree.DefaultAttribute;
import org.milato.tree.DefaultCDATA;
import org.milato.tree.DefaultComment;
import org.milato.tree.DefaultDocument;
import org.milato.tree.DefaultElement;
import org.milato.tree.DefaultProcessingInstruction;
import org.milato.tree.DefaultText;

/**
 * Makes the nodes of the tree, so that whatever dom4j builds (when reading, copying or adding by
 * name) is of the tree's own types.
 */
public class DocumentFactory extends org.dom4j.DocumentFactory {

    /**
     * The single factory behind QName.get and DocumentHelper, so they share one name cache.
     */
    private static final DocumentFactory INSTANCE = new DocumentFactory();

    public static DocumentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    protected QNameCache createQNameCache() {
        // On a cache miss the cache builds the tree's QName rather than dom4j's, so cached names
        // already have the tree's type.
        return new QNameCache(this) {
            @Override
            protected org.dom4j.QName createQName(String name) {
                return new QName(name);
            }

            @Override
            protected org.dom4j.QName createQName(String name, org.dom4j.Namespace namespace) {
                return new QName(name, namespace);
            }

            @Override
            protected org.dom4j.QName createQName(String name, org.dom4j.Namespace namespace, String qualifiedName) {
                return new QName(name, namespace, qualifiedName);
            }
        };
    }

    @Override
    public QName createQName(String localName, org.dom4j.Namespace namespace) {
        // The namespace is first turned into the tree's equal one, so the name that comes back
        // carries a tree Namespace.
        return QName.of(super.createQName(localName, Namespace.of(namespace)));
    }

    @Override
    public QName createQName(String localName) {
        return QName.of(super.createQName(localName));
    }

    @Override
    public QName createQName(String name, String prefix, String uri) {
        return QName.of(super.createQName(name, prefix, uri));
    }

    @Override
    public QName createQName(String qualifiedName, String uri) {
        return QName.of(super.createQName(qualifiedName, uri));
    }

    @Override
    public Document createDocument() {
        DefaultDocument document = new DefaultDocument();
        // Ties the document to this factory, so that nodes made through the document's factory are
        // the tree's types too.
        document.setDocumentFactory(this);
        return document;
    }

    @Override
    public Document createDocument(String encoding) {
        // Goes through createDocument() so the factory is set before the encoding.
        Document document = createDocument();
        document.setXMLEncoding(encoding);
        return document;
    }

    @Override
    public Document createDocument(org.dom4j.Element rootElement) {
        Document document = createDocument();
        document.setRootElement(rootElement);
        return document;
    }

    @Override
    public Element createElement(org.dom4j.QName qName) {
        return new DefaultElement(qName);
    }

    /** An element of that name; an empty name makes a {@link ContainerElement}. */
    @Override
    public Element createElement(String name) {
        // Only the empty string makes a ContainerElement; a null name is not caught here and goes
        // on to createQName.
        if (name != null && name.length() == 0) {
            return new ContainerElement();
        }
        return createElement(createQName(name));
    }

    @Override
    public Element createElement(String qualifiedName, String namespaceURI) {
        return createElement(createQName(qualifiedName, namespaceURI));
    }

    @Override
    public Attribute createAttribute(org.dom4j.Element owner, org.dom4j.QName qName, String value) {
        // The owner is not used: the attribute is only made, not added to it.
        return new DefaultAttribute(qName, value);
    }

    @Override
    public Attribute createAttribute(org.dom4j.Element owner, String name, String value) {
        return createAttribute(owner, createQName(name), value);
    }

    @Override
    public DefaultCDATA createCDATA(String text) {
        return new DefaultCDATA(text);
    }

    @Override
    public DefaultComment createComment(String text) {
        return new DefaultComment(text);
    }

    @Override
    public DefaultText createText(String text) {
        // Null text is refused with an IllegalArgumentException rather than making an empty node.
        if (text == null) {
            throw new IllegalArgumentException("Adding text to an XML document must not be null");
        }
        return new DefaultText(text);
    }

    @Override
    public Namespace createNamespace(String prefix, String uri) {
        // Returns the shared namespace from Namespace's cache; an empty or null prefix and URI
        // give NO_NAMESPACE.
        return Namespace.get(prefix, uri);
    }

    @Override
    public DefaultProcessingInstruction createProcessingInstruction(String target, String data) {
        return new DefaultProcessingInstruction(target, data);
    }

    @Override
    public DefaultProcessingInstruction createProcessingInstruction(String target, Map<String, String> data) {
        return new DefaultProcessingInstruction(target, data);
    }

    /** A conditional comment or mark of the given node type; see {@link Element#addIFElement}. */
    public Element createIFComment(String condition, short type) {
        // The same class as createSpeicalElement; the node type alone decides whether the string
        // is read as a condition or a selector.
        return new ConditionalElement(condition, type);
    }

    /** A style sheet rule of the given selector. */
    public Element createSpeicalElement(String selector, short type) {
        return new ConditionalElement(selector, type);
    }
}
