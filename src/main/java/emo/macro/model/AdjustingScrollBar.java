/*
 * A scroll bar that listens to its own adjustments and ignores them; BeanHolder introspects it for
 * its event sets.
 */
package emo.macro.model;

import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

class AdjustingScrollBar
extends JScrollBar
implements AdjustmentListener {
    public AdjustingScrollBar() {
        this.addAdjustmentListener(this);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
    }
}
