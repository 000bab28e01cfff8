/*
 * A Runnable that delivers one button event: run passes the click listener's button and the event
 * type to Applications.fireEvent, addressed by that button's listenerInfo handle.
 */
package vba.office;

import vba.misc.plugin.Applications;
import vba.office.event.CommandBarButtonEvent;

class CommandBarButtonClickWork implements Runnable {

    private final CommandBarButtonEvent type;
    final CommandBarButtonClickListener l;

    CommandBarButtonClickWork(CommandBarButtonClickListener l,
            CommandBarButtonEvent type) {
        this.l = l;
        this.type = type;
    }

    @Override
    public void run() {
        Applications.fireEvent(l.button.listenerInfo, new Object[] { l.button,
                type }, 1);
    }

}
