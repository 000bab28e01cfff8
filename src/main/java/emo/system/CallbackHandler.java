package emo.system;

/**
 * A party that the program asks for values and tells of events by number: the views, panes and
 * controllers that host a document. The other calls are ways of asking or telling the same.
 */
public interface CallbackHandler {

    /** The value for an id (the id's high half may select a part); null when there is none. */
    Object queryValue(int id, Object arg);

    /** Tells of an event with its data. */
    void handleEvent(int id, Object data);

    /**
     * @return whether the handler is ready for further action; true unless an implementer says otherwise
     */
    default boolean isReady() {
        return true;
    }

    default void setValue(int id, int value) {
        handleEvent(id, Integer.valueOf(value));
    }

    /** The component that takes the keyboard for this party: itself when it is one. */
    default java.awt.Component getFocusComponent() {
        return this instanceof java.awt.Component ? (java.awt.Component) this : null;
    }

    /** Gives the keyboard focus back to this party's component. */
    default void restoreFocus() {
        java.awt.Component c = getFocusComponent();
        if (c != null) {
            c.requestFocusInWindow();
        }
    }
}
