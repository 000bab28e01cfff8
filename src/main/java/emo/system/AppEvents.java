package emo.system;

import java.util.HashMap;
import java.util.Vector;

/**
 * The events of a context's life by number (start, switch, close ...): the status bits each one
 * stands at, and the parties that are asked before one goes ahead and may refuse it.
 */
public class AppEvents {

    private final HashMap status = new HashMap();
    private final Vector handlers = new Vector();

    /** Adds a party that is asked before events go ahead and answers for their attributes. */
    public void addHandler(CallbackHandler h) {
        if (h != null && !handlers.contains(h)) {
            handlers.add(h);
        }
    }

    public void removeHandler(CallbackHandler h) {
        handlers.remove(h);
    }

    /** Clears the status of every event; the handlers stay. */
    public void reset() {
        status.clear();
    }

    /**
     * Changes the status bits of an event: a positive value sets its bits, a negative one keeps
     * only its bits (so -3 clears bit 2); the handlers are told of the new status.
     */
    public void setStatus(int id, int value) {
        int old = getStatus(id);
        int v = value >= 0 ? old | value : old & value;
        status.put(Integer.valueOf(id), Integer.valueOf(v));
        Object[] hs = handlers.toArray();
        for (int i = 0; i < hs.length; i++) {
            ((CallbackHandler) hs[i]).handleEvent(id, Integer.valueOf(v));
        }
    }

    public int getStatus(int id) {
        Object v = status.get(Integer.valueOf(id));
        return v instanceof Integer ? ((Integer) v).intValue() : 0;
    }

    public boolean isSet(int id) {
        return getStatus(id) != 0;
    }

    /** Asks every handler whether the event may go ahead; false when one refuses. */
    public boolean query(int id) {
        Object[] hs = handlers.toArray();
        for (int i = 0; i < hs.length; i++) {
            if (Boolean.FALSE.equals(((CallbackHandler) hs[i]).queryValue(id, null))) {
                return false;
            }
        }
        return true;
    }

    /** A named attribute of an event, from the first handler that has it; null when none has. */
    public Object getAttr(int id, String name) {
        Object[] hs = handlers.toArray();
        for (int i = 0; i < hs.length; i++) {
            Object v = ((CallbackHandler) hs[i]).queryValue(id, name);
            if (v != null) {
                return v;
            }
        }
        return null;
    }
}
