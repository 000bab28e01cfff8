package app.model.condition.rule;

/**
 * The thresholds of an icon set rule, by index.
 */
public interface RuleItemList {
    RuleItem getItem(int index);

    int getCount();
}
