package app.model.condition.rule;

import javax.swing.Icon;

/**
 * A set of icons of an icon set rule: its type, and for each index the icon and its pattern.
 */
public interface IconSet {
    int getType();

    int getCount();

    Icon getIcon(int index);

    int getPattern(int index);
}
