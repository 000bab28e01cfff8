package application.event;

import java.util.EventListener;

/**
 * Hears the clicks on the items of menus and bars; a listener that cancels the event stops the
 * item's own action.
 */
public interface CustomBarListener extends EventListener {

	void menuClicked(CustomBarEvent event);
}
