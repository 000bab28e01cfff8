/*
 * Links component focus to a SwatchSelectable's cell focus. Gaining focus puts it on the selected
 * cell, or on cell 0 when nothing is selected, and losing focus clears it with -1. Empty
 * selectables are ignored on gain.
 */
package emo.dialog.texture;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public class SwatchFocusHandler implements FocusListener
{
    SwatchSelectable selectable;

    public SwatchFocusHandler(SwatchSelectable selectable)
    {
        this.selectable = selectable;
    }

    @Override
    public void focusGained(FocusEvent e)
    {
        if ( selectable == null || selectable.getCount() <= 0 )
            return;

        int selected = selectable.getSelected();
        selectable.getFocused();
        int target = 0;
        if ( selected != -1 )
            target = selected;

        selectable.setFocused(target);
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        int focused = selectable.getFocused();
        if ( focused != -1 )
            selectable.setFocused(-1);
    }
}
