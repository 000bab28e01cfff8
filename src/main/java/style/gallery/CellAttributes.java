/*
 * Holds one table style's data for the gallery as a CharacterRun: ids, tooltip, spans, a dirty
 * flag and a visible flag. It also keeps border values, packed run colors, per-region style ids
 * and a lazily created cache of CellSlot overrides. The DoorData given at construction turns
 * styleId into properties. clear() drops the arrays, releases every cached slot and forgets the
 * sheet, so no getter that touches those fields may be called afterwards.
 */
package style.gallery;

import app.doc.table.api.CharacterRun;
import app.props.ObjectProperties;
import app.shape.draw.ArrayUtils2;
import emo.doors.DoorData;

public class CellAttributes implements CharacterRun {
    private int groupIndex = -1;
    private int styleId = -1;
    private String tooltip;
    private boolean dirty;
    private int rowSpan = 1;
    private int colSpan = 1;
    /**
     * Nine slots, all set to -1 at construction; the accessors read and write only indexes 0, 2,
     * 3, 7 and 8.
     */
    private int[] borderValues;
    /**
     * Flat triples, three ints per position; while null, every run getter returns -1.
     */
    private int[] runColors;
    /**
     * Created on the first putOverride and released by clear.
     */
    private CellCache overrides;
    private DoorData sheet;
    private boolean visible;
    /**
     * Flat triples of fill id, cell-attribute id and range id for each region, read through
     * getRegionId.
     */
    private int[] cellStyleIds;

    public CellAttributes(DoorData sheet) {
        this.sheet = sheet;
        this.borderValues = new int[9];
        ArrayUtils2.fillInts(this.borderValues, -1);
    }

    @Override
    public ObjectProperties getProperties() {
        if (this.styleId >= 0) {
            // A negative styleId returns null without touching the sheet; otherwise the entry
            // styleId under key 128 of the sheet is cast to ObjectProperties.
            return (ObjectProperties) this.sheet.getAt(128, this.styleId);
        }
        return null;
    }

    @Override
    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    @Override
    public int getGroupIndex() {
        return this.groupIndex;
    }

    @Override
    public void setGroupIndex(int groupIdx) {
        this.groupIndex = groupIdx;
    }

    @Override
    public String getTooltip() {
        return this.tooltip;
    }

    @Override
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return this.dirty;
    }

    @Override
    public int getBorderValue0() {
        return this.borderValues[0];
    }

    @Override
    public void setBorderValue0(int value) {
        this.borderValues[0] = value;
    }

    @Override
    public int getBorderValue2() {
        return this.borderValues[2];
    }

    @Override
    public void setBorderValue2(int value) {
        this.borderValues[2] = value;
    }

    @Override
    public int getBorderValue3() {
        return this.borderValues[3];
    }

    @Override
    public void setBorderValue3(int value) {
        this.borderValues[3] = value;
    }

    @Override
    public int getBorderValue7() {
        return this.borderValues[7];
    }

    @Override
    public void setBorderValue7(int value) {
        this.borderValues[7] = value;
    }

    @Override
    public int getBorderValue8() {
        return this.borderValues[8];
    }

    @Override
    public void setBorderValue8(int value) {
        this.borderValues[8] = value;
    }

    @Override
    public void setRunColors(int[] runColors) {
        this.runColors = runColors;
    }

    @Override
    public int getRunFirst(int pos) {
        // Position pos covers runColors[3*pos] to runColors[3*pos+2], so pos 2 reads indexes 6, 7
        // and 8. Only null is checked, so a pos past the array end throws.
        return this.runColors != null ? this.runColors[3 * pos] : -1;
    }

    @Override
    public int getRunSecond(int pos) {
        return this.runColors != null ? this.runColors[3 * pos + 1] : -1;
    }

    @Override
    public int getRunThird(int pos) {
        return this.runColors != null ? this.runColors[3 * pos + 2] : -1;
    }

    @Override
    public int getRowSpan() {
        return this.rowSpan;
    }

    @Override
    public void setRowSpan(int rowSpan) {
        this.rowSpan = rowSpan;
    }

    @Override
    public int getColSpan() {
        return this.colSpan;
    }

    @Override
    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    @Override
    public boolean hasRunColor(int pos) {
        // True when any of the three values for pos is non-negative; false when no run colors are
        // set.
        return this.runColors != null && (this.runColors[3 * pos] >= 0 || this.runColors[3 * pos + 1] >= 0 || this.runColors[3 * pos + 2] >= 0);
    }

    @Override
    public void clear() {
        // With the array nulled, the border getters and setters throw NullPointerException after
        // clear.
        this.borderValues = null;
        this.runColors = null;

        if (this.overrides != null) {
            // Each cached slot is released before the cache itself is dropped.
            this.overrides.clear();
            this.overrides = null;
        }

        this.sheet = null;
    }

    @Override
    public CellSlot getOverride(int index) {
        return this.overrides != null ? this.overrides.getEntry(index) : null;
    }

    @Override
    public void putOverride(int index, CellSlot value) {
        if (this.overrides == null) {
            this.overrides = new CellCache();
        }

        // If the index already holds an override, the first value is kept, because
        // CellCache.putEntry ignores later puts.
        this.overrides.putEntry(index, value);
    }

    @Override
    public int getStyleId() {
        return this.styleId;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setCellStyleIds(int[] cellStyleIds) {
        this.cellStyleIds = cellStyleIds;
    }

    /**
     * Reads slot region * 3 + part of the region ids; -1 when no ids are set or the slot lies
     * beyond them.
     */
    private int getRegionId(int region, int part) {
        int index = region * 3 + part;
        // For region 1 and part 2 the index is 5, the last slot of a six-int array; region 2 would
        // go past the end and return -1.
        if (this.cellStyleIds == null || region < 0 || index >= this.cellStyleIds.length) {
            return -1;
        }
        return this.cellStyleIds[index];
    }

    @Override
    public int getFillId(int region) {
        return getRegionId(region, 0);
    }

    @Override
    public int getCellAttrId(int region) {
        return getRegionId(region, 1);
    }

    @Override
    public int getRangeId(int region) {
        return getRegionId(region, 2);
    }

    @Override
    public boolean hasRegion(int region) {
        // A region counts as present when any of its three ids differs from -1, so other negative
        // ids also count.
        return getRegionId(region, 0) != -1 || getRegionId(region, 1) != -1
                || getRegionId(region, 2) != -1;
    }
}
