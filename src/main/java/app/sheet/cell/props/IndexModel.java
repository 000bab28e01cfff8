/*
 * Treats the rule's precision field as the style type; setStyleIndex writes precision here, not
 * the style index that CellPropertyModel's style setters change.
 */
package app.sheet.cell.props;

import app.model.condition.rule.IndexRuleModel;
import app.sheet.selection2.WorksheetImpl;
import emo.ss.formatrule.RangeSelection;

public class IndexModel extends CellPropertyModel implements IndexRuleModel {
    public IndexModel(WorksheetImpl c, RangeSelection r) {
        super(c, r);
    }

    @Override
    public int getStyleType() {
        return this.range.getFormat().getPrecision();
    }

    @Override
    public void setStyleIndex(int index) {
        this.range.getFormat().setPrecision(index);
    }
}
