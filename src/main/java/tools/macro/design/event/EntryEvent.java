package tools.macro.design.event;

import java.util.EventObject;

/**
 * An entry of the macro tree that was created, deleted or updated: its kind, the command of an
 * update, and the entry with what it belongs to.
 */
public class EntryEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String command;

    private final Object entry;

    private final Object owner;

    public EntryEvent(int kind, Object entry, Object owner) {
        this(kind, null, entry, owner);
    }

    public EntryEvent(int kind, String command, Object entry, Object owner) {
        super(Integer.valueOf(kind));
        this.command = command;
        this.entry = entry;
        this.owner = owner;
    }

    public int getKind() {
        return ((Integer) getSource()).intValue();
    }

    public String getCommand() {
        return command;
    }

    public Object getEntry() {
        return entry;
    }

    public Object getOwner() {
        return owner;
    }
}
