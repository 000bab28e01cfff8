package app.macro.event.model;

import java.util.EventObject;

/**
 * A change from one value to another, such as the view the macro editor shows.
 */
public class MacroChangeEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object oldValue;

	private final Object newValue;

	public MacroChangeEvent(Object oldValue, Object newValue) {
		super(newValue != null ? newValue : oldValue);
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
