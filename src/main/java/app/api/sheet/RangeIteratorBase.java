package app.api.sheet;

import app.api.format.rule.ColorScaleRule;
import app.api.format.rule.DataBarRule;
import app.api.format.rule.IntValueRule;
import app.model.condition.rule.IconSetRuleModel;
import app.model.condition.rule.IndexRuleModel;
import app.model.condition.rule.NumericRuleModel;
import app.model.condition.rule.RuleModel;

/**
 * The property rules of a range: rules added by kind (cell, int, palette, document options, style,
 * numeric, index), counted, read by index and cleared.
 */
public interface RangeIteratorBase {

    RuleModel addCellProperty(int mode, int opt, int colHint, String format, String key);

    void clearRules();

    int getRuleCount();

    RuleModel getRule(int index);

    IntValueRule addIntProperty();

    ColorScaleRule addPalette(int isBackground);

    DataBarRule addDocumentOptions();

    IconSetRuleModel addStyle();

    NumericRuleModel addNumeric();

    IndexRuleModel addIndex();
}
