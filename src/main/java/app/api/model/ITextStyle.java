package app.api.model;

/**
 * An entry of a list of named choices: its index, its title and whether it is checked.
 */
public interface ITextStyle {

    int getIndex();

    void setIndex(int i);

    String getTitle();

    void setTitle(String title);

    boolean isChecked();

    void setChecked(boolean b);
}
