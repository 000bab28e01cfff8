package app.text.layout;

import emo.interfaces.spreadsheet.CustomBarActionListener;
import emo.interfaces.spreadsheet.ObjectView;
import emo.system.AppContext2;

import app.chart.style2.CharacterStyle;

import javax.swing.event.EventListenerList;

/**
 * Keeps CustomBarActionListener registrations and reports edit completion to them. Stopping an
 * edit fires beforeChange and cancelling fires afterChange.
 */
public abstract class AbstractEventSource
        implements ObjectView {

    protected EventListenerList listeners = new EventListenerList();

    public abstract void initialize(CharacterStyle style);

    @Override
    public boolean stopEditing() {
        fireBeforeChange();
        return true;
    }

    @Override
    public void cancelEditing(AppContext2 dc) {
        fireAfterChange();
    }

    @Override
    public void addListener(CustomBarActionListener listener) {
        listeners.add(CustomBarActionListener.class, listener);
    }

    @Override
    public void removeListener(CustomBarActionListener listener) {
        listeners.remove(CustomBarActionListener.class, listener);
    }

    /**
     * Fires a before change event.
     */
    public void fireBeforeChange() {
        // Guaranteed to return a non-null array
        Object[] ll = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event.
        for (int i = ll.length - 2; i >= 0; i -= 2) {
            if (ll[i] == CustomBarActionListener.class) {
                ((CustomBarActionListener) ll[i + 1]).beforeChange();
            }
        }
    }

    /**
     * Fires an update change event.
     */
    public void fireAfterChange() {
        // Guaranteed to return a non-null array
        Object[] ll = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event.
        for (int i = ll.length - 2; i >= 0; i -= 2) {
            if (ll[i] == CustomBarActionListener.class) {
                ((CustomBarActionListener) ll[i + 1]).afterChange();
            }
        }
    }

    @Override
    public void dispose() {
        // The null check makes a second dispose a no-op. After dispose, add, remove and fire calls
        // throw because listeners is null.
        if (listeners != null) {
            // Guaranteed to return a non-null array
            Object[] ll = listeners.getListenerList();
            for (int i = ll.length - 2; i >= 0; i -= 2) {
                if (ll[i] == CustomBarActionListener.class) {
                    listeners.remove(CustomBarActionListener.class, (CustomBarActionListener) ll[i + 1]);
                    // This clears the slot in the local snapshot only. The removal itself is done
                    // by listeners.remove.
                    ll[i + 1] = null;
                }
            }
            listeners = null;
        }
    }
}
