/*
 * Reads a numeric rule: the count comes from the first formula value truncated to int, the format
 * type from the precision field, and the date flag from the precision value itself. setDateFlag
 * switches precision between the pairs 8 and 10 and 9 and 11.
 */
package app.sheet.cell.props;

import app.model.condition.rule.NumericRuleModel;
import app.sheet.selection2.WorksheetImpl;
import emo.ss.formatrule.RangeSelection;
import app.sheet.range.ConditionalRule;

public class NumericModel extends CellPropertyModel implements NumericRuleModel {
    public NumericModel(WorksheetImpl c, RangeSelection r) {
        super(c, r);
    }

    @Override
    public int getNumericValue() {
        // The first formula must hold a Number; the cast truncates toward zero, so 7.9 gives 7 and
        // -7.9 gives -7.
        return (int) ((Number) this.range.getFormat().getFormula1()).doubleValue();
    }

    @Override
    public int getFormatType() {
        return this.range.getFormat().getPrecision();
    }

    @Override
    public boolean isDateFormat() {
        int type = this.range.getFormat().getPrecision();
        if (type == 10 || type == 11) {
            return true;
        }
        return false;
    }

    @Override
    public void setDateFlag(boolean value) {
        ConditionalRule r = this.range.getFormat();
        int type = r.getPrecision();
        if (value) {
            // Only the paired values change: with the flag on, 8 becomes 10 and 9 becomes 11; with
            // it off, 10 becomes 8 and 11 becomes 9; any other precision is stored back unchanged.
            if (type == 8) {
                type = 10;
            } else if (type == 9) {
                type = 11;
            }
        } else if (type == 10) {
            type = 8;
        } else if (type == 11) {
            type = 9;
        }
        r.setPrecision(type);
    }

    @Override
    public void setMode(int value) {
        // The int is boxed to an Integer and stored as the first formula, which getNumericValue
        // reads back.
        this.range.getFormat().setFormula1(value);
    }

    @Override
    public void setSelection(int index) {
        this.range.getFormat().setPrecision(index);
    }
}
