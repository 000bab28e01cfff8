/*
 * Handles clicks on one cell of a SwatchSelectable. A left press selects and focuses that cell. A
 * release focuses the grid, fires an action on a double or triple click, and lets texture grids
 * and fill panels react.
 */
package emo.dialog.texture;

import app.chart.axis.FillPanel;
import app.fill2.FillTextureGridPanel;
import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SwatchMouseHandler extends MouseAdapter
{
    SwatchSelectable selectable;
    /**
     * The cell this handler belongs to, given by the grid that creates it.
     */
    int index;

    public SwatchMouseHandler(SwatchSelectable selectable, int index)
    {
        this.index = -1;
        this.selectable = selectable;
        this.index = index;
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
        if ( EBeanUtilities.isPopupTrigger(e) )
            return;

        // The selectable must also be an ActionTarget, since this cast is unchecked.
        ActionTarget target = (ActionTarget)selectable;
        target.requestFocus();

        // Activation needs two clicks, or three when bit 4096 of systemConfig is set; the event is
        // ACTION_PERFORMED with an empty command.
        int clickThreshold = ((UIConstants.systemConfig & 4096) == 0) ? 2 : 3;
        if ( e.getClickCount() == clickThreshold )
        {
            ActionEvent actionEvent = new ActionEvent(target, 1001, "");
            target.fireActionPerformed(actionEvent);
        }

        if ( selectable instanceof FillTextureGridPanel )
            ((FillTextureGridPanel)selectable).onActivated();

        Container parent = target.getParent();
        if ( parent instanceof FillPanel )
            ((FillPanel)parent).applyCurrentMode();
    }

    @Override
    public void mousePressed(MouseEvent e)
    {
        if ( !(selectable instanceof ActionTarget) )
            return;

        // Left button only
        if ( (e.getModifiers() & 16) == 0 )
            return;

        ((ActionTarget)selectable).requestFocus();

        // Only the first click of a sequence changes the selection, so the later clicks of a
        // double click do not select the cell again.
        if ( e.getClickCount() == 1 )
        {
            selectable.setSelected(index);
            selectable.setFocused(index);
        }
    }
}
