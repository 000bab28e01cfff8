package app.model.condition.rule;

/**
 * One threshold of an icon set rule: its value and raw value, option, flag and index.
 */
public interface RuleItem {
    /** Writes the item into the rule in the given state. */
    void apply(int state);

    int getValue();

    void setValue(int value);

    Object getRawValue();

    void setRawValue(Object value);

    int getOption();

    int getIndex();

    int getFlag();

    void setFlag(int flag);
}
