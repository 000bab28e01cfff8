package vba.office.event;

import java.util.EventListener;

/**
 * Listener of the clicks on a command bar button; setting cancelDefault on the event stops the
 * button's own action.
 */
public interface CommandBarButtonListener extends EventListener {

	public void click(CommandBarButtonEvent e);
}
