package vba.office.event;

import java.util.EventListener;

/**
 * Listener of the changes to the command bars.
 */
public interface CommandBarListener extends EventListener {

	public void onUpdate(CommandBarEvent e);
}
