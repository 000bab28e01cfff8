package org.milato.tree;

import java.util.List;

import org.dom4j.tree.AbstractBranch;

/**
 * A live view of the children or attributes of an element of the tree.
 */
public class ContentListFacade<T extends org.dom4j.Node> extends org.dom4j.tree.ContentListFacade<T> {

    public ContentListFacade(AbstractBranch branch, List<T> content) {
        super(branch, content);
    }
}
