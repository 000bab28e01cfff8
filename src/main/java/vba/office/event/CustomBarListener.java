package vba.office.event;

import java.util.EventListener;

/**
 * Listener of the clicks on the items of menus and bars; setting cancel on the event stops the
 * item's own action.
 */
public interface CustomBarListener extends EventListener {

	public void menuClicked(CustomBarEvent e);
}
