/*
 * Exposes the precision inherited from CellPropertyModel as the rule's integer value: getIntValue
 * returns it, and setIntValue passes the new value straight to setPrecision.
 */
package app.sheet.cell.props;

import app.api.format.rule.IntValueRule;
import emo.ss.formatrule.RangeSelection;
import app.sheet.selection2.WorksheetImpl;

public class IntPropertyAdapter extends CellPropertyModel implements IntValueRule {
    public IntPropertyAdapter(WorksheetImpl context, RangeSelection ranges) {
        super(context, ranges);
    }

    @Override
    public int getIntValue() {
        return getPrecision();
    }

    @Override
    public void setIntValue(int precision) {
        setPrecision(precision);
    }
}
