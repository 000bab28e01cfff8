/*
 * Extends the dom4j document so that it makes its elements through this tree's DocumentFactory,
 * and adds a file name, a property map, a style sheet and a dispatch handler, each created only
 * when first needed. getHead, getBody and getTitle find their elements by name among direct
 * children, using childOf. dispose releases the root, the top-level content, the handler, the
 * properties and the style sheet, leaving an empty document.
 */
package org.milato.tree;

import java.util.HashMap;
import java.util.Map;

import org.ixsator.css.WStyleSheet;
import org.milato.DispatchHandler;
import org.milato.Document;
import org.milato.DocumentFactory;
import org.milato.Element;
import org.milato.ElementHandler;
import org.milato.Node;

/**
 * A document of the tree.
 */
public class DefaultDocument extends org.dom4j.tree.DefaultDocument implements Document {

    private String fileName;
    private Map<String, Object> properties;
    private WStyleSheet styleSheet;
    private DispatchHandler dispatchHandler;

    @Override
    protected DocumentFactory getDocumentFactory() {
        // dom4j's addElement builds new elements through this factory, which is what lets the
        // addElement overrides cast their results to Element.
        return DocumentFactory.getInstance();
    }

    @Override
    public Element getRootElement() {
        return (Element) super.getRootElement();
    }

    @Override
    public Element addElement(String name) {
        return (Element) super.addElement(name);
    }

    @Override
    public Element addElement(String qualifiedName, String namespaceURI) {
        return (Element) super.addElement(qualifiedName, namespaceURI);
    }

    @Override
    public Element addElement(org.dom4j.QName qName) {
        return (Element) super.addElement(qName);
    }

    @Override
    public Node node(int index) {
        return (Node) super.node(index);
    }

    @Override
    public Element getParent() {
        return null;
    }

    @Override
    public Document getDocument() {
        return this;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Object getProperty(String key) {
        // The map is created on the first setProperty, so until then every key reads as null.
        return properties == null ? null : properties.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new HashMap<String, Object>();
        }
        properties.put(key, value);
    }

    @Override
    public WStyleSheet getWStyleSheet() {
        // A later call after dispose creates a fresh, empty style sheet rather than returning
        // null.
        if (styleSheet == null) {
            styleSheet = new WStyleSheet();
        }
        return styleSheet;
    }

    private Element childOf(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        // Only direct children are scanned, in order, and the first matching element wins. A null
        // parent (no root, or no HEAD for getTitle) gives null.
        for (int i = 0, n = parent.nodeCount(); i < n; i++) {
            Node node = parent.node(i);
            // Names are compared ignoring case, so head, Head and HEAD all match.
            if (node.getNodeType() == ELEMENT_NODE && name.equalsIgnoreCase(node.getName())) {
                return (Element) node;
            }
        }
        return null;
    }

    @Override
    public Element getHead() {
        return childOf(getRootElement(), "HEAD");
    }

    @Override
    public Element getBody() {
        return childOf(getRootElement(), "BODY");
    }

    @Override
    public String getTitle() {
        // TITLE is looked for only among HEAD's own children, so one nested deeper or placed in
        // BODY is not found.
        Element title = childOf(getHead(), "TITLE");
        return title == null ? null : title.getText();
    }

    @Override
    public DispatchHandler getDispatchHandler() {
        return dispatchHandler;
    }

    @Override
    public void setDispatchHandler(DispatchHandler handler) {
        this.dispatchHandler = handler;
    }

    @Override
    public void addHandler(String path, ElementHandler handler) {
        // The first handler added creates the dispatcher; removeHandler never creates one.
        if (dispatchHandler == null) {
            dispatchHandler = new DispatchHandler();
        }
        dispatchHandler.addHandler(path, handler);
    }

    @Override
    public void removeHandler(String path) {
        if (dispatchHandler != null) {
            dispatchHandler.removeHandler(path);
        }
    }

    /** Lets go of the content, the handlers, the properties and the style sheet. */
    @Override
    public void dispose() {
        Element root = getRootElement();
        if (root != null) {
            // The root disposes its subtree before clearContent empties the document's top-level
            // node list.
            root.dispose();
        }
        clearContent();
        if (dispatchHandler != null) {
            // setDispatchHandler can install a handler held elsewhere, so this reset also affects
            // every other holder of it.
            dispatchHandler.resetHandlers();
            dispatchHandler = null;
        }
        properties = null;
        if (styleSheet != null) {
            styleSheet.dispose();
            styleSheet = null;
        }
    }
}
