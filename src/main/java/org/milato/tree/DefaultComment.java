/*
 * Wraps the dom4j comment as a tree Node, with its parent and document cast to this tree's own
 * Element and Document types.
 */
package org.milato.tree;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;

/**
 * A comment of the tree.
 */
public class DefaultComment extends org.dom4j.tree.DefaultComment implements Node {

    public DefaultComment(String text) {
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
        // Disposing only detaches the comment from its parent.
        detach();
    }
}
