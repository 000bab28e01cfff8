/*
 * Presents one position of a ColorSlots table as a ColorSlot. It holds only the table and its
 * index, and each read or write forwards to the table with that index. An entry therefore shows
 * the table's current settings, and two entries with the same index edit the same values.
 */
package app.sheet.cell.props;

import app.api.format.rule.ColorSlot;
import java.awt.Color;

public class ColorSlotEntry implements ColorSlot {
    private ColorSlots table;
    private int index;

    public ColorSlotEntry(ColorSlots table, int index) {
        this.table = table;
        this.index = index;
    }

    @Override
    public Color getColor() {
        return this.table.getColor(this.index);
    }

    @Override
    public void setColor(Color c) {
        this.table.setColor(c, this.index);
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public int getType() {
        return this.table.getIntProperty(this.index);
    }

    @Override
    public void setType(int i) {
        this.table.setIntProperty(i, this.index);
    }

    @Override
    public Object getValue() {
        return this.table.getObjectProperty(this.index);
    }

    @Override
    public void setValue(Object obj) {
        this.table.setObjectProperty(obj, this.index);
    }
}
