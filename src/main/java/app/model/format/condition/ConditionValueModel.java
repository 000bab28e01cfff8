package app.model.format.condition;

/**
 * One threshold of a conditional format (the shortest or longest bar of a data bar, a point of
 * a colour scale): how its value is read (0 lowest value, 1 number, 8 percent, 9 formula, 38
 * and 39 the automatic ends, 40 percentile) and the value itself, a number or a formula text.
 */
public class ConditionValueModel {

    /** The type of the condition that holds the threshold; type 1 takes the value type 39 in place of 38. */
    private final int conditionType;

    private int type;

    private Object value;

    public ConditionValueModel(int conditionType, int type, Object value) {
        this.conditionType = conditionType;
        this.type = type;
        this.value = value;
    }

    public int getConditionType() {
        return conditionType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
