package app.api.format.rule;

/**
 * A format rule setting that is one integer, read and written as such.
 */
public interface IntValueRule {
    int getIntValue();

    void setIntValue(int value);
}
