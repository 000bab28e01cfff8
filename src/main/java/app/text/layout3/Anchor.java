package app.text.layout3;

import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import emo.commonkit.font.FontConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the laid-out text that objects and positions are anchored to: a page, a line, a run.
 * What is worked out from the node's place in the layout tree and from its bounds is given here.
 */
public interface Anchor extends LayoutNode {

    /** The distance from the top of the node to its baseline, as the layout set it. */
    float getBaseline();

    /**
     * Paints the node as a page of the view (PageLayoutView paints its pages through this); flag
     * goes to the page's own painting. The pages (CellBorder, PageView) override it; another node
     * paints as LayoutNode.paint does.
     */
    default void paintPage(FontConfig g, LayoutParams params, float x, float y, float scale, boolean flag) {
        paint(g, params, x, y, scale);
    }

    /** The place of the node among the children of its parent, from 0. */
    default int getPageIndex() {
        int i = 0;
        for (LayoutNode p = getPrevious(); p != null; p = p.getPrevious()) {
            i++;
        }
        return i;
    }

    /** The number of the page, from 1. */
    default int getPageNumber() {
        return getPageIndex() + 1;
    }

    default int getGlobalIndex() {
        return getPageIndex();
    }

    default int getLastIndex() {
        int i = -1;
        for (LayoutNode c = getFirst(); c != null; c = c.getNext()) {
            i++;
        }
        return i;
    }

    default int getDepth() {
        int d = 0;
        for (LayoutNode p = getParent(); p != null; p = p.getParent()) {
            d++;
        }
        return d;
    }

    default LayoutNode getNode() {
        return this;
    }

    /** The children, in order. */
    default List<LayoutNode> getChildren() {
        List<LayoutNode> list = new ArrayList<LayoutNode>();
        for (LayoutNode c = getFirst(); c != null; c = c.getNext()) {
            list.add(c);
        }
        return list;
    }

    default List<LayoutNode> getNodes() {
        return getChildren();
    }

    /** The first leaf under the node: its first child, followed down to a child without children; null when it has none. */
    default LayoutNode getFirstLeaf() {
        LayoutNode leaf = getFirst();
        if (leaf == null) {
            return null;
        }
        for (LayoutNode c = leaf.getFirst(); c != null; c = c.getFirst()) {
            leaf = c;
        }
        return leaf;
    }

    /** The last leaf under the node: its last child, followed down to a child without children; null when it has none. */
    default LayoutNode getLastLeaf() {
        LayoutNode leaf = getLast();
        if (leaf == null) {
            return null;
        }
        for (LayoutNode c = leaf.getLast(); c != null; c = c.getLast()) {
            leaf = c;
        }
        return leaf;
    }

    /** The place and size of the node, as a new bounds. */
    default Bounds2 getBounds() {
        return new Bounds(getX(), getY(), getWidth(), getHeight());
    }

    default float getX2() {
        return getX() + getWidth();
    }

    default float getY2() {
        return getY() + getHeight();
    }

    default float getOffsetX() {
        return getX();
    }

    default float getOffsetY() {
        return getY();
    }

    default long getParagraphStart(DocumentModel doc) {
        return getStartOffset(doc);
    }

    /** Whether the node holds no children and no text. */
    default boolean isBlank() {
        return isEmptyElement();
    }

    default boolean isEmptyPage() {
        return getFirst() == null;
    }

    /** Whether the node has to be laid out again. */
    boolean isDirty();

    void setLocked(boolean locked);
}
