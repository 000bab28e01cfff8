/*
 * Wraps ICEpdf outline items as tree nodes whose children are created lazily. The first
 * getChildCount call builds one child node per sub-item. The expanded field records that this has
 * happened. expandAll walks only subtrees whose children are already loaded.
 */
package app.outline;

import emo.ebeans.ETreeNode;

import org.icepdf.core.pobjects.OutlineItem;

public class OutlineItemNode extends ETreeNode {

    /**
     * True once loadChildren has added the sub-item nodes; from then on the children are never
     * rebuilt.
     */
    private boolean expanded = false;

    public OutlineItemNode(OutlineItem data) {
        super(data);
        // A non-negative COUNT_KEY value sets flag 2 before any children are loaded.
        if (data.getInt(OutlineItem.COUNT_KEY) >= 0) {
            setFlag(2);
        }
    }

    public String getTitle2() {
        OutlineItem node = (OutlineItem) getUserObject();
        return node.getTitle().trim();
    }

    public void expandAll() {
        // A node whose children were never loaded stops the walk, so nothing new is created here.
        if (!expanded) {
            return;
        }

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            OutlineItemNode node = (OutlineItemNode) getChildAt(i);
            node.expandAll();
        }
    }

    /**
     * @return count of children.
     */
    @Override
    public int getChildCount() {
        // Every child count query loads children first, so callers see the sub-items without an
        // explicit load step.
        loadChildren();
        return super.getChildCount();
    }

    private void loadChildren() {
        if (expanded) {
            return;
        }
        // The flag is set before adding, so any later call returns at once and sub-items are never
        // added twice.
        expanded = true;
        OutlineItem node = (OutlineItem) getUserObject();
        int count = node.getSubItemCount();
        for (int i = 0; i < count; i++) {
            OutlineItem subItem = node.getSubItem(i);
            add(new OutlineItemNode(subItem));
        }
    }
}
