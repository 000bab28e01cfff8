package app.filter.ui;

/**
 * One filter condition on a field: up to two comparisons (operator and value each) joined by AND
 * or OR, or a top/bottom N rule. Values are kept as text; numbers are stored in their text form.
 */
public class FilterRule implements Cloneable {
    /** kind of rule (value, label, date, top N, ...) */
    private byte ruleType;
    /** condition chosen in the dialog */
    private byte condition;
    private int mode;
    private int options;
    private int fieldIndex = -1;
    private int dataIndex = -1;
    private int dataFieldIndex = -1;
    private int columnIndex = -1;
    private int seriesIndex;
    private int operator1;
    private int operator2;
    private String value1;
    private String value2;
    private String label1;
    private String label2;
    private boolean and = true;
    private int topN = 10;
    private boolean top = true;

    public FilterRule() {
    }

    public byte getRuleType() { return ruleType; }
    public void setRuleType(byte type) { this.ruleType = type; }
    public int getType() { return ruleType; }
    public int getFilterType() { return ruleType; }
    /** the rule type; for a date rule, the date kind of the first (true) or second value */
    public int getType(boolean first) { return ruleType; }
    public int getDateType(boolean first) { return ruleType; }

    public byte getCondition() { return condition; }
    public void setCondition(byte condition) { this.condition = condition; }
    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }

    /** bit 1: the N of a top rule is a percentage */
    public int getOptions() { return options; }
    public void setOptions(int options) { this.options = options; }
    public int getFlagBits() { return options; }

    public int getFieldIndex() { return fieldIndex; }
    public void setFieldIndex(int index) { this.fieldIndex = index; }
    public int getDataIndex() { return dataIndex; }
    public void setDataIndex(int index) { this.dataIndex = index; }
    public int getDataFieldIndex() { return dataFieldIndex; }
    public void setDataFieldIndex(int index) { this.dataFieldIndex = index; }
    public int getColumnIndex() { return columnIndex; }
    public void setColumnIndex(int index) { this.columnIndex = index; }
    public int getSeriesIndex() { return seriesIndex; }
    public void setSeriesIndex(int index) { this.seriesIndex = index; }

    public int getOperator1() { return operator1; }
    public int getOperator() { return operator1; }
    public void setOperator(int operator) { this.operator1 = operator; }
    public void setFirstOperator(int operator) { this.operator1 = operator; }
    public int getOperator2() { return operator2; }
    public void setOperator2(int operator) { this.operator2 = operator; }
    public void setSecondOperator(int operator) { this.operator2 = operator; }

    public String getValue1() { return value1; }
    public void setValue1(String value) { this.value1 = value; }
    public void setValue1(int value) { this.value1 = String.valueOf(value); }
    public String getFirstValue() { return value1; }
    public void setFirstValue(String value) { this.value1 = value; }
    public void setFirstValue(Double value) { this.value1 = value == null ? null : value.toString(); }
    public void setFirstValue(int value) { this.value1 = String.valueOf(value); }
    public String getValue2() { return value2; }
    public void setValue2(String value) { this.value2 = value; }
    public void setValue2(int value) { this.value2 = String.valueOf(value); }
    public String getSecondValue() { return value2; }
    public void setSecondValue(String value) { this.value2 = value; }
    public void setSecondValue(Double value) { this.value2 = value == null ? null : value.toString(); }
    public void setSecondValue(int value) { this.value2 = String.valueOf(value); }

    /** text shown for each value, when it differs from the value */
    public String getFirstLabel() { return label1 != null ? label1 : value1; }
    public void setFirstLabel(String label) { this.label1 = label; }
    public String getSecondLabel() { return label2 != null ? label2 : value2; }
    public void setSecondLabel(String label) { this.label2 = label; }

    /** the two comparisons are joined by AND (true) or OR */
    public boolean isAnd() { return and; }
    public void setAnd(boolean and) { this.and = and; }
    public boolean isAndMode() { return and; }
    public void setJoinMode(boolean and) { this.and = and; }

    /** N of a top/bottom N rule, and whether it keeps the top */
    public int getTopN() { return topN; }
    public void setTopN(int n) { this.topN = n; }
    public int getCount() { return topN; }
    public boolean isTop() { return top; }
    public void setTop(boolean top) { this.top = top; }
    public boolean isTopDirection() { return top; }

    public FilterRule copy() {
        try {
            return (FilterRule) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }
}
