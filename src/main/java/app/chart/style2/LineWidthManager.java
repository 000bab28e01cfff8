/*
 * Keeps one shared set of line-style entries and offers width choices for each line type to a
 * picker. The items array holds one FrameEdge per line type, shifted up by one so that slot 0 is a
 * placeholder. selectedIndex and activeIndex each point at a slot, and the line type is that slot
 * minus one. The line type picks an entry in tableIndex, which picks a row of widthTables.
 * getSelectedWidthItems and getActiveWidthItems turn that row into new FrameEdge entries that
 * carry the current color, and getInstance creates the single instance on its first call.
 */
package app.chart.style2;

import java.awt.Color;

import app.props.ColorScheme;

public class LineWidthManager {
    /**
     * Public and writable, so code outside getInstance can replace or clear the shared instance.
     */
    public static LineWidthManager instance;
    /**
     * Both indices start at 1, the slot of line type 0; they count slots, which sit one above the
     * line type.
     */
    private int activeIndex = 1;
    private int selectedIndex = 1;
    /**
     * Each row lists width choices: row 0 has nine widths from 0.25 to 6.0, while row 4 has only
     * 0.75 and 1.5.
     */
    private Object[] widthTables = new Object[]{new float[]{0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.25f, 3.0f, 4.5f, 6.0f}, new float[]{0.25f, 0.5f, 0.75f, 1.5f, 2.25f, 3.0f}, new float[]{1.5f, 2.25f, 3.0f, 4.5f, 6.0f}, new float[]{0.25f, 0.5f, 0.75f, 1.0f, 1.5f, 2.25f, 3.0f, 4.5f}, new float[]{0.75f, 1.5f}, new float[]{0.75f}, new float[]{3.0f}, new float[]{0.75f, 1.5f, 2.25f, 3.0f, 4.5f, 6.0f}};
    // Maps a line type to its row in widthTables.
    private final int[] tableIndex;
    /**
     * Slot 0 holds type -1 with width -1.0; slot n holds type n-1 with a default width of 0.5, 3.0
     * or 0.75 depending on the type.
     */
    private FrameEdge[] items = new FrameEdge[]{new FrameEdge(-1, null, -1.0f), new FrameEdge(0, null, 0.5f), new FrameEdge(1, null, 0.5f), new FrameEdge(2, null, 0.5f), new FrameEdge(3, null, 0.5f), new FrameEdge(4, null, 0.5f), new FrameEdge(5, null, 0.5f), new FrameEdge(6, null, 0.5f), new FrameEdge(7, null, 0.5f), new FrameEdge(8, null, 3.0f), new FrameEdge(9, null, 3.0f), new FrameEdge(10, null, 3.0f), new FrameEdge(11, null, 3.0f), new FrameEdge(12, null, 3.0f), new FrameEdge(13, null, 3.0f), new FrameEdge(14, null, 3.0f), new FrameEdge(15, null, 3.0f), new FrameEdge(16, null, 3.0f), new FrameEdge(17, null, 0.75f), new FrameEdge(18, null, 0.75f), new FrameEdge(19, null, 3.0f), new FrameEdge(20, null, 3.0f), new FrameEdge(21, null, 3.0f), new FrameEdge(22, null, 0.75f), new FrameEdge(23, null, 0.75f)};

    public static LineWidthManager getInstance() {
        if (instance == null) {
            instance = new LineWidthManager();
        }
        return instance;
    }

    /**
     * Entries left unset stay 0, so types 0–5, 11, 12, 14–16, 22 and 23 all use row 0 of
     * widthTables.
     */
    private LineWidthManager() {
        int[] nArray = new int[24];
        nArray[6] = 1;
        nArray[7] = 1;
        nArray[8] = 2;
        nArray[9] = 2;
        nArray[10] = 2;
        nArray[13] = 3;
        nArray[17] = 4;
        nArray[18] = 5;
        nArray[19] = 6;
        nArray[20] = 7;
        nArray[21] = 7;
        this.tableIndex = nArray;
    }

    /**
     * Sets the color on the selected item and then on every non-null slot, including placeholder
     * slot 0.
     */
    public void setColor(Color oldColor) {
        this.items[this.selectedIndex].setColor(oldColor);
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] == null) continue;
            this.items[i].setColor(oldColor);
        }
    }

    public Color getColor() {
        return this.items[this.selectedIndex].getColor();
    }

    public void setWidth(float selectedWidth) {
        this.items[this.selectedIndex].setWidth(selectedWidth);
    }

    public float getWidth() {
        return this.items[this.selectedIndex].getWidth();
    }

    public FrameEdge getCurrentItem() {
        return this.items[this.selectedIndex];
    }

    public void setCurrentItem(FrameEdge current) {
        this.items[this.selectedIndex] = current;
    }

    public FrameEdge[] getItems() {
        return this.items;
    }

    /**
     * Copies elements[0], elements[1] and so on into slot 1 onward and leaves slot 0 alone;
     * elements needs at least items.length - 1 entries or the loop throws. If either array is
     * null, nothing changes.
     */
    public void setItems(FrameEdge[] elements) {
        if (this.items == null || elements == null) {
            return;
        }
        for (int i = 1; i < this.items.length; ++i) {
            this.items[i] = elements[i - 1];
        }
    }

    /**
     * Example: selectedIndex 9 gives type 8, and tableIndex[8] is 2. The result is five entries of
     * type 8 with widths 1.5, 2.25, 3.0, 4.5 and 6.0, each with the selected item's color.
     */
    public FrameEdge[] getSelectedWidthItems() {
        Color color = this.getColor();
        int index = this.getSelectedPosition();
        float[] widths = (float[])this.widthTables[this.tableIndex[index]];
        FrameEdge[] result = new FrameEdge[widths.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new FrameEdge(index, color, widths[i]);
        }
        return result;
    }

    /**
     * Returns the internal array itself, so writes by the caller change later width lookups.
     */
    public int[] getTableIndices() {
        return this.tableIndex;
    }

    public int getSelectedPosition() {
        return this.selectedIndex - 1;
    }

    /**
     * Values above 64 fall back to 1, and other values are kept as given. Later lookups need the
     * value within items, and within 1 to 24 for the width lists.
     */
    public void setSelectedIndex(int selectedIndex) {
        if (selectedIndex > 64) {
            selectedIndex = 1;
        }
        this.selectedIndex = selectedIndex;
    }

    /**
     * Does the same lookup as getSelectedWidthItems, but uses activeIndex and the active item's
     * color.
     */
    public FrameEdge[] getActiveWidthItems() {
        Color color = this.getActiveColor();
        int index = this.getActiveTableIndex();
        float[] widths = (float[])this.widthTables[this.tableIndex[index]];
        FrameEdge[] result = new FrameEdge[widths.length];
        for (int i = 0; i < result.length; ++i) {
            result[i] = new FrameEdge(index, color, widths[i]);
        }
        return result;
    }

    public FrameEdge getActiveItem() {
        return this.items[this.activeIndex];
    }

    public void setActiveColor(Color activeColor) {
        this.items[this.activeIndex].setColor(activeColor);
    }

    public void setActiveValue(int activeType) {
        this.items[this.activeIndex].setIndex(activeType);
    }

    public int getActiveValue() {
        return this.items[this.activeIndex].getIndex();
    }

    public void setActiveType(ColorScheme activeType) {
        this.items[this.activeIndex].setScheme(activeType);
    }

    public ColorScheme getActiveType() {
        return this.items[this.activeIndex].getScheme();
    }

    public Color getActiveColor() {
        return this.items[this.activeIndex].getColor();
    }

    public void setActiveWidth(float activeWidth) {
        this.items[this.activeIndex].setWidth(activeWidth);
    }

    public float getActiveWidth() {
        return this.items[this.activeIndex].getWidth();
    }

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    /**
     * Returns activeIndex minus one, the line type used as the key into tableIndex.
     */
    public int getActiveTableIndex() {
        return this.activeIndex - 1;
    }
}
