package vba.office.event;

import java.util.EventListener;

/**
 * A listener added to a command bar control. The application keeps each one with the control it
 * was added for and, when that control acts, calls it through the interface that fits the
 * control's type: CommandBarButtonListener for a button, CommandBarComboBoxListener for a combo box.
 */
public interface CommandBarControlListener extends EventListener {
}
