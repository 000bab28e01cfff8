package emo.interfaces.spreadsheet;

import java.util.EventObject;

/**
 * Tells a {@link SelectionListener} that the selection of its source changed; the type says how
 * (0 for a new current sheet, and so on), and the event carries what the change is about (the sheet
 * model, or a style number).
 */
public class ModelEvent extends EventObject {

	private final int type;

	private final Object data;

	public ModelEvent(Object source, int type, Object data) {
		super(source);
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	/** What the change is about: the sheet model or the style number the source handed on. */
	public Object getData() {
		return data;
	}
}
