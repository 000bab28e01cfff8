package app.model.condition.rule;

/**
 * An icon set rule: its thresholds, its icons and how the cells show them.
 */
public interface IconSetRuleModel {
    RuleItemList getItemsModel();

    IconSet getIconModel();

    /** Takes the icons of the preset pattern at index. */
    void applyPattern(int index);

    boolean isWrapped();

    boolean isEditable();

    boolean isDefault();

    void setItalic(boolean value);

    void setUnderline(boolean value);

    /** Whether the cells show their icons. */
    void setShowIcons(boolean show);
}
