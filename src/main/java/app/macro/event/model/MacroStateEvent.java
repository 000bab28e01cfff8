package app.macro.event.model;

import java.util.EventObject;

/**
 * A form window of the macro library opened or taken away; the window is the source.
 */
public class MacroStateEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MacroStateEvent(Object window) {
		super(window);
	}
}
