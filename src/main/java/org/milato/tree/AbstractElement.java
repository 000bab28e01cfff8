/*
 * The tree's element: a dom4j element whose accessors cast the dom4j results to the tree's own
 * interfaces, plus the filters' additions. Names are converted by QName.of on construction and
 * rename, so the getQName cast holds. The additions cover per-node escape flags, the ignore-format
 * flag read by HTMLWriter, case-insensitive attribute lookup, index-clamped insertion, conditional
 * children and a recursive dispose. The casts hold only while children and attributes are the
 * tree's types, which is why every node is made through the shared factory.
 */
package org.milato.tree;

import java.util.Iterator;
import java.util.List;

import org.milato.Attribute;
import org.milato.Document;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.Node;
import org.milato.QName;

/**
 * The elements of the tree: the dom4j element with the tree's types and the filters' additions.
 * Every node it makes goes through the tree's {@link DocumentFactory}.
 */
public abstract class AbstractElement extends org.dom4j.tree.DefaultElement implements Element {

    /**
     * Read by HTMLWriter.writeElement, which then writes this element with newlines and
     * indentation switched off and restores the format afterwards.
     */
    private boolean ignoreFormat;

    protected AbstractElement(org.dom4j.QName qName) {
        super(QName.of(qName));
    }

    @Override
    public DocumentFactory getDocumentFactory() {
        // dom4j's add methods build their nodes through this factory, so addElement and
        // addAttribute yield the tree's types that the casts below expect.
        return DocumentFactory.getInstance();
    }

    @Override
    public void setQName(org.dom4j.QName qName) {
        // Converted here too, so the getQName cast still holds after a rename.
        super.setQName(QName.of(qName));
    }

    @Override
    public QName getQName() {
        return (QName) super.getQName();
    }

    @Override
    public Namespace getNamespace() {
        return Namespace.of(super.getNamespace());
    }

    @Override
    public Element getParent() {
        return (Element) super.getParent();
    }

    @Override
    public Document getDocument() {
        return (Document) super.getDocument();
    }

    @Override
    public Element element(String name) {
        return (Element) super.element(name);
    }

    @Override
    public Element element(org.dom4j.QName qName) {
        return (Element) super.element(qName);
    }

    @Override
    public Node node(int index) {
        return (Node) super.node(index);
    }

    @Override
    public Attribute attribute(int index) {
        return (Attribute) super.attribute(index);
    }

    @Override
    public Attribute attribute(String name) {
        return (Attribute) super.attribute(name);
    }

    @Override
    public Attribute attribute(org.dom4j.QName qName) {
        return (Attribute) super.attribute(qName);
    }

    @Override
    public Element addElement(String name) {
        return (Element) super.addElement(name);
    }

    @Override
    public Element addElement(String qualifiedName, String namespaceURI) {
        return (Element) super.addElement(qualifiedName, namespaceURI);
    }

    @Override
    public Element addElement(org.dom4j.QName qName) {
        return (Element) super.addElement(qName);
    }

    @Override
    public Element addAttribute(String name, String value) {
        return (Element) super.addAttribute(name, value);
    }

    @Override
    public Element addAttribute(org.dom4j.QName qName, String value) {
        return (Element) super.addAttribute(qName, value);
    }

    @Override
    public Element addText(String text) {
        return (Element) super.addText(text);
    }

    @Override
    public Element addCDATA(String cdata) {
        return (Element) super.addCDATA(cdata);
    }

    @Override
    public Element addComment(String comment) {
        return (Element) super.addComment(comment);
    }

    @Override
    public Element addNamespace(String prefix, String uri) {
        return (Element) super.addNamespace(prefix, uri);
    }

    @Override
    public Element createCopy() {
        return (Element) super.createCopy();
    }

    @Override
    public Element createCopy(String name) {
        return (Element) super.createCopy(name);
    }

    @Override
    public Element createCopy(org.dom4j.QName qName) {
        return (Element) super.createCopy(qName);
    }

    @Override
    public List elements() {
        return super.elements();
    }

    @Override
    public List elements(String name) {
        return super.elements(name);
    }

    @Override
    public List elements(org.dom4j.QName qName) {
        return super.elements(qName);
    }

    @Override
    public Iterator elementIterator() {
        return super.elementIterator();
    }

    @Override
    public Iterator elementIterator(String name) {
        return super.elementIterator(name);
    }

    @Override
    public List attributes() {
        // A live view: changes made through it change this element's attributes.
        return new ContentListFacade<org.dom4j.Attribute>(this, attributeList());
    }

    @Override
    public List content(boolean create) {
        // With create false and no children this returns null rather than an empty list, so
        // callers must check for null.
        if (!create && nodeCount() == 0) {
            return null;
        }
        return content();
    }

    @Override
    public Element addAttribute(String name, String value, boolean escape) {
        // Adds first and then looks the attribute up by name to set its flag; a null value leaves
        // no attribute to flag, hence the check.
        addAttribute(name, value);
        Attribute attribute = attribute(name);
        if (attribute != null) {
            attribute.setEscapeText(escape);
        }
        return this;
    }

    @Override
    public Element addText(String text, boolean escape) {
        // With escape false, WriterSupport.writeText writes this text raw instead of escaping it.
        DefaultText node = getDocumentFactory().createText(text);
        node.setEscapeText(escape);
        addNewNode(node);
        return this;
    }

    /**
     * Exact lookup goes to dom4j; otherwise the local names are scanned in order and the first
     * case-insensitive match wins, so "Style" finds "style".
     */
    private Attribute findAttribute(String name, boolean ignoreCase) {
        if (!ignoreCase) {
            return attribute(name);
        }
        for (int i = 0, n = attributeCount(); i < n; i++) {
            Attribute attribute = attribute(i);
            if (attribute.getName().equalsIgnoreCase(name)) {
                return attribute;
            }
        }
        return null;
    }

    @Override
    public String attributeValue(String name, boolean ignoreCase) {
        Attribute attribute = findAttribute(name, ignoreCase);
        return attribute == null ? null : attribute.getValue();
    }

    @Override
    public String removeAttribute(String name, boolean ignoreCase) {
        Attribute attribute = findAttribute(name, ignoreCase);
        if (attribute == null) {
            return null;
        }
        // The value is still read after removal because the attribute object is held here.
        remove(attribute);
        return attribute.getValue();
    }

    @Override
    public void setIgnoreFormat(boolean ignoreFormat) {
        this.ignoreFormat = ignoreFormat;
    }

    public boolean isIgnoreFormat() {
        return ignoreFormat;
    }

    @Override
    public void removeAllChild() {
        // Only the children are removed; the attributes stay.
        clearContent();
    }

    @Override
    public void insert(Element element, int index) {
        List<org.dom4j.Node> content = content();
        // The index is clamped to the list: -3 inserts first, and 10 with four children appends at
        // position 4.
        content.add(Math.min(Math.max(index, 0), content.size()), element);
    }

    @Override
    public Element addIFElement(String condition, short type) {
        // HTMLWriter writes this child as a conditional mark, comment or style rule, according to
        // the type, in place of a tag.
        Element element = new ConditionalElement(condition, type);
        add(element);
        return element;
    }

    @Override
    public Element addIFComment(String condition) {
        // With an empty condition, HTMLWriter writes a plain comment rather than a conditional
        // one.
        return addIFElement(condition, IF_COMMENT_NODE);
    }

    /** Detaches the element and lets go of its children and attributes, disposing each child. */
    @Override
    public void dispose() {
        // The element is taken out of its parent or document first, so they no longer hold it.
        if (getParent() != null || getDocument() != null) {
            detach();
        }
        // Each child's dispose detaches it from this list, so the loop walks down from the last
        // index to keep the remaining indexes valid. With three children it disposes 2, then 1,
        // then 0.
        for (int i = nodeCount() - 1; i >= 0; i--) {
            Node child = node(i);
            if (child instanceof Element) {
                ((Element) child).dispose();
            }
        }
        // Text and other non-element children were not disposed one by one; they are dropped here
        // along with the attributes.
        clearContent();
        attributeList().clear();
    }
}
