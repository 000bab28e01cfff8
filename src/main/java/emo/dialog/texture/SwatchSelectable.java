/*
 * Cell grid driven by the swatch key, mouse and focus handlers; -1 means no cell.
 */
package emo.dialog.texture;

public interface SwatchSelectable
{
    int getCount();

    int getColumns();

    int getRows();

    int getSelected();

    void setSelected(int index);

    int getFocused();

    void setFocused(int index);
}
