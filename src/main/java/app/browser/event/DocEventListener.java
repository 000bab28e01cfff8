package app.browser.event;

import java.util.EventListener;

/**
 * Listener for the document system's DocEvents: each event id has its own callback, named
 * onEvent plus the id. The boolean callbacks come before an action (exit, close, print, save,
 * ...) and answer whether it may go ahead; the void ones tell what has happened.
 */
public interface DocEventListener extends EventListener
{
    /**
     * Before the application exits.
     */
    boolean onEvent241(DocEvent e);

    /**
     * A document window was activated.
     */
    void onEvent242(DocEvent e);

    /**
     * A document window was deactivated.
     */
    void onEvent243(DocEvent e);

    void onEvent244(DocEvent e);

    /**
     * After a document was opened.
     */
    void onEvent245(DocEvent e);

    /**
     * Before a document is closed.
     */
    boolean onEvent246(DocEvent e);

    void onEvent247(DocEvent e);

    /**
     * Before a document is printed.
     */
    boolean onEvent248(DocEvent e);

    /**
     * Before a document is saved.
     */
    boolean onEvent249(DocEvent e);

    /**
     * A document was activated.
     */
    void onEvent250(DocEvent e);

    /**
     * A document was deactivated.
     */
    void onEvent251(DocEvent e);

    boolean onEvent252(DocEvent e);

    void onEvent253(DocEvent e);

    void onEvent254(DocEvent e);

    void onEvent255(DocEvent e);

    /**
     * A template was saved.
     */
    void onEvent3840(DocEvent e);

    /**
     * A template was loaded.
     */
    void onEvent3841(DocEvent e);

    /**
     * A template was deleted.
     */
    void onEvent3842(DocEvent e);

    /**
     * Custom data was loaded.
     */
    void onEvent3843(DocEvent e);

    void onEvent3844(DocEvent e);

    /**
     * A status change (a mouse status change carries its location and AWT event).
     */
    boolean onEvent3845(DocEvent e);

    /**
     * A status change (a mouse status change carries its location and AWT event).
     */
    boolean onEvent3846(DocEvent e);
}
