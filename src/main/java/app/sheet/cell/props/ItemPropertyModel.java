/*
 * Represents one icon-set item by its index and forwards each accessor to the parent ItemModel
 * with that index. apply goes further: after storing the property it resets the rule's icon set,
 * clears cached results and repaints, so the change shows at once.
 */
package app.sheet.cell.props;

import app.model.condition.rule.RuleItem;
import emo.ss.formatrule.RangeSelection;
import app.sheet.range.ConditionalFormat;
import app.sheet.range.DoorCondition;
import app.shape.sync.RangeHelper;
import emo.doors.CellRange;
import emo.interfaces.spreadsheet.SheetModel2;

public class ItemPropertyModel implements RuleItem {
    private ItemModel parent;
    private int index;

    public ItemPropertyModel(ItemModel itemModel, int idx) {
        this.parent = itemModel;
        this.index = idx;
    }

    @Override
    public void apply(int state) {
        // The property is stored first, and the icon set is then re-applied with the same type,
        // value mode and order mode but 1 as its second argument, where StyleModel.applyPattern
        // passes 0.
        this.parent.setProperty(this.index, state);
        RangeSelection range = this.parent.getRange();
        DoorCondition format = (DoorCondition) range.getFormat();
        format.setIconSet(format.getIconSetType(), 1, format.getValueMode(), format.getOrderMode());
        SheetModel2 sheet = this.parent.getSheet();
        ConditionalFormat cf = (ConditionalFormat) sheet.getOperations(4);
        // The ConditionalFormat in operations slot 4 may be missing, in which case no cache is
        // cleared.
        if (cf != null) {
            cf.clearCaches();
        }
        // The repaint covers the single range that merges all of the selection's ranges, from its
        // start row and column to its end row and column.
        CellRange r = range.mergeRanges();
        RangeHelper.repaintRange(r.getStartRow(), r.getStartColumn(), r.getEndRow(), r.getEndColumn(), sheet);
        sheet.markDirty(33554432L);
        sheet.getSheet().repaint();
    }

    @Override
    public int getValue() {
        return this.parent.getProperty(this.index);
    }

    @Override
    public void setValue(int value) {
        // setValue writes the item's option, while getValue reads its property, so a value set
        // here is read back through getOption.
        this.parent.setOption(this.index, value);
    }

    @Override
    public int getOption() {
        return this.parent.getOption(this.index);
    }

    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public int getFlag() {
        return this.parent.getFlag(this.index);
    }

    @Override
    public void setFlag(int flag) {
        this.parent.setFlag(this.index, flag);
    }

    @Override
    public Object getRawValue() {
        return this.parent.getValueAt(this.index);
    }

    @Override
    public void setRawValue(Object value) {
        this.parent.setValueAt(this.index, value);
    }
}
