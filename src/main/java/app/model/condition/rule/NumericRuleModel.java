package app.model.condition.rule;

/**
 * A rule on the top or bottom values, or on dates: its number, format type and date flag.
 */
public interface NumericRuleModel {
    int getNumericValue();

    int getFormatType();

    boolean isDateFormat();

    void setDateFlag(boolean value);

    void setMode(int value);

    void setSelection(int index);
}
