package emo.system;

/**
 * The events of one context: it hands each event on to the context's listeners and keeps the
 * state bits that the context's menus read and clear.
 */
public class EventCenter {

    /** The id of the event told when a document changed. */
    public static final int DOCUMENT_CHANGED = 1;
    /** The id of the event told when a sheet was inserted into a document. */
    public static final int SHEET_INSERTED = 2;

    private final AppContext2 context;

    /** The state bits set while their state lasts. */
    private int state;

    public EventCenter(AppContext2 context) {
        this.context = context;
    }

    /** Tells the context's listeners of an event with an int argument. */
    public void post(int id, int arg) {
        context.fireEvent(id, context, Integer.valueOf(arg));
    }

    /** Tells the context's listeners of an event. */
    public void fireEvent(int id, Object arg) {
        context.fireEvent(id, context, arg);
    }

    public void fireDocumentChanged(Object document, Object arg) {
        context.fireEvent(DOCUMENT_CHANGED, document, arg);
    }

    public void fireSheetInserted(Object document, Object sheet) {
        context.fireEvent(SHEET_INSERTED, document, sheet);
    }

    public void clearState(int bits) {
        state &= ~bits;
    }

    /** True when the context's clipboard holds an item to paste. */
    public boolean isAvailable() {
        return context.getClipBoard() != null && context.getClipBoard().getClipItem(context, 0) != null;
    }
}
