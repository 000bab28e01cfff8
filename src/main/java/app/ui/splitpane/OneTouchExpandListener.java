/*
 * Moves a split's divider by one step when an arrow button fires, then records the previous
 * location as the last one. In the forward direction a divider at the far end goes to
 * getMaxDividerLocation and any other goes to the near inset; in the other direction a divider at
 * the near inset goes to getMaxDividerLocation and any other goes to the far end.
 */
package app.ui.splitpane;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OneTouchExpandListener implements ActionListener {
    private boolean forward;
    final DividerPanel panel;

    OneTouchExpandListener(DividerPanel panel, boolean forward) {
        this.panel = panel;
        this.forward = forward;
    }

    public void actionPerformed(ActionEvent e) {
        Insets insets = panel.basePanel.getInsets();
        int maxLoc = panel.basePanel.getMaxDividerLocation();
        int currentLoc = panel.splitContainer.getDividerLocation(panel.basePanel);
        int newLoc;

        if(forward) {
            if(panel.orientation == DividerConstants.VERTICAL_SPLIT) {
                if (currentLoc >= (panel.basePanel.getHeight()-insets.bottom -
                        panel.getDividerSize())) {
                    newLoc = maxLoc;
                }
                else {
                    newLoc = insets.top;
                }
            } else {
                if (currentLoc >= (panel.basePanel.getWidth()-insets.right -
                        panel.getDividerSize())) {
                    newLoc = maxLoc;
                }
                else {
                    newLoc = insets.left;
                }
            }
        } else {
            if(panel.orientation == DividerConstants.VERTICAL_SPLIT) {
                if (currentLoc == insets.top) {
                    newLoc = maxLoc;
                }
                else {
                    newLoc = panel.basePanel.getHeight()-panel.getHeight() -
                        insets.top;
                }
            } else {
                if (currentLoc == insets.left) {
                    newLoc = maxLoc;
                }
                else {
                    // Example for a horizontal split: base width 600, divider width 6, left inset
                    // 0 and the divider at 300 give 594 here, and 0 in the forward direction.
                    newLoc = panel.basePanel.getWidth()-panel.getWidth() -
                        insets.left;
                }
            }
        }
        // Nothing is set when the location would not change, so the last location is kept.
        if(currentLoc  != newLoc) {
            panel.basePanel.setDividerLocation(newLoc);
            panel.basePanel.setLastDividerLocation(currentLoc);
        }
    }
}
