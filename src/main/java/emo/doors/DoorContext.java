package emo.doors;

import emo.system.AppContext2;

/**
 * Where a table stands: the table, the binder (document) that holds it and its id there.
 * The binder and id are taken when the context is made, so a context made before a table
 * moves to another document still names the place it came from.
 */
public final class DoorContext {

    private final DoorData door;
    private final Binder binder;
    private final int index;

    public DoorContext(DoorData door) {
        this.door = door;
        this.binder = door.getBinder();
        this.index = door.getIndex();
    }

    /** The table this context belongs to. */
    public DoorData getDoorData() {
        return door;
    }

    /** The binder that held the table when the context was made; null for a loose table. */
    public Binder getBinder() {
        return binder;
    }

    /** The id of the table in its binder. */
    public int getIndex() {
        return index;
    }

    /** The application context of the binder's document, or null for a loose table. */
    public AppContext2 getAppContext() {
        return binder == null ? null : binder.getContext();
    }
}
