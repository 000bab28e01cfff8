package app.comment2;

import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.SolidContentInterface;

import app.attrs.FtRangeAttr;
import app.editor.input.TextContent;
import app.layout4.JalsaLioNode;
import app.doc.model.DocumentModel;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Represents a single item in a Smart Art graphic, containing text content,
 * range data, and document linkage information.
 */
public class JalsaLioItem {

    private String name;
    private boolean enabled;
    private String label;
    private BufferedImage thumbnail;
    /**
     * Layout: the pair count at index 0, index 1 unused, then start and end pairs from index 2
     * onward.
     */
    private long[] pointData;   // [count, 0, start1, end1, start2, end2, ...]
    private boolean external;
    private boolean pending;
    private int index;
    private ISolidObject shape;
    private ISolidObject parentShape;
    private FtRangeAttr linkedItem;
    private int depth;
    private boolean shown;
    private JalsaLioNode source;
    private boolean modified;
    private int order;
    private int scale;

    public JalsaLioItem(JalsaLioNode node) {
        name = node.getName();
        index = node.getColumn();
        linkedItem = null;
        pointData = null;
        // Order and scale both start at 5. updateFrom leaves them and all other local settings
        // unchanged.
        order = 5;
        shown = node.isShown();
        shape = (ISolidObject) node.getUserObject();
        source = node;
        scale = 5;
    }

    /**
     * Update local data from the corresponding JalsaLioNode.
     */
    public void updateFrom(JalsaLioNode node) {
        name = node.getName();
        index = node.getColumn();
        shown = node.isShown();
        shape = (ISolidObject) node.getUserObject();
        source = node;
    }

    public int getIndex() {
        return index;
    }

    public ISolidObject getShape() {
        return shape;
    }

    public JalsaLioNode getSource() {
        return source;
    }

    /** Get the type of the corresponding item in the Smart Art shape. */
    public int getSourceType() {
        return source.getType();
    }

    /** Get the style of the corresponding item in the Smart Art shape. */
    public byte getSourceStyle() {
        return (byte) source.getStyle();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BufferedImage getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(BufferedImage thumb) {
        this.thumbnail = thumb;
    }

    /** Check whether the corresponding source node is editable. */
    public boolean isSourceEditable() {
        return source.isEditable();
    }

    /** Check whether the corresponding source node is shown. */
    public boolean isSourceChecked() {
        return source.isShown();
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public ISolidObject getParentShape() {
        return parentShape;
    }

    public void setParentShape(ISolidObject parent) {
        this.parentShape = parent;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

    public boolean isPending() {
        return pending;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPendingCopy() {
        return pending;
    }

    /**
     * Check whether this item is external, pending, or has range data.
     */
    public boolean hasContent() {
        // A positive pair count counts as content. An array with a count of 0 is treated as empty.
        return external || pending || (pointData != null && pointData.length > 0 && (int) pointData[0] > 0);
    }

    /**
     * Check whether this item is external or has range data.
     */
    public boolean hasOwnData() {
        return external || (pointData != null && pointData.length > 0 && (int) pointData[0] > 0);
    }

    public long[] getPointData() {
        return pointData;
    }

    /**
     * Merge each range that starts where the previous one ends into that range.
     */
    public long[] compressPointData() {
        // With one pair or fewer there is nothing to merge, and the same array is returned. For
        // example, [3,0,0,5,5,9,12,14] becomes [2,0,0,9,12,14].
        if (pointData != null && pointData[0] > 1) {
            ArrayList compressed = new ArrayList();
            // Seeding with the first end makes the first pair compare as unequal to it, as long as
            // its start differs from its end, so it is always added first.
            long prevEnd = pointData[3];
            for (int i = 2; i < pointData.length; i += 2) {
                if (pointData[i] != prevEnd) {
                    compressed.add(Long.valueOf(pointData[i]));
                    compressed.add(Long.valueOf(pointData[i + 1]));
                } else {
                    compressed.set(compressed.size() - 1, Long.valueOf(pointData[i + 1]));
                }
                prevEnd = pointData[i + 1];
            }
            long[] result = new long[compressed.size() + 2];
            // The new count is half the number of stored values, and index 1 is left as 0.
            result[0] = compressed.size() / 2;
            for (int i = 2; i < result.length; i++) {
                result[i] = ((Long) compressed.get(i - 2)).longValue();
            }
            return result;
        }
        return pointData;
    }

    public void setPointData(long[] data) {
        pointData = data;
    }

    /**
     * Append a start/end pair to the point data array.
     */
    public void appendPointPair(long start, long end) {
        if (pointData == null) {
            pointData = new long[4];
            pointData[0] = 1L;
            pointData[1] = 0L;
            pointData[2] = start;
            pointData[3] = end;
        } else {
            long[] newData = new long[pointData.length + 2];
            // Only the count changes. The old pairs and the index 1 slot are copied as they are.
            newData[0] = (int) pointData[0] + 1;
            System.arraycopy(pointData, 1, newData, 1, pointData.length - 1);
            newData[newData.length - 2] = start;
            newData[newData.length - 1] = end;
            pointData = newData;
        }
    }

    public FtRangeAttr getLinkedItem() {
        return linkedItem;
    }

    public void setLinkedItem(FtRangeAttr item) {
        this.linkedItem = item;
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Get the start offset of this item's text in the document.
     */
    public long getStartOffset(DocumentModel model) {
        return model.getLayoutCache().offsetOf(getSourceType());
    }

    /**
     * Get the end offset of this item's text in the document.
     */
    public long getEndOffset(DocumentModel model) {
        // The end offset is the start plus the name's length, so it assumes the document text has
        // exactly the name's length.
        return getStartOffset(model) + name.length();
    }

    /**
     * Check if the given offset falls within this item's text range.
     */
    public boolean containsOffset(DocumentModel model, DocumentModel docModel, long offset) {
        long start = getStartOffset(docModel);
        // The range is only 1 wide unless the item has a linked range and its source node is not
        // shown.
        long end = start + (linkedItem != null && !isSourceChecked() ? linkedItem.computeLength(model) : 1);
        return offset >= start && offset < end;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Retrieve all child items (linked ranges) associated with this item.
     */
    public ArrayList getChildItems() {
        if (shape == null) {
            return null;
        }
        SolidContentInterface content = shape.getDataByPointer();
        if (content instanceof TextContent) {
            DocumentModel model = ((TextContent) content).getModel().getDocument();
            long start = getStartOffset(model);
            ArrayList items = new ArrayList();
            long remaining = name.length();
            // Ranges are collected until they cover the name's length. A range of zero length
            // would make this loop run forever.
            while (remaining > 0) {
                FtRangeAttr range = (FtRangeAttr) model.getRangeAt(start);
                items.add(range);
                long len = range.computeLength(model);
                remaining -= len;
                start += len;
            }
            return items;
        }
        return null;
    }

    /**
     * Get the DocumentModel for this item's content.
     */
    public DocumentModel getOwnerDocument() {
        // This throws if no shape is set, unlike getChildItems.
        SolidContentInterface content = shape.getDataByPointer();
        if (content instanceof TextContent) {
            return ((TextContent) content).getModel().getDocument();
        }
        return null;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean needsSave() {
        // The item is saved if either the source node is dirty or the item was changed locally.
        return source.isDirty() || modified;
    }
}
