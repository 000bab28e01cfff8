/*
 * Static shortcuts that pass each call to the shared DocumentFactory, so the documents and
 * elements made here are the tree's own types and share its name cache.
 */
package org.milato;

/**
 * Makes documents and elements of the tree.
 */
public final class DocumentHelper {

    /**
     * Private, so the class is used only through its static methods.
     */
    private DocumentHelper() {
    }

    public static Document createDocument() {
        return DocumentFactory.getInstance().createDocument();
    }

    public static Document createDocument(Element rootElement) {
        return DocumentFactory.getInstance().createDocument(rootElement);
    }

    public static Element createElement(org.dom4j.QName qName) {
        return DocumentFactory.getInstance().createElement(qName);
    }

    public static Element createElement(String name) {
        return DocumentFactory.getInstance().createElement(name);
    }
}
