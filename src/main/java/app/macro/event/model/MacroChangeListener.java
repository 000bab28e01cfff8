package app.macro.event.model;

import java.util.EventListener;

/**
 * Listener of a value that changes, such as the view the macro editor shows.
 */
public interface MacroChangeListener extends EventListener {

	void valueChanged(MacroChangeEvent e);
}
