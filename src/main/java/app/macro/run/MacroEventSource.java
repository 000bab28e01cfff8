/*
 * Keeps two separate listener lists, one for change events and one for state events about form
 * windows, and delivers each fire call to the matching listeners. Each fire method builds one
 * event object only when the list is not empty. It then hands that same object to every registered
 * listener, from the last registered to the first.
 */
package app.macro.run;

import app.macro.event.model.MacroChangeEvent;
import app.macro.event.model.MacroChangeListener;
import app.macro.event.model.MacroStateEvent;
import app.macro.event.model.MacroStateListener;

import javax.swing.event.EventListenerList;

/**
 *事件源
 */
public class MacroEventSource {
    
    /**
     * Returns this same instance, typed as the event source.
     */
    public final MacroEventSource asSource() {
        return this;
    }

    /**
     * 添加 MacroChangeListener 监听器
     * @param changeListener MacroChangeListener
     */
    public final void addChangeListener(MacroChangeListener changeListener) {
        // Listeners are stored as class and listener pairs, and adding the same one twice makes it
        // receive each event twice.
        listenerList.add(MacroChangeListener.class, changeListener);
    }
    
    public final void addStateListener(MacroStateListener stateListener) {
    	stateListenerList.add(MacroStateListener.class, stateListener);
    }

    /**
     * 触发事件
     * @param oldValue    旧值
     * @param newValue    新值
     */
    public final void fireChange(Object oldValue, Object newValue) {
        Object[] listeners = this.listenerList.getListenerList();
        if (listeners == null || listeners.length == 0) {
            return;
        }
        MacroChangeEvent ce = new MacroChangeEvent(oldValue, newValue);
        // The listener array alternates class and listener entries, so the loop steps back by 2
        // from length-2. With A then B registered, the array has 4 entries, and B at index 3 is
        // called before A at index 1.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == MacroChangeListener.class) {
                MacroChangeListener listener = (MacroChangeListener) listeners[i + 1];
                listener.valueChanged(ce);
            }
        }
    }
    
    /**
     * Only this package and subclasses can announce that a form window was added or removed.
     */
    protected final void fireStateAdded(MacroFormWindow node) {
    	Object[] listeners = this.stateListenerList.getListenerList();
    	if (listeners == null || listeners.length == 0) {
    		return;
    	}
    	MacroStateEvent ce = new MacroStateEvent(node);
    	for (int i = listeners.length - 2; i >= 0; i -= 2) {
    		if (listeners[i] == MacroStateListener.class) {
    			MacroStateListener listener = (MacroStateListener) listeners[i + 1];
    			listener.stateAdded(ce);
    		}
    	}
    }
    
    protected final void fireStateRemoved(MacroFormWindow node) {
    	Object[] listeners = this.stateListenerList.getListenerList();
    	if (listeners == null || listeners.length == 0) {
    		return;
    	}
    	MacroStateEvent ce = new MacroStateEvent(node);
    	for (int i = listeners.length - 2; i >= 0; i -= 2) {
    		if (listeners[i] == MacroStateListener.class) {
    			MacroStateListener listener = (MacroStateListener) listeners[i + 1];
    			listener.stateRemoved(ce);
    		}
    	}
    }

    private final EventListenerList listenerList = new EventListenerList();
    private final EventListenerList stateListenerList = new EventListenerList();
}
