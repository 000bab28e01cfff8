package app.view.control;

import java.util.HashSet;

/**
 * An element of a macro document that events can be bound to: a form control's bean.
 */
public interface DoorsElement {

    /** The name the macros know the element by. */
    String getName();

    /** The names of the events the element has handlers for. */
    HashSet getListeners();

    /** The macro module that holds the element's event handlers. */
    CodeModule getOwner();
}
