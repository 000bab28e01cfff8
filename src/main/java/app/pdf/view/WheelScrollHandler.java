/*
 * Handles mouse wheel events on a PageView. Ctrl without Alt or Shift turns the wheel into
 * animated zoom. Otherwise the handler scrolls the enclosing JScrollPane's vertical bar, or the
 * horizontal bar when the vertical one is absent or hidden. Unit-scroll events take a fast path
 * when the bar's fastWheelScrolling client property is TRUE and the view is Scrollable; it moves a
 * copy of the view rect by the view's unit increments. Other unit-scroll events step the bar's own
 * unit increment, and block-scroll events move one block increment.
 */
package app.pdf.view;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

public class WheelScrollHandler implements MouseWheelListener {

    
    final PageView view;

    public WheelScrollHandler(PageView view) {
        this.view = view;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        int wheelRotation = e.getWheelRotation();
        if (wheelRotation == 0) {
            return;
        }
        
        JScrollPane scrollPane = view.getScrollPane();
        if (!scrollPane.isWheelScrollingEnabled() || e.getScrollAmount() == 0) {
            return;
        };
        
        // Rotation below zero, the wheel turned away from the user, passes forward=true to zoom
        // in.
        if (e.isControlDown() && !e.isAltDown() &&!e.isShiftDown()) {
            view.wheelZoom(wheelRotation < 0);
            return;
        }
        
        if (!scrollPane.isWheelScrollingEnabled()) {
            return;
        }
        if (e.getWheelRotation() == 0) {
                return;
        }
        
        
        JScrollBar vsb = scrollPane.getVerticalScrollBar();
        // Only the sign of the rotation matters here. Its size comes from getUnitsToScroll.
        int direction = e.getWheelRotation() < 0 ? -1 : 1;
        boolean horizontal = false;
        if (vsb == null || !vsb.isVisible()) {
            vsb = scrollPane.getHorizontalScrollBar();
            horizontal = true;
            if (vsb == null || !vsb.isVisible()) {
                return;
            }
        }
        
        // Consumed only once a visible scrollbar is found, so events with nothing to scroll pass
        // on.
        e.consume();
        if (e.getScrollType() == e.WHEEL_UNIT_SCROLL) {
            JViewport vport = scrollPane.getViewport();
            if (vport == null) {
                return;
            }
            Component view = vport.getView();
            int amount = Math.abs(e.getUnitsToScroll());
            // A single-notch event is capped at one block increment from the current value. For
            // example, a value of 500 with a block increment of 600 limits downward scrolling to
            // 1100.
            boolean toBlock = Math.abs(e.getWheelRotation()) == 1;
            Object fastWheelObj = vsb.getClientProperty("JScrollBar.fastWheelScrolling");
            if (Boolean.TRUE == fastWheelObj && view instanceof Scrollable) {
                Scrollable scrollView = (Scrollable) view;
                Rectangle vr = vport.getViewRect();
                int startX = vr.x;
                int scrollMin, scrollMax;
                boolean leftToRight = view.getComponentOrientation().isLeftToRight();
                scrollMin = vsb.getMinimum();
                // The maximum minus the extent is the largest value that still fills the viewport.
                scrollMax = vsb.getMaximum() - vsb.getModel().getExtent();
                
                if (toBlock) {
                    int blockIncr = scrollView.getScrollableBlockIncrement(vr, horizontal? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL, direction);
                    if (direction < 0) {
                        scrollMin = Math.max(scrollMin, vsb.getValue() - blockIncr);
                    } else {
                        scrollMax = Math.min(scrollMax, vsb.getValue() + blockIncr);
                    }
                }
                
                // Adds one unit increment per unit to scroll and stops early once a bound is
                // reached.
                for (int i = 0; i < amount; i++) {
                    int unitIncr = scrollView.getScrollableUnitIncrement(vr, horizontal? SwingConstants.HORIZONTAL : SwingConstants.VERTICAL, direction);
                    if (!horizontal) {
                        if (direction < 0) {
                            vr.y -= unitIncr;
                            if (vr.y <= scrollMin) {
                                vr.y = scrollMin;
                                break;
                            }
                        } else {
                            vr.y += unitIncr;
                            if (vr.y >= scrollMax) {
                                vr.y = scrollMax;
                                break;
                            }
                        }
                    } else {
                        // In right-to-left orientation a positive direction moves vr.x left, the
                        // opposite of left-to-right.
                        if ((!leftToRight && direction > 0) || (leftToRight && direction < 0)) {
                            vr.x -= unitIncr;
                            if (leftToRight && vr.x < scrollMin) {
                                vr.x = scrollMin;
                                break;
                            }
                        } else if ((leftToRight && direction > 0) || (!leftToRight && direction < 0)) {
                            vr.x += unitIncr;
                            if (leftToRight && vr.x > scrollMax) {
                                vr.x = scrollMax;
                                break;
                            }
                        } else {
                            assert false: "Non-sensical ComponentOrientation / scroll direction";
                        }
                    }
                }
                if (!horizontal) {
                    vsb.setValue(vr.y);
                } else {
                    if (leftToRight) {
                        vsb.setValue(vr.x);
                    } else {
                        // In right-to-left orientation the bar value moves opposite to vr.x. For
                        // example, value 300 with x moving from 100 to 140 gives 260, then it is
                        // clamped to the bounds.
                        int newValue = vsb.getValue() - (vr.x - startX);
                        if (newValue < scrollMin) {
                            newValue = scrollMin;
                        } else if (newValue > scrollMax) {
                            newValue = scrollMax;
                        }
                        vsb.setValue(newValue);
                    }
                }
                
            } else {
                scrollUnits(vsb, direction, amount, toBlock);
            }
        } else if (e.getScrollType() == e.WHEEL_BLOCK_SCROLL) {
            scrollBlock(vsb, direction);
        }
    }
    
    /**
     * Steps the bar one unit increment at a time, up to amount times. It stops once the value no
     * longer changes, and when toBlock is set it stops before passing one block increment from the
     * start value.
     */
    private void scrollUnits(JScrollBar vsb, int direction, int amount, boolean toBlock) {
        int oldValue = -1;
        if (toBlock) {
            if (direction < 0) {
                oldValue = vsb.getValue() - vsb.getBlockIncrement(direction);
            } else {
                oldValue = vsb.getValue() + vsb.getBlockIncrement(direction);
            }
        }
        for (int i = 0; i < amount; i++) {
            int delta;
            if (direction > 0) {
                delta = vsb.getUnitIncrement(direction);
            } else {
                delta = -vsb.getUnitIncrement(direction);
            }
            int oldv = vsb.getValue();
            int newValue = oldv + delta;
            // An int overflow in the sum snaps to the bar's maximum or minimum instead of
            // wrapping.
            if (delta > 0 && newValue < oldv) {
                newValue = vsb.getMaximum();
            } else if (delta < 0 && newValue > oldv) {
                newValue = vsb.getMinimum();
            }
            if (oldv == newValue) {
                break;
            }
            // For example, value 0, block 100, unit 40 and amount 3 set 40 and then 80, and the
            // third step to 120 breaks.
            if (toBlock && i > 0) {
                assert oldValue != -1;
                if ((direction < 0 && newValue < oldValue)
                        || (direction > 0 && newValue > oldValue)) {
                    break;
                }
            }
            vsb.setValue(newValue);
        }
        
    }
    
    /**
     * Moves one block increment in the wheel direction, with the same overflow snap as
     * scrollUnits.
     */
    private void scrollBlock(JScrollBar vsb, int direction) {
        int oldValue = vsb.getValue();
        int delta = vsb.getBlockIncrement(direction) * (direction > 0 ? 1 : -1);
        int newValue = oldValue + delta;
        if (delta > 0 && newValue < oldValue) {
            newValue = vsb.getMaximum();
        } else if (delta < 0 && newValue > oldValue) {
            newValue = vsb.getMinimum();
        }
        vsb.setValue(newValue);
    }
}
