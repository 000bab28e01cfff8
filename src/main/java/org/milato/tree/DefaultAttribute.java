/*
 * An attribute of the tree: dom4j's attribute with the tree's types and an escape flag that
 * WriterSupport.writeAttribute reads.
 */
package org.milato.tree;

import org.milato.Attribute;
import org.milato.Document;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.Namespace;
import org.milato.QName;

/**
 * An attribute of the tree.
 */
public class DefaultAttribute extends org.dom4j.tree.DefaultAttribute implements Attribute {

    /**
     * Defaults to escaping; when false, the value is written raw.
     */
    private boolean escapeText = true;

    public DefaultAttribute(org.dom4j.QName qName, String value) {
        super(QName.of(qName), value);
    }

    public DefaultAttribute(String name, String value) {
        // The name becomes a QName through the shared factory, then the other constructor converts
        // it with QName.of.
        this(DocumentFactory.getInstance().createQName(name), value);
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
    public boolean isEscapeText() {
        return escapeText;
    }

    @Override
    public void setEscapeText(boolean escapeText) {
        this.escapeText = escapeText;
    }

    @Override
    public void dispose() {
        // Disposing only detaches the attribute from its element.
        detach();
    }
}
