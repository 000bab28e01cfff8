package app.doors.model;

/**
 * The process-wide switches the clipboard, link and drag code raises around a running operation:
 * each is set just before the operation and cleared after it, so that the code the operation
 * calls back into (link refreshes, paints, undo records) can tell it is running. One set of values
 * is shared by every window; every switch starts off, except that updates start enabled.
 */
public final class AppOptions {

    private static boolean undoSuspended;
    private static boolean moving;
    private static boolean batchMode;
    private static boolean dragging;
    private static boolean suspendUpdates;
    private static boolean removing;
    private static boolean pasteLink;
    private static boolean copying;
    private static boolean skipRefresh;
    private static boolean locked;
    private static boolean updateEnabled = true;
    private static boolean selectivePaste;
    private static boolean pastingLink;
    private static boolean pasting;
    private static boolean linkUpdating;
    private static boolean copyMode;
    private static boolean clipMode;
    private static boolean busy;
    private static boolean active;
    private static boolean flag;

    private AppOptions() {
    }

    /** Set while a picture's object is put into a cell and its undo record is not to be kept. */
    public static void setUndoSuspended(boolean value) {
        undoSuspended = value;
    }

    /** Set while dragged objects or text are moved to their drop place. */
    public static void setMoving(boolean value) {
        moving = value;
    }

    /** Set while text with its rows or words is moved in one pass (rows of a table, words of a range). */
    public static void setBatchMode(boolean value) {
        batchMode = value;
    }

    /** Set while a drag over a text document runs. */
    public static void setDragging(boolean value) {
        dragging = value;
    }

    /**
     * Set for the whole of a cut and paste that moves text within its document.
     */
    public static void setSuspendUpdates(boolean value) {
        suspendUpdates = value;
    }

    /** Whether a move within the document now makes the range changes ({@link #setSuspendUpdates}). */
    public static boolean isSuspended() {
        return suspendUpdates;
    }

    /** Set while sheets are taken out of a workbook. */
    public static void setRemoving(boolean value) {
        removing = value;
    }

    /** Set while a paste runs as a paste link rather than a selective paste. */
    public static void setPasteLink(boolean value) {
        pasteLink = value;
    }

    /** Whether the running paste is a paste link ({@link #setPasteLink}). */
    public static boolean isPasteLink() {
        return pasteLink;
    }

    /** Set while sheets are copied within or between workbooks. */
    public static void setCopying(boolean value) {
        copying = value;
    }

    /** The switch that skips a link's refresh; a link that breaks clears it. */
    public static void setSkipRefresh(boolean value) {
        skipRefresh = value;
    }

    /** Set while a selected object is replaced by a pasted one; views keep their bounds meanwhile. */
    public static void setLocked(boolean value) {
        locked = value;
    }

    /** Whether an object is being replaced ({@link #setLocked}): views leave their bounds as they are. */
    public static boolean isLocked() {
        return locked;
    }

    /** Cleared while the selected objects are taken away one by one, set again after. */
    public static void setUpdateEnabled(boolean value) {
        updateEnabled = value;
    }

    /**
     * Whether updates are off ({@link #setUpdateEnabled} false): a link attached meanwhile leaves
     * its document as it is.
     */
    public static boolean isUpdateDisabled() {
        return !updateEnabled;
    }

    /** Set while the paste-special dialog's paste runs. */
    public static void setSelectivePaste(boolean value) {
        selectivePaste = value;
    }

    /** Set while a link is pasted into a text document. */
    public static void setPastingLink(boolean value) {
        pastingLink = value;
    }

    /** Set while pasted objects are put into a document. */
    public static void setPasting(boolean value) {
        pasting = value;
    }

    /** Set while a linked object's data is brought up to date from its source. */
    public static void setLinkUpdating(boolean value) {
        linkUpdating = value;
    }

    /** Set while a range's content is copied over another range through a clip item. */
    public static void setCopyMode(boolean value) {
        copyMode = value;
    }

    /** Set while a comment's content is copied through a clip into another comment. */
    public static void setClipMode(boolean value) {
        clipMode = value;
    }

    /** Set while cross references are updated. */
    public static void setBusy(boolean value) {
        busy = value;
    }

    /** Set while cell text is moved through a clip item. */
    public static void setActive(boolean value) {
        active = value;
    }

    /**
     * The switch raised while slide layouts are scaled; callers save it with {@link #getFlag},
     * set it, and put the saved value back.
     */
    public static void setFlag(boolean value) {
        flag = value;
    }

    /** The value last given to {@link #setFlag}. */
    public static boolean getFlag() {
        return flag;
    }
}
