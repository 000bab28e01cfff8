package app.sheet.range;

import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SpreadsheetView;

/**
 * 矩形区域的条件格式规则集合。
 * <p>
 * The rules a {@link RectRegion} holds, in order, and the rows of the store they were last saved
 * in.
 */
public class CellAttrs implements Cloneable {

    /** The rules, never null. */
    public ConditionalRule[] rules;

    /** The store rows the rules were saved in, by position; 0 for a rule not saved yet. */
    private int[] storeIds;

    public CellAttrs(ConditionalRule[] rules) {
        setRules(rules);
    }

    /** The rules saved in the rows ids of a store. */
    public CellAttrs(DoorData store, int[] ids) {
        int count = ids == null ? 0 : ids.length;
        rules = new ConditionalRule[count];
        storeIds = new int[count];
        for (int i = 0; i < count; i++) {
            rules[i] = ConditionalRule.fromRow(store.getRow(ids[i]), null);
            storeIds[i] = ids[i];
        }
    }

    public ConditionalRule[] getRules() {
        return rules;
    }

    public void setRules(ConditionalRule[] rules) {
        this.rules = rules == null ? new ConditionalRule[0] : rules;
        this.storeIds = new int[this.rules.length];
    }

    public ConditionalRule[] getRuleArray() {
        return rules;
    }

    public ConditionalRule[] getEntries() {
        return rules;
    }

    public ConditionalRule[] getItems() {
        return rules;
    }

    public ConditionalRule[] getConditions() {
        return rules;
    }

    public ConditionalRule[] getRects() {
        return rules;
    }

    /** Takes out the rule at index. */
    public void removeRule(int index) {
        if (index < 0 || index >= rules.length) {
            return;
        }
        ConditionalRule[] r = new ConditionalRule[rules.length - 1];
        int[] ids = new int[r.length];
        System.arraycopy(rules, 0, r, 0, index);
        System.arraycopy(rules, index + 1, r, index, r.length - index);
        System.arraycopy(storeIds, 0, ids, 0, index);
        System.arraycopy(storeIds, index + 1, ids, index, r.length - index);
        rules = r;
        storeIds = ids;
    }

    /** Saves the rules in a store, each in its own row, and returns the rows. */
    public int[] save(DoorData store) {
        int[] ids = new int[rules.length];
        for (int i = 0; i < rules.length; i++) {
            Object[] record = rules[i].toRecord();
            if (storeIds[i] > 0) {
                store.fillFrom(storeIds[i], record);
                ids[i] = storeIds[i];
            } else {
                ids[i] = store.indexOfAll(record);
            }
        }
        storeIds = ids.clone();
        return ids;
    }

    /** Binds the rules to the workbook of the view they move to. */
    public void accept(SpreadsheetView from, SpreadsheetView to, int row, int col) {
        for (ConditionalRule rule : rules) {
            if (rule.workbook == null || rule.workbook == from) {
                rule.workbook = to;
            }
        }
    }

    /** Lets go of the rules before the region is dropped from a sheet. */
    public void dispose(SheetModel2 source) {
        for (ConditionalRule rule : rules) {
            rule.setSheet(null);
        }
        rules = new ConditionalRule[0];
        storeIds = new int[0];
    }

    @Override
    public Object clone() {
        ConditionalRule[] copy = new ConditionalRule[rules.length];
        for (int i = 0; i < rules.length; i++) {
            copy[i] = (ConditionalRule) rules[i].clone();
        }
        return new CellAttrs(copy);
    }

    @Override
    public String toString() {
        return java.util.Arrays.toString(rules);
    }
}
