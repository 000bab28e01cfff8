/*
 * Reports a range taken live from the view's caret, reading its start and end on each call.
 * release sets the view to null, after which getStartIndex and getEndIndex throw a
 * NullPointerException.
 */
package app.doc.util;

public class ViewRange extends EditEvent {

    ActionContext view;


    public ViewRange(ActionContext view) {
        super(view);
        this.view = view;
    }

    @Override
    public final long getStartIndex() {
        return this.view.getCaret().getStart();
    }

    @Override
    public final long getEndIndex() {
        return this.view.getCaret().getEnd();
    }

    @Override
    public ActionContext getView() {
        return view;
    }


    public void release() {
        this.view = null;
    }
}
