/*
 * Handles presses and releases on the scroll bar's arrow buttons. A left press on an enabled bar
 * scrolls one unit toward the pressed button and arms the shared repeat timer with a 400 ms first
 * delay. Release stops that timer, resets the fast-scroll, repaint and delta settings, and ends
 * value adjusting. Press and release bracket the gesture with notifyTasks codes 0 and 1 and with
 * Dispatch.scrollActive set true then false, so the two handlers work as a pair.
 */
package g.a9.a.menu;

import emo.system.AppContext2;

import office.text.layout.element.DocumentElement;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Listener to handle press in the arrow buttons part of the scrollbar.
 */
class ScrollPressListener extends MouseAdapter {
    /**
     * Set true by an accepted press and false by every release.
     */
    boolean pressed;

    final ScrollBarUI2 scrollBar;

    ScrollPressListener(ScrollBarUI2 scrollBar) {
        super();
        this.scrollBar = scrollBar;
    }


    public void mousePressed(MouseEvent event) {

        if (!(scrollBar.scrollBar.isEnabled())) {
            return;
        }

        if (!(SwingUtilities.isLeftMouseButton(event))) {
            return;
        }

        DocumentViewUtils.notifyTasks(0, EditorHelper
                                      .getActiveEditor(AppContext2.findContext(null)));
        DocumentViewUtils.refreshVisibleArea(scrollBar.getOwnerComponent());

        // The end arrow scrolls forward (+1). Any other source, including the start arrow, scrolls
        // back (-1). The same sign later steers the auto scroller.
        int dir = (event.getSource() == scrollBar.endArrowButton) ? 1 : -1;

        Dispatch.scrollActive = true;
        
        // One unit is scrolled at once, so a quick click still moves the view before the timer's
        // first tick.
        scrollBar.scrollUnit(dir);

        SelectionUtil.setPressTime(System.currentTimeMillis());

        // The timer is stopped before it is restarted, so each press waits the full 400 ms initial
        // delay rather than continuing an earlier cycle.
        scrollBar.repeatTimer.setInitialDelay(400);
        scrollBar.repeatTimer.stop();
        scrollBar.autoScroller.setDirection(dir);

        // Arrow presses jump in whole units without smoothing, unlike track clicks in
        // ThumbDragHandler.
        scrollBar.autoScroller.setJump(true);
        scrollBar.autoScroller.setSmooth(false);

        scrollBar.repeatTimer.start();
        pressed = true;
    }


    public void mouseReleased(MouseEvent event) {
        SelectionUtil.setFastScroll(false);
        SelectionUtil.setRepaintEnabled(true);
        // Only a positive scroll delta is reset to the default, and a pending scroll is flagged;
        // the owner editor is refreshed only when one exists.
        if (SelectionUtil.getScrollDelta() > 0.0F) {
            SelectionUtil.setScrollDelta(SelectionUtil.defaultScrollDelta);
            SelectionUtil.setScrollPending(true);
            DocumentElement component=scrollBar.getOwnerComponent();
            if(component!=null)
            SelectionUtil.refreshEditor((TextEditor)component);
        }
        scrollBar.repeatTimer.stop();
        Dispatch.scrollActive = false;
        pressed = false;
        // Clears the adjusting flag so model listeners treat the current value as final.
        scrollBar.scrollBar.setValueIsAdjusting(false);
        scrollBar.autoScroller.setJump(false);

        DocumentViewUtils.notifyTasks(1, EditorHelper
                                      .getActiveEditor(AppContext2.findContext(null)));
    }
}
