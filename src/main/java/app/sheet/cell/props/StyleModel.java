/*
 * Edits an icon-set rule stored as a DoorCondition. Item and icon views are created lazily on the
 * same selection and cached. The wrapped and default flags read the order and value modes that
 * setItalic and setUnderline write. applyPattern rebuilds every threshold for a chosen gallery
 * pattern and then refreshes the display the same way ItemPropertyModel.apply does.
 */
package app.sheet.cell.props;

import app.render.ConditionalFormatColors;
import app.model.condition.rule.IconSet;
import app.model.condition.rule.IconSetRuleModel;
import app.model.condition.rule.RuleItemList;
import app.sheet.selection2.WorksheetImpl;
import emo.ss.formatrule.RangeSelection;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.DoorCondition;
import app.shape.sync.RangeHelper;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

public class StyleModel extends CellPropertyModel implements IconSetRuleModel {
    private RuleItemList itemsModel;
    private IconSet iconModel;

    public StyleModel(WorksheetImpl c, RangeSelection r) {
        super(c, r);
    }

    @Override
    public RuleItemList getItemsModel() {
        if (this.itemsModel == null) {
            this.itemsModel = new ItemModel(this.context, this.range);
        }
        return this.itemsModel;
    }

    @Override
    public boolean isWrapped() {
        // Order mode 1 means wrapped; setItalic writes this mode, with true giving 1.
        if (((DoorCondition) this.range.getFormat()).getOrderMode() == 1) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isDefault() {
        // Value mode 0 means default; setUnderline writes this mode inverted, so true stores 0.
        if (((DoorCondition) this.range.getFormat()).getValueMode() == 0) {
            return true;
        }
        return false;
    }

    @Override
    public IconSet getIconModel() {
        if (this.iconModel == null) {
            this.iconModel = new IconListModel((DoorCondition) this.range.getFormat());
        }
        return this.iconModel;
    }

    @Override
    public void applyPattern(int index) {
        SheetModel2 sheet;
        DoorCondition style = (DoorCondition) this.range.getFormat();
        // The icon set is switched to the chosen type with 0 as its second argument, keeping the
        // current value and order modes.
        style.setIconSet(index, 0, style.getValueMode(), style.getOrderMode());
        int[] pattern = ConditionalFormatColors.MAP_ATTR_GALLERY[index];
        int length = pattern.length;
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= length) {
                break;
            }
            int i3;
            int i4 = -1;
            int i5 = pattern[i2];
            // Every position but the last gets 1, 0 and a percentage threshold; the last gets -1,
            // -1 and null.
            if (i2 == length - 1) {
                i3 = -1;
            } else {
                i3 = 1;
            }
            if (i2 != length - 1) {
                i4 = 0;
            }
            Object obj = null;
            if (i2 != length - 1) {
                // Thresholds split 100 evenly and round half up. For 3 icons: 100/3*2+0.5 gives 67
                // at position 0, 100/3*1+0.5 gives 33 at position 1, and the last gets none. For 5
                // icons the values are 80, 60, 40 and 20.
                obj = Integer.valueOf((int) (((float) 100) / ((float) length) * ((float) ((length - i2) - 1)) + 0.5));
            }
            style.setIconValue(i2, i5, i3, i4, obj);
            i = i2 + 1;
        }
        // Cached results are cleared and the merged range is repainted after all values are set,
        // so the new pattern shows at once.
        sheet = getSheet();
        ConditionalFormat cf = (ConditionalFormat) sheet.getOperations(4);
        if (cf != null) {
            cf.clearCaches();
        }
        CellRange r = this.range.mergeRanges();
        RangeHelper.repaintRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), sheet);
        sheet.markDirty(33554432L);
        sheet.getSheet().repaint();
    }

    @Override
    public void setItalic(boolean value) {
        ((DoorCondition) this.range.getFormat()).setOrderMode(value ? 1 : 0);
    }

    @Override
    public void setUnderline(boolean value) {
        ((DoorCondition) this.range.getFormat()).setValueMode(value ? 0 : 1);
    }

    @Override
    public void setShowIcons(boolean show) {
    }
}
