package org.milato.tree;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;

/**
 * A text node of the tree.
 */
public class DefaultText extends org.dom4j.tree.DefaultText implements Node {

    public DefaultText(String text) {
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
        detach();
    }
}
