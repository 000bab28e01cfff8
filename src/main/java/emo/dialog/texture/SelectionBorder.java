package emo.dialog.texture;

import emo.ebeans.EBorder;

/**
 * The mark of the focused cell of a swatch grid: the kit's selection border.
 */
public class SelectionBorder extends EBorder
{
    public SelectionBorder()
    {
        super(4);
    }
}
