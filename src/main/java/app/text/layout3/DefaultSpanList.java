package app.text.layout3;

import doc.api.text.layout.AbstractLayoutNode;

/**
 * Adds nothing to AbstractLayoutNode.
 */
public class DefaultSpanList extends AbstractLayoutNode{

}
