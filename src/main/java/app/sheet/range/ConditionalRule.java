package app.sheet.range;

import emo.doors.AttrTable;
import emo.doors.DoorData;
import emo.interfaces.spreadsheet.SpreadsheetView;

import java.util.Arrays;

/**
 * 条件格式规则。
 * <p>
 * One rule of a conditional format: its type (1 colour scale, 2 data bar, 3 icon set, 7 the
 * built-in templates, 8 a formula, others cell value tests), sub type, operator, template and
 * kind, the one or two formulas (operands) it tests with and the values they last gave, the style
 * it applies, and its priority among the rules of a sheet. Colour scales, data bars and icon sets
 * are {@link ColorScaleFormat}, {@link DataBarFormat} and {@link DoorCondition}.
 * <p>
 * A rule is kept in a {@link DoorData} store as one row: see {@link #toRecord()}.
 */
public class ConditionalRule implements Cloneable {

    /** Rule types. */
    public static final int TYPE_COLOR_SCALE = 1;
    public static final int TYPE_DATA_BAR = 2;
    public static final int TYPE_ICON_SET = 3;

    /** Ids are given out in order, so two rules made apart never share one. */
    private static int nextId = 1;

    /** The id of the rule, kept by copies. */
    public int id;
    /** The kind of a top/bottom or average rule (0 top, 1 bottom, 5 percent...). */
    public int kind;
    /** The priority among the rules of the sheet, 1 the first applied. */
    public int priority;
    /** The order the rule was read in, that sorts rules of equal priority. */
    public int sequence;
    /** What the rule keeps of the ranges it was made for. */
    public Object rangeInfo;

    protected Object workbook;
    private DoorData sheet;

    private int type;
    private int subType;
    private int operator;
    private int template;
    private int category;
    private int styleIndex = -1;
    private int order;
    private int span;
    private int offset;
    private int precision;
    private int flags;
    private int index;
    private int anchorMode;
    private boolean stopIfTrue;
    private boolean enabled = true;
    private boolean formulaFlag;
    private boolean wrap;
    private String name;
    private String note;
    private Object text;
    private Object value;
    private Object formula1;
    private Object formula2;
    private Object firstValue;
    private Object secondValue;

    public ConditionalRule() {
        synchronized (ConditionalRule.class) {
            id = nextId++;
        }
    }

    /** A rule of a workbook. */
    public ConditionalRule(Object workbook) {
        this();
        this.workbook = workbook;
    }

    /**
     * A rule built from a cell entry: type and operator, the two formulas, the style, the sub type,
     * whether later rules stop when it holds, its priority and its text.
     */
    public ConditionalRule(SpreadsheetView view, int type, int operator, Object formula1, Object formula2, int styleIndex,
            int subType, boolean stopIfTrue, int priority, String text) {
        this(view);
        this.type = type;
        this.operator = operator;
        this.formula1 = formula1;
        this.formula2 = formula2;
        this.styleIndex = styleIndex;
        this.subType = subType;
        this.stopIfTrue = stopIfTrue;
        this.priority = priority;
        this.text = text;
    }

    /* ---------------------------------------------------------------- kind of rule */

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    /** The built-in template the rule was made from (36 a duplicate-values test). */
    public int getTemplate() {
        return template;
    }

    public void setTemplate(int template) {
        this.template = template;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /** The group of rules (of the rules manager's list) the rule shows under. */
    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getId() {
        return id;
    }

    /** The index of the region the rule belongs to. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /* ---------------------------------------------------------------- order */

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The order the rule was stored in. */
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isStopIfTrue() {
        return stopIfTrue;
    }

    public void setStopIfTrue(boolean stop) {
        stopIfTrue = stop;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /* ---------------------------------------------------------------- style */

    /** The index of the style the rule applies, -1 for none. */
    public int getStyleIndex() {
        return styleIndex;
    }

    public void setStyleIndex(int index) {
        styleIndex = index;
    }

    /**
     * Moves the rule's style from one book's attribute table to another's, when the rule is copied
     * between books: the index is only meaningful within one table.
     */
    public void translateStyles(AttrTable from, AttrTable to) {
        styleIndex = AttrTable.copyAttr(from, to, 268435484, styleIndex, 0);
    }

    /* ---------------------------------------------------------------- formulas and values */

    public Object getFormula1() {
        return formula1;
    }

    public void setFormula1(Object formula) {
        formula1 = formula;
    }

    public Object getFormula2() {
        return formula2;
    }

    public void setFormula2(Object formula) {
        formula2 = formula;
    }

    /** Whether the first formula is a formula rather than a value. */
    public boolean isFormulaFlag() {
        return formulaFlag;
    }

    public void setFormulaFlag(boolean flag) {
        formulaFlag = flag;
    }

    /** 1 when the formulas are relative to the active cell, 0 when to the top left cell. */
    public int getAnchorMode() {
        return anchorMode;
    }

    public void setAnchorMode(int mode) {
        anchorMode = mode;
    }

    /** The value the first formula last gave. */
    public Object getFirstValue() {
        return firstValue;
    }

    public void setFirstValue(Object value) {
        firstValue = value;
    }

    public Object getSecondValue() {
        return secondValue;
    }

    public void setSecondValue(Object value) {
        secondValue = value;
    }

    /** The limit of a top/bottom rule (a count or a percent). */
    public Object getValue() {
        return value;
    }

    public void setValue(int limit) {
        value = Integer.valueOf(limit);
    }

    /** The text a text rule looks for. */
    public Object getText() {
        return text;
    }

    public void setText(Object text) {
        this.text = text;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /* ---------------------------------------------------------------- number shown */

    /** The position of the rule in the list it shows in. */
    public int getSpan() {
        return span;
    }

    public void setSpan(int span) {
        this.span = span;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getPrecision() {
        return precision;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    /** The store of the sheet the rule belongs to. */
    public DoorData getSheet() {
        return sheet;
    }

    public void setSheet(DoorData sheet) {
        this.sheet = sheet;
    }

    public void setRangeInfo(Object info) {
        rangeInfo = info;
    }

    /* ---------------------------------------------------------------- storing */

    /** The fields of the rule as one row of a store; subclasses add theirs after these. */
    public Object[] toRecord() {
        return new Object[] {Integer.valueOf(type), Integer.valueOf(subType), Integer.valueOf(operator),
                Integer.valueOf(template), Integer.valueOf(kind), Integer.valueOf(styleIndex), Integer.valueOf(priority),
                Integer.valueOf(order), Boolean.valueOf(stopIfTrue), formula1, formula2, text, value,
                Integer.valueOf(anchorMode), Integer.valueOf(category), Boolean.valueOf(enabled)};
    }

    /** The number of fields {@link #toRecord()} of this class writes. */
    protected static final int RECORD_SIZE = 16;

    /** Takes the fields of a row written by {@link #toRecord()}. */
    protected void fromRecord(Object[] r) {
        type = intAt(r, 0);
        subType = intAt(r, 1);
        operator = intAt(r, 2);
        template = intAt(r, 3);
        kind = intAt(r, 4);
        styleIndex = r.length > 5 && r[5] instanceof Integer ? ((Integer) r[5]).intValue() : -1;
        priority = intAt(r, 6);
        order = intAt(r, 7);
        stopIfTrue = r.length > 8 && Boolean.TRUE.equals(r[8]);
        formula1 = r.length > 9 ? r[9] : null;
        formula2 = r.length > 10 ? r[10] : null;
        text = r.length > 11 ? r[11] : null;
        value = r.length > 12 ? r[12] : null;
        anchorMode = intAt(r, 13);
        category = intAt(r, 14);
        enabled = r.length <= 15 || !Boolean.FALSE.equals(r[15]);
    }

    protected static int intAt(Object[] r, int i) {
        return r != null && i < r.length && r[i] instanceof Number ? ((Number) r[i]).intValue() : 0;
    }

    /** The rule a row of a store holds: a colour scale, a data bar, an icon set or a plain rule by its type. */
    public static ConditionalRule fromRow(Object[] row, Object workbook) {
        int type = intAt(row, 0);
        ConditionalRule rule = type == TYPE_COLOR_SCALE ? new ColorScaleFormat(workbook)
                : type == TYPE_DATA_BAR ? new DataBarFormat(workbook)
                : type == TYPE_ICON_SET ? new DoorCondition(workbook) : new ConditionalRule(workbook);
        if (row != null) {
            rule.fromRecord(row);
        }
        return rule;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    @Override
    public String toString() {
        return "rule " + id + " type " + type + " op " + operator + " priority " + priority + " " + Arrays.asList(formula1, formula2);
    }
}
