package org.milato;

/**
 * A node of the XML tree that the import and export filters build. The tree stands on dom4j; its
 * parent and document are the tree's own types, and dispose() lets go of what the node holds once
 * a filter is done with it.
 */
public interface Node extends org.dom4j.Node {

    @Override
    Element getParent();

    @Override
    Document getDocument();

    /** Releases what the node holds and detaches it from its parent. */
    void dispose();
}
