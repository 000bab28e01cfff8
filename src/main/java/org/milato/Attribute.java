package org.milato;

/**
 * An attribute of the tree. Besides the dom4j attribute it carries whether the writers escape its
 * value: values that the filters have already escaped (or that must stay raw) are written as they
 * are.
 */
public interface Attribute extends org.dom4j.Attribute, Node {

    @Override
    QName getQName();

    @Override
    Namespace getNamespace();

    /** Whether the writers escape the value (true by default). */
    boolean isEscapeText();

    void setEscapeText(boolean escapeText);
}
