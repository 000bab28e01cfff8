/*
 * Holds the attributes of one page range as parallel arrays (values, presence flags, widths,
 * heights), a separator character and five boolean flags, and stores them as one row of a DoorData
 * table. The id constructor reads slots 1 to 10 of a row in the same order that save writes them,
 * and save puts the row's own id in slot 0. The single-index setters grow their array to index + 1
 * when needed. The flag, width and height getters create default arrays sized to values when none
 * is set. A storedId of 0 marks an unsaved object: the first save adds a row, and later saves
 * overwrite that row.
 */
package app.attributes;

import emo.doors.DoorData;

import app.layout.page.PageAttributes;

/**
 * 将当前状态保存数据库
 */
public class RangeAttributes implements PageAttributes {

    /**
     * 句柄
     */
    private int storedId;

    /**
     * 值
     */
    private int[] values;

    //标记数组
    private boolean[] present;

    //宽度数组
    private int[] widths;

    //高度数组
    private int[] heights;

    //分割符
    private char separator = ',';

    private boolean wrapText;

    private boolean shrinkToFit;

    private boolean locked;

    private boolean hidden;

    private boolean bold;

    public int minRow, maxRow, minCol, maxCol;

    /**
     * Leaves every array null and storedId at 0; clone starts from this and then fills the fields
     * in.
     */
    public RangeAttributes() {
    }

    /**
     * The arrays are kept by reference, so later changes the caller makes to them show up here.
     * storedId stays 0, so the first save adds a new row.
     */
    public RangeAttributes(int[] values, boolean[] present, int[] widths,
                           int[] heights, char separator, boolean wrapText, boolean shrinkToFit,
                           boolean locked, boolean bold, boolean hidden) {

        this.values = values;
        this.present = present;
        this.widths = widths;
        this.heights = heights;
        this.separator = separator;
        this.wrapText = wrapText;
        this.shrinkToFit = shrinkToFit;
        this.locked = locked;
        this.bold = bold;
        this.hidden = hidden;
    }

    /**
     * 使用句柄从数据中获取保存过的值
     */
    public RangeAttributes(int id, DoorData data) {
        // If no row comes back, values becomes a single zero entry and storedId stays 0, so a
        // later save adds a row instead of updating this one.
        Object[] os = data.getRow(id);
        if (os == null) {
            values = new int[1];
            return;
        }
        storedId = id;
        // Each slot is type-checked before the cast. A null or mistyped slot leaves its field at
        // the default: a null array, ',' or false.
        if (os[1] instanceof int[]) {
            values = (int[]) os[1];
        }
        if (os[2] instanceof boolean[]) {
            present = (boolean[]) os[2];
        }
        if (os[3] instanceof int[]) {
            widths = (int[]) os[3];
        }
        if (os[4] instanceof int[]) {
            heights = (int[]) os[4];
        }
        if (os[5] instanceof Character) {
            separator = (Character) os[5];
        }
        if (os[6] instanceof Boolean) {
            wrapText = (Boolean) os[6];
        }
        if (os[7] instanceof Boolean) {
            shrinkToFit = (Boolean) os[7];
        }
        if (os[8] instanceof Boolean) {
            locked = (Boolean) os[8];
        }
        if (os[9] instanceof Boolean) {
            bold = (Boolean) os[9];
        }
        if (os[10] instanceof Boolean) {
            hidden = (Boolean) os[10];
        }
    }

    @Override
    public boolean[] getFlagBits() {
        // Missing flags default to all true, one per value. For example, three values give {true,
        // true, true}. If values is null as well, null is returned.
        if (present == null && values != null) {
            present = new boolean[values.length];

            for (int i = present.length; --i >= 0; ) {
                present[i] = true;
            }
        }
        return present;
    }

    @Override
    public void setFlagBits(boolean[] p) {
        present = p;
    }

    @Override
    public void setFlagAt(int index, boolean p) {
        // Grows as needed. For example, if present has length 2 and index is 4, a new array of
        // length 5 gets the two old flags, and slots 2 and 3 are false. A negative index throws.
        if (present == null) {
            present = new boolean[index + 1];
        } else {
            if (index >= present.length) {
                boolean[] na = new boolean[index + 1];
                System.arraycopy(present, 0, na, 0, present.length);

                present = na;
            }
        }
        present[index] = p;
    }

    @Override
    public int[] getValueArray() {
        return values;
    }

    @Override
    public void setValueArray(int[] v) {
        values = v;
    }

    @Override
    public void setValueAt(int index, int v) {
        // Same growth rule as setFlagAt: new slots between the old length and index are 0.
        if (values == null) {
            values = new int[index + 1];
        } else {
            if (index >= values.length) {
                int[] na = new int[index + 1];
                System.arraycopy(values, 0, na, 0, values.length);

                values = na;
            }
        }
        values[index] = v;
    }

    @Override
    public int[] getHeights() {
        // Missing heights become an array of zeros sized to values. If values is null, this stays
        // null.
        if (heights == null) {
            if (values != null) {
                heights = new int[values.length];
            }
        }
        return heights;
    }

    @Override
    public void setHeights(int[] v) {
        heights = v;
    }

    @Override
    public void setHeightAt(int index, int v) {
        // Grows to index + 1 and copies the old heights; any gap is filled with 0.
        if (heights == null) {
            heights = new int[index + 1];
        } else {
            if (index >= heights.length) {
                int[] na = new int[index + 1];
                System.arraycopy(heights, 0, na, 0, heights.length);

                heights = na;
            }
        }
        heights[index] = v;
    }

    @Override
    public int[] getWidths() {
        // Missing widths become zeros sized to values, as heights do.
        if (widths == null) {
            if (values != null) {
                widths = new int[values.length];
            }
        }
        return widths;
    }

    @Override
    public void setWidths(int[] v) {
        widths = v;
    }

    @Override
    public void setWidthAt(int index, int v) {
        // Grows to index + 1 in the same way as setHeightAt.
        if (widths == null) {
            widths = new int[index + 1];
        } else {
            if (index >= widths.length) {
                int[] na = new int[index + 1];
                System.arraycopy(widths, 0, na, 0, widths.length);

                widths = na;
            }
        }
        widths[index] = v;
    }

    @Override
    public void setLocked(boolean v) {
        locked = v;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public void setHidden(boolean v) {
        hidden = v;
    }

    @Override
    public Object clone() {
        RangeAttributes a = new RangeAttributes();
        // All four arrays must be non-null here, or clone throws. storedId and the min/max bounds
        // are not copied, so the copy saves as a new row.
        a.values = (int[]) values.clone();
        a.present = (boolean[]) present.clone();
        a.widths = (int[]) widths.clone();
        a.heights = (int[]) heights.clone();
        a.separator = separator;
        a.wrapText = wrapText;
        a.shrinkToFit = shrinkToFit;
        a.locked = locked;
        a.bold = bold;
        a.hidden = hidden;

        return a;
    }

    @Override
    public void reset() {
        // storedId and the flags are kept, so a save after reset overwrites the same row with null
        // arrays.
        values = null;
        present = null;
        widths = null;
        heights = null;
    }

    @Override
    public int save(DoorData data) {

        // When storedId is 0, indexOfAll gets the full row with a placeholder 0 in slot 0, and its
        // result becomes storedId. Slot 0 is then rewritten with that id.
        if (storedId == 0) {
            storedId = data.indexOfAll(new Object[]{0, values, present, widths, heights,
                    separator, wrapText, shrinkToFit, locked, bold, hidden});

            data.setValueAt(storedId, 0, storedId);
        } else {
            // Later saves replace every slot of the same row, in the order the id constructor
            // reads them back.
            data.setAllFromArray(storedId, new Object[]{storedId, values, present, widths, heights,
                    separator, wrapText, shrinkToFit, locked, bold, hidden});
        }
        return storedId;
    }

    @Override
    public void setPresentFirst(boolean v) {
        // The First, Second and Third setters map to indices 0, 1 and 2 and share the growth rules
        // above.
        setFlagAt(0, v);
    }

    @Override
    public void setPresentSecond(boolean v) {
        setFlagAt(1, v);
    }

    @Override
    public void setPresentThird(boolean v) {
        setFlagAt(2, v);
    }

    @Override
    public void setValueFirst(int v) {
        setValueAt(0, v);
    }

    @Override
    public void setValueSecond(int v) {
        setValueAt(1, v);
    }

    @Override
    public void setValueThird(int v) {
        setValueAt(2, v);
    }

    @Override
    public void setWidthFirst(byte v) {
        // The byte width is widened to int before it is stored.
        setWidthAt(0, v);
    }

    @Override
    public void setWidthSecond(byte v) {
        setWidthAt(1, v);
    }

    @Override
    public void setWidthThird(byte v) {
        setWidthAt(2, v);
    }

    @Override
    public void setHeightFirst(int v) {
        setHeightAt(0, v);
    }

    @Override
    public void setHeightSecond(int v) {
        setHeightAt(1, v);
    }

    @Override
    public void setHeightThird(int v) {
        setHeightAt(2, v);
    }

    @Override
    public void setWrapText(boolean v) {
        wrapText = v;
    }

    @Override
    public boolean isWrapText() {
        return wrapText;
    }

    @Override
    public char getSeparator() {
        return separator;
    }

    @Override
    public void setSeparator(char v) {
        separator = v;
    }

    @Override
    public boolean isShrinkToFit() {
        return shrinkToFit;
    }

    @Override
    public void setShrinkToFit(boolean v) {
        shrinkToFit = v;
    }

    @Override
    public void setHiddenCode(int v) {
        // A code of 1 means shown and any other code means hidden. getHiddenCode returns only 0 or
        // 1, so a code of 2 reads back as 0.
        hidden = v != 1;
    }

    @Override
    public int getHiddenCode() {
        return hidden ? 0 : 1;
    }

    @Override
    public boolean isBold() {
        return bold;
    }

    @Override
    public void setBold(boolean v) {
        bold = v;
    }
}
