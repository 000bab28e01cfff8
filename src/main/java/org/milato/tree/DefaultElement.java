/*
 * Builds tree elements from a plain name, a QName, or a name with a namespace. The string forms
 * get their QName from this tree's DocumentFactory.
 */
package org.milato.tree;

import org.dom4j.Namespace;
import org.milato.DocumentFactory;

/**
 * An element of the tree.
 */
public class DefaultElement extends AbstractElement {

    public DefaultElement(String name) {
        super(DocumentFactory.getInstance().createQName(name));
    }

    public DefaultElement(org.dom4j.QName qName) {
        super(qName);
    }

    public DefaultElement(String name, Namespace namespace) {
        super(DocumentFactory.getInstance().createQName(name, namespace));
    }
}
