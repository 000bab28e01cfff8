/*
 * Repeats scrolling of a ScrollBarUI2 host's scroll bar on each tick of a Swing Timer while a
 * press is held, and stops that timer when scrolling should end. In smooth mode it steps toward
 * the press point, raises the shared SelectionUtil speed level as the hold grows, and stops once
 * the thumb reaches the press point. Otherwise it scrolls by one unit or by a fixed offset, and in
 * offset mode it also moves the MouseInputHandler pointer and repaints around it. The setters
 * configure a tick before the timer fires. Every tick ends by stopping the timer at the scroll
 * bar's end in the current direction.
 */
package g.a9.a.menu;

import app.doc.util.TextEditor;
import app.bridge.DocumentActions;
import app.contextmenu.MouseInputHandler;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.text.layout3.LayoutUtils;

import java.awt.Adjustable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ScrollTimerListener implements ActionListener {

    /**
     * Sign of the scroll: positive moves toward the maximum, negative toward the minimum, and zero
     * skips the end-of-range stop at the bottom of actionPerformed.
     */
    private int direction = 1;

    /**
     * Chooses between press-tracking stepping (true) and unit or offset scrolling (false).
     */
    private boolean smooth;

    /**
     * Amount passed to scrollDelta when neither smooth nor jump is set.
     */
    private int offset;

    /**
     * In non-smooth mode, true scrolls by a unit through scrollUnit and false scrolls by offset
     * through scrollDelta.
     */
    private boolean jump;

    /**
     * Supplies the scroll bar, thumb bounds, drag start point and owner component; detach sets it
     * to null.
     */
    private ScrollBarUI2 host;


    /**
     * Defaults to forward, non-smooth scrolling; jump and offset keep their false and 0 field
     * defaults.
     */
    public ScrollTimerListener(ScrollBarUI2 host) {
        this.direction = 1;
        this.smooth = false;
        this.host = host;
    }

    public ScrollTimerListener(int direction, boolean smooth, ScrollBarUI2 host) {
        this.direction = direction;
        this.smooth = smooth;
        this.host = host;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSmooth(boolean smooth) {
        this.smooth = smooth;
    }


    public void setJump(boolean jump) {
        this.jump = jump;
    }

    public void setOffset(int value) {
        offset = value;
    }


    /**
     * Runs once per tick; the event source must be the Timer, because every stop casts
     * e.getSource() to Timer.
     */
    @Override
    public void actionPerformed(ActionEvent e) {

        var now = System.currentTimeMillis();
        if (smooth) {
            // Each tick after 50 ms of holding turns tracking off and sets auto-repeat to true
            // unless document input is locked.
            if (now - SelectionUtil.getPressTime() > 50) {
                SelectionUtil.setTracking(false);
                SelectionUtil.setAutoRepeat(!DocumentActions.isInputLocked());
            }
            // 按住时间越长，滚动速度越快
            if (now - SelectionUtil.getPressTime() > 90000) {
                // Thresholds are tested from longest to shortest so the highest one reached wins:
                // held 2000 ms passes the 1000 test and gets SPEED_LEVEL_2, while under 500 ms the
                // speed is left as it is; the starting flag is cleared only in the 500–1000 ms
                // band.
                SelectionUtil.setScrollSpeed(SelectionUtil.SPEED_LEVEL_4);
            } else if (now - SelectionUtil.getPressTime() > 30000) {
                SelectionUtil.setScrollSpeed(SelectionUtil.SPEED_LEVEL_3);
            } else if (now - SelectionUtil.getPressTime() > 1000) {
                SelectionUtil.setScrollSpeed(SelectionUtil.SPEED_LEVEL_2);
            } else if (now - SelectionUtil.getPressTime() > 500) {
                SelectionUtil.setStarting(false);
                SelectionUtil.setScrollSpeed(SelectionUtil.SPEED_LEVEL_1);
            }
            // A step is taken only while the press point lies outside the thumb; a null thumb
            // rectangle also skips the step.
            var visibleRect = host.getThumbBounds();
            var screenX = host.getDragHandler().dragStartX;
            var screenY = host.getDragHandler().dragStartY;
            if (visibleRect != null && !visibleRect.contains(screenX, screenY)) {
                var owner = host.getOwnerComponent();
                if (owner != null) {
                    DocumentViewUtils.refreshVisibleArea(owner);
                }
                host.scrollStepPressed(direction);
            }
            // Once the thumb's leading edge reaches the press point (its bottom or right edge
            // going forward, its top or left edge going back), the repeat stops.
            var vertical = host.getScrollBar().getOrientation() == Adjustable.VERTICAL;
            if (vertical) {
                if (direction > 0) {
                    if (host.getThumbBounds().y + host.getThumbBounds().height >= host.getDragHandler().dragStartY) {
                        ((Timer) e.getSource()).stop();

                        var component = host.getOwnerComponent().getEditorComponent();
                        if (component instanceof TextEditor) {
                            var pen = (TextEditor) component;
                            var docViewRect = pen.getViewBounds();
                            var cfg = pen.getMainControl().getViewSettings();

                            // In view mode 1 the stop snaps the value to a whole multiple of the
                            // view height, based on the node at the top of the viewport in
                            // unzoomed coordinates: zoom 1.5, node y 1000 and height 600 give 1500
                            // / 600 = 2.5, which truncates to 2, so the value becomes 1200.
                            if (cfg.viewMode == 1) {
                                var scrollBar = host.getScrollBar();
                                var position = scrollBar.getValue();
                                var scaleFactor = pen.getZoom();
                                var anchor = LayoutUtils.findNodeAtPoint(pen, docViewRect.x / scaleFactor, position / scaleFactor);

                                if (anchor != null) {
                                    var blockHeight = docViewRect.height;
                                    var targetIndex = (int) (anchor.getY() * scaleFactor / blockHeight);
                                    scrollBar.setValue(targetIndex * blockHeight);
                                }
                            }
                        }
                    }
                } else if (host.getThumbBounds().y <= host.getDragHandler().dragStartY) {
                    ((Timer) e.getSource()).stop();

                    var component = host.getOwnerComponent().getEditorComponent();
                    if (component instanceof TextEditor) {
                        var pen = (TextEditor) component;
                        var docViewRect = pen.getViewBounds();
                        var cfg = pen.getMainControl().getViewSettings();

                        // Same snap as the forward branch, applied when the thumb's top edge
                        // reaches the press point.
                        if (cfg.viewMode == 1) {
                            var scrollBar = host.getScrollBar();
                            var position = scrollBar.getValue();
                            var scaleFactor = pen.getZoom();
                            var anchor = LayoutUtils.findNodeAtPoint(pen, docViewRect.x / scaleFactor, position / scaleFactor);

                            if (anchor != null) {
                                var blockHeight = docViewRect.height;
                                var targetIndex = (int) (anchor.getY() * scaleFactor / blockHeight);
                                scrollBar.setValue(targetIndex * blockHeight);
                            }
                        }
                    }
                }
            } else if (direction > 0) {
                if (host.getThumbBounds().x + host.getThumbBounds().width >= host.getDragHandler().dragStartX) {
                    ((Timer) e.getSource()).stop();
                }
            } else if (host.getThumbBounds().x <= host.getDragHandler().dragStartX) {
                ((Timer) e.getSource()).stop();
            }
        } else {
            // Step mode waits a full second of holding before tracking is turned off.
            if (now - SelectionUtil.getPressTime() > 1000) {
                SelectionUtil.setTracking(false);
                SelectionUtil.setAutoRepeat(!DocumentActions.isInputLocked());
            }

            // The visible area is refreshed before the unit step when an owner exists.
            if (jump) {
                var owner = host.getOwnerComponent();
                if (owner !=null){
                    DocumentViewUtils.refreshVisibleArea(owner);
                }
                host.scrollUnit(direction);
            } else {
                // After the offset step, the pointer coordinate on the scroll axis becomes the new
                // value plus the handler's scroll offset, and a 60 by 60 square centred on the
                // pointer (corner at x-30, y-30) is repainted.
                host.scrollDelta(direction, offset);
                if (host.getScrollBar().getOrientation() == SwingConstants.VERTICAL){
                    MouseInputHandler.setPointY(host.getScrollBar().getValue() + MouseInputHandler.getScrollOffset());
                } else {
                    MouseInputHandler.setPointX(host.getScrollBar().getValue() + MouseInputHandler.getScrollOffset());
                }
                var owner = host.getOwnerComponent();
                owner.repaintRegion(MouseInputHandler.getPointX() - 30, MouseInputHandler.getPointY() - 30, 60, 60);
            }
        }
        // Runs in both modes after the step: value 900 with visible amount 100 and maximum 1000
        // reaches 1000 and stops the timer; going back, a value at or below the minimum stops it.
        if (direction > 0) {
            if (host.getScrollBar().getValue() + host.getScrollBar().getVisibleAmount() >= host.getScrollBar().getMaximum()) {
                ((Timer) e.getSource()).stop();
            }
        } else if (direction < 0) {
            if (host.getScrollBar().getValue() <= host.getScrollBar().getMinimum()) {
                ((Timer) e.getSource()).stop();
            }
        }
    }

    /**
     * Drops the host reference so the listener no longer holds the scroll bar UI.
     */
    public void detach() {
        host = null;
    }
}
