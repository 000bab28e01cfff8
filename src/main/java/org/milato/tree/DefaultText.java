package org.milato.tree;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;

/**
 * A text node of the tree.
 */
public class DefaultText extends org.dom4j.tree.DefaultText implements Node {

    private boolean escapeText = true;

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

    /** Whether the writers escape the text (true by default). */
    public boolean isEscapeText() {
        return escapeText;
    }

    public void setEscapeText(boolean escapeText) {
        this.escapeText = escapeText;
    }

    @Override
    public void dispose() {
        detach();
    }
}
