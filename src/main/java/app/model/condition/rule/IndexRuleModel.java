package app.model.condition.rule;

/**
 * A conditional format rule that picks one style of a numbered set: the style type read, the style
 * index set.
 */
public interface IndexRuleModel {
    int getStyleType();

    void setStyleIndex(int index);
}
