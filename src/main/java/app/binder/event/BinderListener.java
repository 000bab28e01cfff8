package app.binder.event;

import java.util.EventListener;

/**
 * Hears the changes of a binder (the workbook that holds a document).
 */
public interface BinderListener extends EventListener {

    /**
     * @return whether the change may go on
     */
    boolean binderChanged(BinderEvent event);
}
