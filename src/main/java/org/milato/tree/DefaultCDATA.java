/*
 * A CDATA section that returns the tree's parent and document types and can be disposed.
 */
package org.milato.tree;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;

/**
 * A CDATA section of the tree.
 */
public class DefaultCDATA extends org.dom4j.tree.DefaultCDATA implements Node {

    public DefaultCDATA(String text) {
        super(text);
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
    public void dispose() {
        // Disposing only detaches the section from its parent.
        detach();
    }
}
