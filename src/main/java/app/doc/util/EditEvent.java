package app.doc.util;

import java.awt.Component;
import java.util.EventObject;

/**
 * Sent to a text view's caret listeners (caretUpdate) when its caret or selection moves. The
 * source is the view; the subclass says where the selection starts and ends.
 */
public abstract class EditEvent extends EventObject {

    public EditEvent(Object source) {
        super(source);
    }

    /** Where the selection starts (the caret when nothing is selected). */
    public abstract long getStartIndex();

    /** Where the selection ends (the caret when nothing is selected). */
    public abstract long getEndIndex();

    /** The view whose caret moved. */
    public abstract ActionContext getView();

    /** The caret's position in the view. */
    public long getOffset() {
        return getView().getCaretPosition();
    }

    public TextEditor getEditor() {
        return (TextEditor) getView();
    }

    public Component getComponent() {
        return (Component) getSource();
    }

}
