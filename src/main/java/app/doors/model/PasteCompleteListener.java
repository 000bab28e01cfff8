package app.doors.model;

import emo.doors.DoorData;

/**
 * Follows a paste into a document: the model being pasted into is {@link #current}, and a
 * paint of that model marks the paste dirty, so that the paste is taken as shown.
 */
public class PasteCompleteListener {

    /** The model the running paste goes into, or null when no paste runs. */
    public static Object current;

    private static boolean dirty;

    private DoorData data;

    /**
     * @param data the document's table the pasted content is kept in
     */
    public PasteCompleteListener(DoorData data) {
        this.data = data;
    }

    /** Marks whether the current paste target has been painted since the paste. */
    public static void markDirty(boolean value) {
        dirty = value;
    }

    /** Whether the current paste target has been painted since the paste. */
    public static boolean isDirty() {
        return dirty;
    }

    /** Lets go of the table; a paste it followed ends. */
    public void dispose() {
        if (data != null && current == data) {
            current = null;
            dirty = false;
        }
        data = null;
    }
}
