package emo.dialog.texture;

/**
 * A cell of a swatch grid that shows whether it is the selected one.
 */
public interface CellComponent
{
    void setSelected(boolean selected);
}
