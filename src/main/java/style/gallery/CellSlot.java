package style.gallery;

import java.util.Arrays;

/**
 * The built style of one table cell: the attribute ids of its fill, of its six border sides and of
 * its range, merged from the table style's regions by StyleGallery. It is kept in a CellCache under
 * its key; the cache releases it when it is cleared. An id of -1 stands for none.
 */
public class CellSlot {
    /** Number of border slots: left, right, top and bottom (0-3), and 4 and 5, which readBorderSettings also visits. */
    private static final int BORDER_COUNT = 6;

    /** The range attribute id (in table 268435531), read as the cell's attribute 195. */
    public int attrValue = -1;

    /** The fill attribute id (in table 268435469). */
    public int colorIndex = -1;

    private int[] borderAttrIds;

    public CellSlot() {
        this.borderAttrIds = new int[BORDER_COUNT];
        Arrays.fill(this.borderAttrIds, -1);
    }

    public void setFillId(int fillId) {
        this.colorIndex = fillId;
    }

    /**
     * The border attribute id of side index, or -1.
     */
    public int getBorderAttrId(int index) {
        return this.borderAttrIds[index];
    }

    public void setBorderAttrId(int index, int attrId) {
        this.borderAttrIds[index] = attrId;
    }

    public void setRangeId(int rangeId) {
        this.attrValue = rangeId;
    }

    /** Frees what the slot holds: every id reads as none afterwards. */
    public void release() {
        this.attrValue = -1;
        this.colorIndex = -1;
        Arrays.fill(this.borderAttrIds, -1);
    }
}
