/*
 * Turns key presses into selection moves on a SwatchSelectable grid laid out row by row: the
 * arrows step through the cells with wrap-around, and space selects the focused cell. Every move
 * goes through setSelected, so the selectable's own range rules apply. A PatternChooser only
 * refreshes its textures on any key, and a TextureGridPanel in context mode 0 keeps its own
 * vertical handling.
 */
package emo.dialog.texture;

import app.chart.axis.PatternChooser;
import emo.system.AppContext2;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class SwatchKeyHandler extends KeyAdapter
{
    SwatchSelectable selectable;

    public SwatchKeyHandler(SwatchSelectable selectable)
    {
        this.selectable = selectable;
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        if ( selectable == null || selectable.getCount() <= 0 )
            return;

        int count = selectable.getCount();
        int focused = selectable.getFocused();
        int selected = selectable.getSelected();
        int rows = selectable.getRows();
        int columns = selectable.getColumns();
        int originalSelected = selected;
        int keyCode = e.getKeyCode();
        // True only for exactly TextureGridPanel, not its subclasses, and only while the context
        // mode is 0.
        boolean isTextureGrid = (AppContext2.findContext(this).getMode() == 0) && (selectable.getClass() == TextureGridPanel.class);

        if ( selectable instanceof PatternChooser )
        {
            ((PatternChooser)selectable).refreshTextures();
            return;
        }

        // Single-row grids map vertical arrows to horizontal movement
        if ( !isTextureGrid && count != rows * columns )
        {
            if ( keyCode == 38 )
                keyCode = 37;
            else if ( keyCode == 40 )
                keyCode = 39;
        }

        // Codes follow KeyEvent: 32 is space, 37 left, 38 up, 39 right and 40 down; other keys are
        // not consumed.
        switch ( keyCode )
        {
            case 32:
                if ( focused != selected && focused != -1 )
                {
                    e.consume();
                    selectable.setSelected(focused);
                }
                break;

            case 37:
                e.consume();
                int leftIndex;
                // With nothing selected and focus on cell 0, left jumps to the last cell;
                // otherwise it wraps, so selected 0 of 4 gives 3.
                if ( originalSelected != -1 || focused != 0 )
                    leftIndex = (selected - 1 + count) % count;
                else
                    leftIndex = count - 1;
                selectable.setSelected(leftIndex);
                break;

            case 38:
                e.consume();
                int upIndex;
                if ( isTextureGrid && selected == 0 )
                {
                    selectable.setSelected(11);
                    break;
                }
                // From the top row, up goes to the bottom row one column to the left, wrapping to
                // the last column: in a 2x2 grid, 1 goes to 2 and 0 goes to 3.
                if ( selected - columns < 0 )
                {
                    int col = selected % columns - 1;
                    if ( col < 0 )
                        col = columns - 1;
                    upIndex = (rows - 1) * columns + col;
                }
                else
                    upIndex = selected - columns;
                selectable.setSelected(upIndex);
                break;

            case 39:
                e.consume();
                int rightIndex;
                // With nothing selected and focus on cell 0, right goes to cell 1; otherwise it
                // wraps, so selected 3 of 4 gives 0.
                if ( originalSelected != -1 || focused != 0 )
                    rightIndex = (selected + 1) % count;
                else
                    rightIndex = 1;
                selectable.setSelected(rightIndex);
                break;

            case 40:
                e.consume();
                int downIndex;
                if ( originalSelected != -1 || focused != 0 )
                {
                    // From the bottom row, down goes to the top row one column to the right,
                    // wrapping to column 0: in a 2x2 grid, 2 goes to 1 and 3 goes to 0. With no
                    // selection and focus on cell 0, it goes to the first cell of the second row.
                    if ( selected + columns >= count )
                    {
                        int col = selected % columns + 1;
                        if ( col > columns - 1 )
                            col = 0;
                        downIndex = col;
                    }
                    else
                        downIndex = selected + columns;
                }
                else
                    downIndex = columns;
                selectable.setSelected(downIndex);
                break;
        }
    }
}
