package app.macro.event.model;

import java.util.EventListener;

/**
 * Listener of the form windows of the macro library as they are opened and taken away.
 */
public interface MacroStateListener extends EventListener {

	void stateAdded(MacroStateEvent e);

	void stateRemoved(MacroStateEvent e);
}
