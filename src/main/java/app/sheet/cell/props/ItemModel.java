/*
 * Exposes the items of an icon-set rule stored as a DoorCondition. getItem hands out up to five
 * RuleItem views, created on demand and cached per index, and each view calls back into these
 * index-based accessors. The accessors read and write the DoorCondition held by the shared
 * selection, so changes made through the items are seen by every model built on the same range.
 */
package app.sheet.cell.props;

import app.render.ConditionalFormatColors;
import app.model.condition.rule.RuleItem;
import app.model.condition.rule.RuleItemList;
import app.sheet.selection2.WorksheetImpl;
import emo.ss.formatrule.RangeSelection;
import app.sheet.range.DoorCondition;
import emo.interfaces.spreadsheet.SheetModel2;

public class ItemModel implements RuleItemList {
    private DoorCondition styleData;
    private WorksheetImpl context;
    protected RangeSelection range;
    private RuleItem firstItem;
    private RuleItem secondItem;
    private RuleItem thirdItem;
    private RuleItem fourthItem;
    private RuleItem fifthItem;

    public ItemModel(WorksheetImpl c, RangeSelection r) {
        this.context = c;
        this.range = r;
        // The selection's rule must be a DoorCondition, or construction fails with
        // ClassCastException.
        this.styleData = (DoorCondition) r.getFormat();
    }

    public RangeSelection getRange() {
        return this.range;
    }

    public SheetModel2 getSheet() {
        return this.context.getSheet();
    }

    @Override
    public RuleItem getItem(int index) {
        // Only indices 0 to 4 have slots, and other indices return null. A repeated index returns
        // the same cached object, so state kept by callers on an item stays tied to it.
        switch (index) {
            case 0:
                if (this.firstItem == null) {
                    this.firstItem = new ItemPropertyModel(this, index);
                }
                return this.firstItem;
            case 1:
                if (this.secondItem == null) {
                    this.secondItem = new ItemPropertyModel(this, index);
                }
                return this.secondItem;
            case 2:
                if (this.thirdItem == null) {
                    this.thirdItem = new ItemPropertyModel(this, index);
                }
                return this.thirdItem;
            case 3:
                if (this.fourthItem == null) {
                    this.fourthItem = new ItemPropertyModel(this, index);
                }
                return this.fourthItem;
            case 4:
                if (this.fifthItem == null) {
                    this.fifthItem = new ItemPropertyModel(this, index);
                }
                return this.fifthItem;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The count comes from the gallery row of the current icon set type and can be below five;
        // getItem does not check against it.
        return ConditionalFormatColors.MAP_ATTR_GALLERY[this.styleData.getIconSetType()].length;
    }

    /**
     * Each setter and its matching getter use differently named DoorCondition methods:
     * setItemProperty pairs with getIconIndex, setItemOption with getOperator, and setItemFlag
     * with getLevelType.
     */
    public void setProperty(int index, int property) {
        this.styleData.setItemProperty(index, property);
    }

    public int getProperty(int index) {
        return this.styleData.getIconIndex(index);
    }

    public void setOption(int index, int option) {
        this.styleData.setItemOption(index, option);
    }

    public int getOption(int index) {
        return this.styleData.getOperator(index);
    }

    public int getFlag(int index) {
        return this.styleData.getLevelType(index);
    }

    public void setFlag(int index, int flag) {
        this.styleData.setItemFlag(index, flag);
    }

    public Object getValueAt(int i) {
        return this.styleData.getValue(i);
    }

    public void setValueAt(int i, Object object) {
        // As with formulas, a new value is adjusted against this selection's ranges before it is
        // stored at position i.
        Object adjusted = PasteAdjuster.adjustObject(this.context, this.range.getRanges(), object);
        this.styleData.setValue(i, adjusted);
    }
}
