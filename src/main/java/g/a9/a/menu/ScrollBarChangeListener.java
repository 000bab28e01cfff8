package g.a9.a.menu;

import java.io.Serializable;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards model changes to the scroll bar's adjustment listeners.
 */
class ScrollBarChangeListener implements ChangeListener, Serializable {
    final ScrollBarView scrollBar;

    ScrollBarChangeListener(final ScrollBarView scrollBar) {
        this.scrollBar = scrollBar;
    }
    //the value in scrollyBar has be changed, so sends a new event
    @Override
    public void stateChanged(final ChangeEvent changeEvent) {
        // 601 is AdjustmentEvent.ADJUSTMENT_VALUE_CHANGED and 5 is AdjustmentEvent.TRACK.
        this.scrollBar.fireAdjustmentValueChanged(601, 5, this.scrollBar.getValue());
    }
}
