package org.milato;

import java.util.Iterator;
import java.util.List;

/**
 * An element of the tree: a dom4j element whose children, attributes and names are the tree's own
 * types, with the additions that the HTML and office filters need (conditional comments, style
 * sheet rules, case-insensitive attribute lookup, positional insertion).
 */
public interface Element extends org.dom4j.Element, Node {

    /** Node type of a conditional block, written as {@code <![if cond]>...<![endif]>}. */
    short IF_ELEMENT_NODE = 15;
    /** Node type of a hidden conditional comment, written as {@code <!--[if cond]>...<![endif]-->}. */
    short IF_COMMENT_NODE = 16;
    /** Node type of a lone opening mark {@code <![if cond]>}. */
    short IF_START_NODE = 18;
    /** Node type of a lone closing mark {@code <![endif]>}. */
    short IF_END_NODE = 19;
    /** Node type of a style sheet rule: its name is the selector, its attributes the properties. */
    short STYLE_RULE_NODE = 20;

    @Override
    QName getQName();

    @Override
    Namespace getNamespace();

    @Override
    Element element(String name);

    @Override
    Element element(org.dom4j.QName qName);

    @Override
    Node node(int index);

    @Override
    Attribute attribute(int index);

    @Override
    Attribute attribute(String name);

    @Override
    Attribute attribute(org.dom4j.QName qName);

    @Override
    Element addElement(String name);

    @Override
    Element addElement(String qualifiedName, String namespaceURI);

    @Override
    Element addElement(org.dom4j.QName qName);

    @Override
    Element addAttribute(String name, String value);

    @Override
    Element addAttribute(org.dom4j.QName qName, String value);

    @Override
    Element addText(String text);

    @Override
    Element addCDATA(String cdata);

    @Override
    Element addComment(String comment);

    @Override
    Element addNamespace(String prefix, String uri);

    @Override
    Element createCopy();

    @Override
    Element createCopy(String name);

    @Override
    Element createCopy(org.dom4j.QName qName);

    @Override
    List elements();

    @Override
    List elements(String name);

    @Override
    List elements(org.dom4j.QName qName);

    @Override
    Iterator elementIterator();

    @Override
    Iterator elementIterator(String name);

    @Override
    List attributes();

    /** The live list of the child nodes; null for an element without any unless {@code create}. */
    List content(boolean create);

    /** Adds an attribute whose value the writers escape only when {@code escape} is true. */
    Element addAttribute(String name, String value, boolean escape);

    /** Adds a text node whose text the writers escape only when {@code escape} is true. */
    Element addText(String text, boolean escape);

    /** The value of the attribute of that name, the case of the name ignored when asked. */
    String attributeValue(String name, boolean ignoreCase);

    /**
     * Removes the attribute of that name (its case ignored when asked) and returns its value, or
     * null when there is none.
     */
    String removeAttribute(String name, boolean ignoreCase);

    /** Has the writers write this element without added line breaks or indentation. */
    void setIgnoreFormat(boolean ignoreFormat);

    /** Removes every child node. */
    void removeAllChild();

    /** Inserts the element as the child node at the index. */
    void insert(Element element, int index);

    /** Adds a conditional block or mark (node type 15, 18 or 19), or a style sheet rule (type 20) for the given selector, and returns it. */
    Element addIFElement(String condition, short type);

    /** Adds a hidden conditional comment and returns it; an empty condition makes a plain comment. */
    Element addIFComment(String condition);
}
