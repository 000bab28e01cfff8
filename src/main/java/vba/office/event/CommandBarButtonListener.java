package vba.office.event;

/**
 * Listener of the clicks on a command bar button; setting cancelDefault on the event stops the
 * button's own action.
 */
public interface CommandBarButtonListener extends CommandBarControlListener {

	public void click(CommandBarButtonEvent e);
}
