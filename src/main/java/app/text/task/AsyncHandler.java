package app.text.task;

/**
 * Is told of the work a page layout view runs in the background: the view registers its repaint
 * timer and its layout updater when it starts them, and unregisters each when it stops it or
 * the layout ends or is aborted (PageLayoutView). A view with no handler set runs the same work
 * unreported.
 */
public interface AsyncHandler {

    /**
     * The task (a javax.swing.Timer or the view's layout updater) has been started or is about to
     * be started.
     */
    void register(Object task);

    /**
     * The task has stopped, or the layout it served has finished or been aborted.
     */
    void unregister(Object task);
}
