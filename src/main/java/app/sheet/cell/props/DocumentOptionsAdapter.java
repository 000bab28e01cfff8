/*
 * Implements a data-bar rule for a range selection by casting the selection's current format to
 * DataBarFormat on each call and reading or writing it directly, so edits take effect at once. The
 * min and max bounds are exposed through cached SheetSettingRef objects, index 0 for min and 1 for
 * max. These call back into getCellType, getCellValue, setCellValue, setBoundType and
 * setAdjustedValue. Those methods translate between the rule's bound codes and the format's type
 * and flag fields, and rebase entered values to the range.
 */
package app.sheet.cell.props;

import app.api.format.rule.DataBarRule;
import app.model.condition.rule.ColorOptions;
import app.api.format.rule.ValueRef;
import app.api.model.FormatInfo;
import emo.ss.formatrule.RangeSelection;
import app.sheet.range.DataBarFormat;
import app.sheet.selection2.WorksheetImpl;
import java.awt.Color;

/**
 * Data-bar rule whose accessors act on the DataBarFormat that the rule's range selection holds, so
 * the selection must hold a data bar at each call.
 */
public class DocumentOptionsAdapter extends CellPropertyModel implements DataBarRule {
    /**
     * The three helper objects below are each created on first request and then returned on every
     * later call, so callers share one instance per adapter.
     */
    private ValueRef primaryRef;
    private ValueRef secondaryRef;
    private ColorOptions itemModel;

    public DocumentOptionsAdapter(WorksheetImpl context, RangeSelection ranges) {
        super(context, ranges);
    }

    /**
     * 默认格式
     */
    public FormatInfo getDefaultInfo() {
        // No default format is kept: this returns null, and setDefaultInfo ignores its argument.
        return null;
    }

    /**
     * 默认格式
     */
    public void setDefaultInfo(FormatInfo info) {

    }

    @Override
    public int getMinType() {
        return ((DataBarFormat) this.range.getFormat()).getMinType();
    }

    @Override
    public void setMinType(int type) {
        ((DataBarFormat) this.range.getFormat()).setMinType(type);

    }

    @Override
    public Color getMinColor() {
        return ((DataBarFormat) this.range.getFormat()).getMinColor();
    }

    @Override
    public void setMinColor(Color color) {
        ((DataBarFormat) this.range.getFormat()).setMinColor(color);
    }

    @Override
    public Color getMaxColor() {
        return ((DataBarFormat) this.range.getFormat()).getMaxColor();
    }

    @Override
    public void setMaxColor(Color color) {
        ((DataBarFormat) this.range.getFormat()).setMaxColor(color);
    }

    @Override
    public int getMaxType() {
        return ((DataBarFormat) this.range.getFormat()).getMaxType();
    }

    /**
     * The limits are constants, 100 here and 0 from getLowerLimit. setUpperLimit and setLowerLimit
     * store nothing, so the limits never change.
     */
    @Override
    public int getUpperLimit() {
        return 100;
    }

    @Override
    public int getLowerLimit() {
        return 0;
    }

    /**
     * Reads the fill colour, while setBarColor writes the bar colour. getAlternateBarColor and
     * setAlternateBarColor use the same pair, so the alternate colour is not a value of its own.
     */
    @Override
    public Color getBarColor() {
        return ((DataBarFormat) this.range.getFormat()).getFillColor();
    }

    @Override
    public void setBarColor(Color color) {
        ((DataBarFormat) this.range.getFormat()).setBarColor(color);
    }

    @Override
    public int getDirection() {
        return ((DataBarFormat) this.range.getFormat()).getDirection();
    }

    @Override
    public void setAlternateBarColor(Color color) {
        ((DataBarFormat) this.range.getFormat()).setBarColor(color);
    }

    @Override
    public Color getAlternateBarColor() {
        return ((DataBarFormat) this.range.getFormat()).getFillColor();
    }

    @Override
    public int getBorderStyle() {
        return ((DataBarFormat) this.range.getFormat()).getBorderStyle();
    }

    @Override
    public boolean isFillStyleEnabled() {
        // Only fill type 1 counts as enabled; every other type returns false.
        if (((DataBarFormat) this.range.getFormat()).getFillType() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public ValueRef getMaxRef() {
        if (this.primaryRef == null) {
            this.primaryRef = new SheetSettingRef(this, 1);
        }
        return this.primaryRef;
    }

    @Override
    public ValueRef getMinRef() {
        if (this.secondaryRef == null) {
            this.secondaryRef = new SheetSettingRef(this, 0);
        }
        return this.secondaryRef;
    }

    @Override
    public ColorOptions getItemModel() {
        if (this.itemModel == null) {
            this.itemModel = new ColorModel2(this);
        }
        return this.itemModel;
    }

    @Override
    public void setMaxType(int type) {
        ((DataBarFormat) this.range.getFormat()).setMaxBarType(type);
    }

    @Override
    public void setUpperLimit(int limit) {

    }

    @Override
    public void setDirection(int direction) {
        ((DataBarFormat) this.range.getFormat()).setDirection(direction);
    }

    @Override
    public void setLowerLimit(int limit) {

    }

    /**
     * The format keeps border visibility as an int, so true becomes 1 and false becomes 0.
     */
    @Override
    public void setBorderShown(boolean shown) {
        ((DataBarFormat) this.range.getFormat()).setBorderVisible(shown ? 1 : 0);
    }

    @Override
    public void setBorderStyle(int style) {
        ((DataBarFormat) this.range.getFormat()).setBorderStyle(style);
    }

    /**
     * Turns the stored type and flags of a bound into one code. For the min bound (index 0), types
     * 1, 8, 9 and 40 are returned as stored. Type 0 becomes 38 when the bar flags equal 38 and
     * stays 0 otherwise. Any other type is replaced by the bar flags. Example: min type 0 with
     * flags 38 gives 38, and min type 5 with flags 6 gives 6. Any other index is the max bound.
     */
    public int getCellType(int index) {
        DataBarFormat settings = (DataBarFormat) this.range.getFormat();
        int result;
        if (index == 0) {
            // min
            result = settings.getMinType();
            int flagMask = settings.getBarFlags();
            switch (result) {
                case 1:
                case 8:
                case 9:
                case 40:
                    return result;
                case 0:
                    if (flagMask == 38) {
                        result = 38;
                    }
                    return result;
                default:
                    return settings.getBarFlags();
            }
        }
        // max
        result = settings.getMaxType();
        int flagMask = settings.getMaxBarFlags();
        // Same scheme with the max flags and code 39: max type 0 with max flags 39 gives 39. The
        // fallback for other types returns getBarFlags(), the same value the min branch falls back
        // to.
        switch (result) {
            case 1:
            case 8:
            case 9:
            case 40:
                return result;
            case 0:
                if (flagMask == 39) {
                    result = 39;
                }
                return result;
            default:
                return settings.getBarFlags();
        }
    }

    /**
     * Index 0 reads formula 1 (min); any other index reads formula 2 (max).
     */
    public Object getCellValue(int index) {
        DataBarFormat settings = (DataBarFormat) this.range.getFormat();
        if (index == 0) {
            // min
            return settings.getFormula1();
        }
        // max
        return settings.getFormula2();
    }

    /**
     * Stores type and value together through the format's own setter, with no rebasing. Any index
     * other than 0 writes the max bound.
     */
    public void setCellValue(int index, int type, Object value) {
        DataBarFormat settings = (DataBarFormat) this.range.getFormat();
        if (index == 0) {
            // min
            settings.setMinValue(type, value);
        } else {
            settings.setMaxValue(type, value);
        }
    }

    /**
     * Inverse of getCellType. For the min bound, code 38 sets offset 0 with precision 38, and code
     * 1 sets offset 1 alone. Codes 0, 8, 9 and 40 set the offset to the code and the precision to
     * 7, through the inherited setters. Unlisted codes change nothing.
     */
    @Override
    public void setBoundType(int index, int value) {
        if (index == 0) {
            // min
            switch (value) {
                case 0:
                    setOffset(0);
                    setPrecision(7);
                    break;
                case 1:
                    setOffset(1);
                    break;
                case 8:
                    setOffset(8);
                    setPrecision(7);
                    break;
                case 9:
                    setOffset(9);
                    setPrecision(7);
                    break;
                case 38:
                    setOffset(0);
                    setPrecision(38);
                    break;
                case 40:
                    setOffset(40);
                    setPrecision(7);
                    break;
                default:
                    break;
            }
        } else {
            // max
            DataBarFormat settings = (DataBarFormat) this.range.getFormat();
            // The max bound writes the format directly. Code 39 becomes bar type 0 with max flags
            // 39. Codes 0, 8, 9 and 40 become that bar type with flags 6, and code 1 sets the type
            // but keeps the flags.
            switch (value) {
                case 0:
                    settings.setMaxBarType(0);
                    settings.setMaxBarFlags(6);
                    break;
                case 1:
                    settings.setMaxBarType(1);
                    break;
                case 8:
                    settings.setMaxBarType(8);
                    settings.setMaxBarFlags(6);
                    break;
                case 9:
                    settings.setMaxBarType(9);
                    settings.setMaxBarFlags(6);
                    break;
                case 39:
                    settings.setMaxBarType(0);
                    settings.setMaxBarFlags(39);
                    break;
                case 40:
                    settings.setMaxBarType(40);
                    settings.setMaxBarFlags(6);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The value is rebased with PasteAdjuster, from the sheet's active cell to the top-left corner
     * of the selection's ranges. It is then stored as formula 1 for index 0, or formula 2
     * otherwise.
     */
    public void setAdjustedValue(int index, Object value) {
        Object objValue = PasteAdjuster.adjustObject(this.context, this.range.getRanges(), value);
        DataBarFormat settings = (DataBarFormat) this.range.getFormat();
        if (index == 0) {
            // min
            settings.setFormula1(objValue);
        } else {
            settings.setFormula2(objValue);
        }
    }

    public Color getFillColor() {
        return ((DataBarFormat) this.range.getFormat()).getFillColor();
    }

    /**
     * Reports the data bar's border visibility.
     */
    public boolean isAutoWrap() {
        return ((DataBarFormat) this.range.getFormat()).isBorderVisible();
    }

    public Color getBorderColor() {
        return ((DataBarFormat) this.range.getFormat()).getBorderColor();
    }

    /**
     * Reports the format's negative-fill setting.
     */
    public boolean isShrinkToFit() {
        return ((DataBarFormat) this.range.getFormat()).isNegativeFill();
    }

    /**
     * Writes the data bar's border colour.
     */
    public void setFontColor(Color c) {
        ((DataBarFormat) this.range.getFormat()).setBorderColor(c);
    }

    @Override
    public void setGradientFill(boolean enabled) {
        ((DataBarFormat) this.range.getFormat()).setGradientFill(enabled);
    }

    /**
     * Writes the bar colour, as setBarColor does.
     */
    public void setBackColor(Color c) {
        ((DataBarFormat) this.range.getFormat()).setBarColor(c);
    }

    @Override
    public void setNegativeEnabled(boolean enabled) {
        ((DataBarFormat) this.range.getFormat()).setNegativeEnabled(enabled);
    }
}
