/*
 * Swing action that scrolls the ExtendedScrollBar firing the event by one step or one block either
 * way, or jumps it to its minimum or maximum; ScrollBarUI2 creates one per key-binding name.
 */
package app.ui.scroll;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ScrollAction extends AbstractAction
{
    private int scrollType;
    private boolean blockScroll;
    
    final ScrollBarUI2 ui;
    
    ScrollAction(ScrollBarUI2 ui2, int i, boolean flag)
    {
        super();
        ui = ui2;
        scrollType = i;
        blockScroll = flag;
    }
    
    public void actionPerformed(ActionEvent actionevent)
    {
        ExtendedScrollBar sb = (ExtendedScrollBar)actionevent.getSource();
        // -1 / 1: negative / positive increment, 2: minimum, 3: maximum
        if (scrollType == -1 || scrollType == 1)
        {
            // Block actions move by getUnit and unit actions by getStep; the sign goes separately
            // to scrollTo as scrollType.
            int val = blockScroll ? sb.getUnit() : sb.getStep();
            sb.scrollTo(val, scrollType, false);
        }
        else if (scrollType == 2)
        {
            // Direction 0 with an absolute target value, the same form ScrollBarUI2 uses when its
            // host is locked.
            sb.scrollTo(sb.getMinimum(), 0, false);
        }
        else if (scrollType == 3)
        {
            sb.scrollTo(sb.getMaximum(), 0, false);
        }
    }
}
