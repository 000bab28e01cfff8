package org.milato.tree;

import org.milato.Element;

/**
 * An element without a name, made for an empty name (as for the root that holds the rules of a
 * style sheet): the writers write its content without tags.
 */
public class ContainerElement extends DefaultElement {

    public ContainerElement() {
        super("container");
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getQualifiedName() {
        return "";
    }

    @Override
    public Element createCopy() {
        ContainerElement copy = new ContainerElement();
        copy.appendAttributes(this);
        copy.appendContent(this);
        return copy;
    }
}
