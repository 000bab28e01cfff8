package org.milato;

import org.ixsator.css.WStyleSheet;

/**
 * A document of the tree. Beyond the dom4j document it keeps the name of the file it came from,
 * properties that its parser sets (such as "SourceURL"), the style sheet gathered from an HTML
 * source and the handlers that are told of elements, by path, while the document is parsed.
 */
public interface Document extends org.dom4j.Document, Node {

    @Override
    Element getRootElement();

    @Override
    Element addElement(String name);

    @Override
    Element addElement(String qualifiedName, String namespaceURI);

    @Override
    Element addElement(org.dom4j.QName qName);

    @Override
    Node node(int index);

    String getFileName();

    void setFileName(String fileName);

    Object getProperty(String key);

    void setProperty(String key, Object value);

    /** The style sheet of an HTML document, made on first use. */
    WStyleSheet getWStyleSheet();

    /** The HEAD element of an HTML document, or null. */
    Element getHead();

    /** The BODY element of an HTML document, or null. */
    Element getBody();

    /** The text of the TITLE element of an HTML document, or null. */
    String getTitle();

    DispatchHandler getDispatchHandler();

    void setDispatchHandler(DispatchHandler handler);

    /** Has the handler told of each element at that path (such as "/HTML/BODY/P") while parsing. */
    void addHandler(String path, ElementHandler handler);

    void removeHandler(String path);
}
