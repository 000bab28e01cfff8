/*
 * Maps the slot positions of a colour scale onto the start, mid and end fields of a
 * ColorScaleFormat. Colours follow the colour mode. In mode 0 the scale has two slots and slot 1
 * is the end colour; otherwise slot 1 is the mid colour. Types and formulas map by position alone.
 * Slots are handed out as ColorSlotEntry objects that call back into the index-based methods here,
 * so nothing is cached and each call reads the format.
 */
package app.sheet.cell.props;

import app.api.format.rule.ColorSlot;
import app.api.format.rule.ColorTable;
import app.sheet.range.ColorScaleFormat;
import java.awt.Color;

public class ColorSlots implements ColorTable {
    private ColorScaleFormat settings;

    public ColorSlots(ColorScaleFormat settings) {
        this.settings = settings;
    }

    @Override
    public ColorSlot getSlot(int index) {
        return new ColorSlotEntry(this, index);
    }

    @Override
    public int getSlotCount() {
        // Any mode other than 0 counts as three slots, though getColor maps the middle slot only
        // for mode 1.
        return this.settings.getColorMode() == 0 ? 2 : 3;
    }

    /**
     * Example: mode 0 with index 1 returns the end colour, and mode 1 with index 1 returns the mid
     * colour. Index 2 gives the end colour in either mode. Any other index, or index 1 in another
     * mode, gives null.
     */
    public Color getColor(int index) {
        int colorType = this.settings.getColorMode();
        if (index == 0) {
            return this.settings.getStartColor();
        }
        if (index == 1 && colorType == 1) {
            return this.settings.getMidColor();
        }
        if (index == 1 && colorType == 0) {
            return this.settings.getEndColor();
        }
        if (index == 2) {
            return this.settings.getEndColor();
        }
        return null;
    }

    /**
     * Mirrors getColor; an index or mode it does not map leaves the format unchanged.
     */
    public void setColor(Color c, int i) {
        int colorType = this.settings.getColorMode();
        if (i == 0) {
            this.settings.setStartColor(c);
        } else if (i == 1 && colorType == 1) {
            this.settings.setMidColor(c);
        } else if (i == 1 && colorType == 0) {
            this.settings.setEndColor(c);
        } else if (i == 2) {
            this.settings.setEndColor(c);
        }
    }

    /**
     * Types map by fixed position, so index 1 reads the mid type even in mode 0, where slot 1's
     * colour is the end colour. Indices outside 0..2 give -1.
     */
    public int getIntProperty(int i) {
        switch (i) {
            case 0:
                return this.settings.getStartType();
            case 1:
                return this.settings.getMidType();
            case 2:
                return this.settings.getEndType();
            default:
                return -1;
        }
    }

    public void setIntProperty(int  value, int i) {
        switch (i) {
            case 0:
                this.settings.setStartType(value);
                return;
            case 1:
                this.settings.setMidType(value);
                return;
            case 2:
                this.settings.setEndType(value);
                return;
            default:
                return;
        }
    }

    public Object getObjectProperty(int i) {
        switch (i) {
            case 0:
                return this.settings.getFormula1();
            case 1:
                return this.settings.getFormula2();
            case 2:
                return this.settings.getFormula3();
            default:
                return null;
        }
    }

    public void setObjectProperty(Object value, int i) {
        switch (i) {
            case 0:
                this.settings.setFormula1(value);
                return;
            case 1:
                this.settings.setFormula2(value);
                return;
            case 2:
                this.settings.setFormula3(value);
                return;
            default:
                return;
        }
    }
}
