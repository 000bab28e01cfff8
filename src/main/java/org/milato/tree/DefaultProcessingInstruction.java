/*
 * Wraps the dom4j processing instruction as a tree Node, with its data given either as raw text or
 * as a name-to-value map. Its parent and document are cast to this tree's types.
 */
package org.milato.tree;

import java.util.Map;

import org.milato.Document;
import org.milato.Element;
import org.milato.Node;

/**
 * A processing instruction of the tree.
 */
public class DefaultProcessingInstruction extends org.dom4j.tree.DefaultProcessingInstruction implements Node {

    public DefaultProcessingInstruction(String target, String values) {
        super(target, values);
    }

    public DefaultProcessingInstruction(String target, Map<String, String> values) {
        super(target, values);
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
        // Disposing only detaches the instruction from its parent.
        detach();
    }
}
