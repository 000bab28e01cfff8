package app.api.format.rule;

/**
 * One end of a data bar (index 0 the minimum, 1 the maximum): its value type and its value.
 */
public interface ValueRef {
    int getIndex();

    int getType();

    void setType(int type);

    Object getValue();

    void setValue(Object value);

    /** Sets the type and the value together. */
    void setTypedValue(int type, Object value);
}
