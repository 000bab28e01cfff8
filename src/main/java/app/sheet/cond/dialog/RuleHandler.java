package app.sheet.cond.dialog;

import app.sheet.range.CellAttrs;

import emo.interfaces.spreadsheet.SheetModel2;

import sheet.edit.CompoundEdit;

import java.util.HashMap;
import java.util.Vector;

/**
 * What the conditional format dialogs hand their rules to: the rules of a sheet, and the rules to
 * apply to the selected ranges of a sheet.
 */
public interface RuleHandler {

    /** The rule groups of a sheet; with enableAll, the disabled rules too. */
    Vector collectRules(SheetModel2 model, boolean enableAll);

    /** Applies a group of rules to the selected ranges of a sheet, recording the edit. */
    void applyRuleGroup(SheetModel2 model, CellAttrs attrs, CompoundEdit edit);

    /** Applies rule groups by their ranges. */
    void applyRuleMap(SheetModel2 model, HashMap groups);
}
