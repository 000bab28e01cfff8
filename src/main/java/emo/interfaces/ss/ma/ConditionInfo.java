package emo.interfaces.ss.ma;

/**
 * The criterion of one column of an AutoFilter: the top or bottom items (or percent) to keep, or
 * one or two comparisons with their operands joined by and or or.
 */
public interface ConditionInfo {

    /** Whether the bottom (true) or the top items are kept. */
    void setMinOrMax(boolean min);

    boolean getMinOrMax();

    /** How many items (or what percent) a top or bottom filter keeps. */
    void setHowMuch(int count);

    int getHowMuch();

    /** Whether the count is a percent (true) or a number of items. */
    void setItemOrPer(boolean percent);

    boolean getItemOrPer();

    /** The operator of the first comparison. */
    void setCompare1(int compare);

    int getCompare1();

    /** The operand of the first comparison, kept as text. */
    void setComData1(Object data);

    String getComData1();

    /** How the two comparisons are joined, by and or by or. */
    void setAndOrOr(boolean andOrOr);

    boolean getAndOrOr();

    /** The operator of the second comparison. */
    void setCompare2(int compare);

    int getCompare2();

    /** The operand of the second comparison, kept as text. */
    void setComData2(Object data);

    String getComData2();

    void setHidden(boolean hidden);

    boolean getHidden();

    void setPriority(int priority);

    int getPriority();

    void setExclusive(boolean exclusive);

    boolean getExclusive();
}
