package emo.system;

import java.util.Vector;

import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 * The commands of a context by number. Their state (enabled, selected, value) is kept in the
 * context's action manager; running one tells the party that takes the commands: the target set
 * in activeTarget (a pane or dialog that took them over), else the active view, and then every
 * listener added. Codes from 4096 up are notices of the program's life (start, show, exit, save)
 * that go to the listeners alone.
 */
public class CommandRouter {

    /** The codes from here up are notices, not commands of a view. */
    public static final int NOTICE_BASE = 4096;

    /** The party that takes the commands while it is set; null gives them to the active view. */
    public CallbackHandler activeTarget;

    private final AppContext2 owner;
    private final Vector listeners = new Vector();
    private final Vector posted = new Vector();
    private int phase = -1;

    public CommandRouter(AppContext2 owner) {
        this.owner = owner;
    }

    public void addListener(CallbackHandler l) {
        if (l != null && !listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(CallbackHandler l) {
        listeners.remove(l);
    }

    /** The phase of the context's start the commands are in; 0 once it is running. */
    public void setPhase(int phase) {
        this.phase = phase;
    }

    public CallbackHandler target() {
        return activeTarget != null ? activeTarget : AppContext2.getActiveView();
    }

    private void notifyListeners(int code, Object data) {
        Object[] ls = listeners.toArray();
        for (int i = 0; i < ls.length; i++) {
            ((CallbackHandler) ls[i]).handleEvent(code, data);
        }
    }

    /**
     * Runs a command, or tells of a notice, at once. arg and flags travel with the data as an
     * array {data, arg, flags}.
     */
    public void execute(int code, int arg, Object data, int flags) {
        Object[] packet = new Object[] {data, Integer.valueOf(arg), Integer.valueOf(flags)};
        if (code < NOTICE_BASE) {
            CallbackHandler t = target();
            if (t != null) {
                t.handleEvent(code, packet);
            }
        }
        notifyListeners(code, packet);
    }

    public void executeCommand(int id) {
        owner.actionManager.fire(id);
    }

    /** Runs a command later, on the event thread, in the order posted. */
    public void post(int code) {
        post(code, null);
    }

    public void post(final int code, final Object data) {
        synchronized (posted) {
            posted.add(new Object[] {Integer.valueOf(code), data});
        }
        SwingUtilities.invokeLater(this::flushPosted);
    }

    private void flushPosted() {
        Object[] items;
        synchronized (posted) {
            items = posted.toArray();
            posted.clear();
        }
        for (int i = 0; i < items.length; i++) {
            Object[] p = (Object[]) items[i];
            execute(((Integer) p[0]).intValue(), 0, p[1], 0);
        }
    }

    /**
     * Carries out a menu or bar command that no handler of the menu took: type holds the handler
     * kind in its low byte and the document kind above it.
     */
    public void perform(int type, int id, int menuId, Object item, int option, int extra) {
        execute(id, menuId, new Object[] {item, Integer.valueOf(type), Integer.valueOf(option),
                Integer.valueOf(extra)}, type);
    }

    public Object invoke(int id, int kind, int sub, Object data) {
        CallbackHandler t = target();
        return t != null ? t.queryValue(id, new Object[] {Integer.valueOf(kind), Integer.valueOf(sub), data}) : null;
    }

    public void doSpecial(int kind, int id, int sub, Object data) {
        execute(id, sub, data, kind);
    }

    /** A command with two numbers for the target; the answer is the target's, 0 without one. */
    public void dispatch(int id, int arg) {
        execute(id, arg, null, 0);
    }

    /**
     * Asks the target for the items that the command id (a tab's window number) still holds; an
     * empty array where the target holds none or no target takes commands.
     */
    public Object[] dispatch(int id) {
        CallbackHandler t = target();
        Object v = t != null ? t.queryValue(id, null) : null;
        return v instanceof Object[] ? (Object[]) v : new Object[0];
    }

    /** Sends a command to the target with a flag: 1 for on, 0 for off. */
    public void dispatchCommand(int id, boolean on) {
        dispatch(id, on ? 1 : 0);
    }

    /**
     * Asks the target which of the bits in mask its commands allow (bit 0: the window is shown,
     * bit 1: a modal state); the answer is the allowed bits, all of mask without a target.
     */
    public int query(int state, int mask) {
        CallbackHandler t = target();
        Object v = t != null ? t.queryValue(state, Integer.valueOf(mask)) : null;
        return v instanceof Integer ? ((Integer) v).intValue() & (mask | state) : mask | state;
    }

    /**
     * Asks the target for the value of an id, with arg, flags selecting a part of the id (its high
     * half); the answer is that value where it is of the type asked for, else null.
     */
    public Object query(int id, int arg, Class type, int flags) {
        CallbackHandler t = target();
        Object v = t != null ? t.queryValue(id | flags << 16, Integer.valueOf(arg)) : null;
        return type.isInstance(v) ? v : null;
    }

    /** Whether the command can run now; every window of the context takes the same commands. */
    public boolean check(int targetId, int commandId) {
        return isEnabled(commandId);
    }

    /** Shows the command bars: -1 lays them all out again, forced or not. */
    public void show(int id, boolean force) {
        if (owner.toolBars != null) {
            if (id < 0) {
                owner.toolBars.update();
            } else {
                owner.toolBars.setVisible(id, true);
            }
        }
    }

    /** Lays the bars out again after the states of a group of commands changed. */
    public void refresh(int group) {
        if (owner.toolBars != null) {
            owner.toolBars.update();
        }
    }

    public Action getAction(int id) {
        return owner.actionManager.getAction(id | Integer.MIN_VALUE);
    }

    public boolean isEnabled(int id) {
        return owner.actionManager.isEnabled3(id);
    }

    public void setEnabled(int id, boolean enabled) {
        owner.actionManager.setEnabled3(id, enabled);
    }

    public boolean isSelected(int id) {
        return owner.actionManager.isSelected(id);
    }

    public void setSelected(int id, boolean selected) {
        owner.actionManager.setSelectedFlag(id, selected);
    }

    public int getState(int id) {
        return owner.actionManager.getStateIndex(id, -1);
    }

    public void setState(int id, int state) {
        owner.actionManager.setState(id, state);
    }

    public void setValue(int id, int value) {
        owner.actionManager.setSelectedIndex(id, value);
    }

    /**
     * Changes the status bits of a command: a positive value sets its bits, a negative one (a
     * complement) keeps only its bits, as the action manager takes them.
     */
    public void setCommandValue(int id, int value) {
        owner.actionManager.setEnabledState(id, value);
    }

    /** A number a dialog of the command keeps for its next showing. */
    public void setParam(int id, int value) {
        owner.actionManager.setValue2(id, "param", Integer.valueOf(value));
    }
}
