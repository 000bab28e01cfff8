package app.sheet.range;

import emo.interfaces.spreadsheet.SheetModel2;

/**
 * 条件格式规则工厂。
 * <p>
 * Makes an empty conditional rule of a kind for the workbook of a sheet: kind 0 a colour scale,
 * 2 a data bar, 3 an icon set; any other kind a plain rule of that type (4 a cell value test,
 * 5 a top/bottom test, 7 a built-in template, 8 a formula).
 */
public final class RuleFactory {

    /** Kinds of rule that have their own class. */
    public static final int KIND_COLOR_SCALE = 0;
    public static final int KIND_DATA_BAR = 2;
    public static final int KIND_ICON_SET = 3;

    private RuleFactory() {
    }

    /** A new rule of the kind, kept by the workbook that holds the sheet. */
    public static ConditionalRule createRule(SheetModel2 model, int kind) {
        Object workbook = model.getSheet();
        switch (kind) {
        case KIND_COLOR_SCALE:
            return new ColorScaleFormat(workbook);
        case KIND_DATA_BAR:
            return new DataBarFormat(workbook);
        case KIND_ICON_SET:
            return new DoorCondition(workbook);
        default:
            ConditionalRule rule = new ConditionalRule(workbook);
            rule.setType(kind);
            return rule;
        }
    }
}
