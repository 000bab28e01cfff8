package app.sheet.range;

/**
 * 图标集规则。
 * <p>
 * A conditional rule of type 3 that shows an icon in each cell: the icon set, and for each of up
 * to five levels the icon, the value type (the level type), the operator (4 greater than, 6
 * greater or equal), the value or formula it compares with, the anchor of that formula and the
 * result it last gave. Level 0 uses the first and level 1 the second formula of the rule.
 */
public class DoorCondition extends ConditionalRule {

    /** The most levels an icon set has. */
    public static final int LEVELS = 5;

    private int iconSetType;
    private int state;
    private int valueMode = 1;
    private int orderMode;
    private final int[] icons = new int[LEVELS];
    private final int[] levelTypes = new int[LEVELS];
    private final int[] operators = new int[LEVELS];
    private final int[] results = new int[LEVELS];
    private final int[] anchorModes = new int[LEVELS];
    private final Object[] values = new Object[LEVELS];

    public DoorCondition(Object workbook) {
        super(workbook);
        setType(TYPE_ICON_SET);
    }

    /* ---------------------------------------------------------------- the set */

    /**
     * Sets the icon set, whether it is applied (1), whether cells show their values beside the
     * icons (1) and whether the order of the icons is reversed (1).
     */
    public void setIconSet(int type, int state, int valueMode, int orderMode) {
        this.iconSetType = type;
        this.state = state;
        this.valueMode = valueMode;
        this.orderMode = orderMode;
    }

    public int getIconSetType() {
        return iconSetType;
    }

    /** 1 once the set is applied. */
    public int getState() {
        return state;
    }

    /** 0 when the cells show only their icons. */
    public int getValueMode() {
        return valueMode;
    }

    public void setValueMode(int mode) {
        valueMode = mode;
    }

    public int getOrderMode() {
        return orderMode;
    }

    public void setOrderMode(int mode) {
        orderMode = mode;
    }

    /* ---------------------------------------------------------------- the levels */

    private static boolean valid(int level) {
        return level >= 0 && level < LEVELS;
    }

    /** Sets a level: its icon, value type, operator and value (or formula). */
    public void setIconValue(int level, int icon, int levelType, int operator, Object value) {
        if (!valid(level)) {
            return;
        }
        icons[level] = icon;
        levelTypes[level] = levelType;
        operators[level] = operator;
        setValue(level, value);
    }

    public int getIconIndex(int level) {
        return valid(level) ? icons[level] : 0;
    }

    public int getLevelType(int level) {
        return valid(level) ? levelTypes[level] : 0;
    }

    public int getOperator(int level) {
        return valid(level) ? operators[level] : 0;
    }

    /** The value or formula a level compares with. */
    public Object getValue(int level) {
        return valid(level) ? values[level] : null;
    }

    public void setValue(int level, Object value) {
        if (!valid(level)) {
            return;
        }
        values[level] = value;
        if (level == 0) {
            super.setFormula1(value);
        } else if (level == 1) {
            super.setFormula2(value);
        }
    }

    @Override
    public void setFormula1(Object formula) {
        setValue(0, formula);
    }

    @Override
    public void setFormula2(Object formula) {
        setValue(1, formula);
    }

    /** 1 when the formula of a level is relative to the active cell. */
    public int getAnchorMode(int level) {
        return valid(level) ? anchorModes[level] : 0;
    }

    public void setAnchorMode(int level, int mode) {
        if (valid(level)) {
            anchorModes[level] = mode;
        }
    }

    /** The icon a level last gave a cell (its result). */
    public int getResult(int level) {
        return valid(level) ? results[level] : 0;
    }

    public void setResult(int level, int result) {
        if (valid(level)) {
            results[level] = result;
        }
    }

    /* ---------------------------------------------------------------- the levels as item lists */

    public void setItemProperty(int level, int icon) {
        if (valid(level)) {
            icons[level] = icon;
        }
    }

    public void setItemOption(int level, int operator) {
        if (valid(level)) {
            operators[level] = operator;
        }
    }

    public void setItemFlag(int level, int type) {
        if (valid(level)) {
            levelTypes[level] = type;
        }
    }

    /* ---------------------------------------------------------------- storing */

    @Override
    public Object[] toRecord() {
        Object[] base = super.toRecord();
        Object[] r = new Object[RECORD_SIZE + 4 + 6 * LEVELS];
        System.arraycopy(base, 0, r, 0, RECORD_SIZE);
        int i = RECORD_SIZE;
        r[i++] = Integer.valueOf(iconSetType);
        r[i++] = Integer.valueOf(state);
        r[i++] = Integer.valueOf(valueMode);
        r[i++] = Integer.valueOf(orderMode);
        for (int l = 0; l < LEVELS; l++) {
            r[i++] = Integer.valueOf(icons[l]);
            r[i++] = Integer.valueOf(levelTypes[l]);
            r[i++] = Integer.valueOf(operators[l]);
            r[i++] = Integer.valueOf(results[l]);
            r[i++] = Integer.valueOf(anchorModes[l]);
            r[i++] = values[l];
        }
        return r;
    }

    @Override
    protected void fromRecord(Object[] r) {
        super.fromRecord(r);
        if (r.length < RECORD_SIZE + 4 + 6 * LEVELS) {
            return;
        }
        int i = RECORD_SIZE;
        iconSetType = intAt(r, i++);
        state = intAt(r, i++);
        valueMode = intAt(r, i++);
        orderMode = intAt(r, i++);
        for (int l = 0; l < LEVELS; l++) {
            icons[l] = intAt(r, i++);
            levelTypes[l] = intAt(r, i++);
            operators[l] = intAt(r, i++);
            results[l] = intAt(r, i++);
            anchorModes[l] = intAt(r, i++);
            values[l] = r[i++];
        }
    }

    @Override
    public Object clone() {
        // The level arrays are final, so the copy is built from the record instead of super.clone().
        DoorCondition copy = new DoorCondition(workbook);
        copy.fromRecord(toRecord());
        copy.id = id;
        copy.kind = kind;
        copy.sequence = sequence;
        copy.rangeInfo = rangeInfo;
        return copy;
    }
}
