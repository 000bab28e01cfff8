/*
 * A JList tuned for the dropdown. Its row height and font scale with the host view's zoom. A mouse
 * press selects by y position, and a double press dismisses. Motion events are ignored, and every
 * selection change is turned straight into a commit through the owning PopupController instead of
 * the usual listener notifications.
 */
package app.dropdown;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.EList;
import emo.ebeans.EListCellRenderer;
import emo.ebeans.UIConstants;

import game.commonkit.SheetUtils;

import java.awt.AWTEvent;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;

public class PopupList2 extends JList {

    private static final long serialVersionUID = 1L;
    private PopupController controller;

    protected PopupList2(PopupController c) {
        controller = c;
        EList.setColor(this);
        setCellRenderer(new EListCellRenderer());
        float zoom = 1.0F;
        if (c.getHost().getEditState() != null) {
            zoom = c.getHost().getEditState().getZoom();
        }
        // The zoom falls back to 1.0 without an edit state. At zoom 1.5 rows are DPIAdjust(24)
        // high and the font is DPIAdjust(18).
        setFixedCellHeight(UIConstants.DPIAdjust((int) (16 * zoom)));
        setFont(SheetUtils.getCachedFont(UIConstants.FONT_NAME, Font.PLAIN, UIConstants.DPIAdjust((int) (12 * zoom))));
        enableEvents(AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        addListSelectionListener(null);
    }

    public void processMouseEvent(MouseEvent e) {
        // super is not called, so only presses reach the list, and the default Swing mouse
        // selection never runs.
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            if (!EBeanUtilities.isPopupTrigger(e) && e.getClickCount() >= 2) {
                controller.dismiss();
            } else {
                Rectangle visRect = getVisibleRect();
                Rectangle cellBounds = getCellBounds(0, 0);
                int itemHeight = cellBounds.height;
                int yPos = e.getY();

                if (yPos < visRect.y) {
                    yPos = visRect.y;
                } else if (yPos > visRect.y + visRect.height) {
                    yPos = visRect.y + visRect.height - itemHeight;
                }

                // The index comes straight from y and the first cell's height. With 16-pixel rows
                // a y of 40 gives index 2, capped at the last item.
                int index = yPos / itemHeight;
                if (index < 0) {
                    index = 0;
                } else {
                    index = Math.min(index, getModel().getSize() - 1);
                }
                setSelectedIndex(index);
            }
        }
    }

    /**
     * Empty, so hovering or dragging never changes the selection.
     */
    public void processMouseMotionEvent(MouseEvent e) {
    }

    /**
     * Replaces listener notification: each selection change commits through the controller.
     */
    protected void fireSelectionValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
        controller.commitSelection();
    }

    public void detach() {
        controller = null;
    }
}
