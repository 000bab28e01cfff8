package vba.office.event;

/**
 * Listener of a command bar combo box: told when its text or selection changes.
 */
public interface CommandBarComboBoxListener extends CommandBarControlListener {

	public void change(CommandBarComboBoxEvent e);
}
