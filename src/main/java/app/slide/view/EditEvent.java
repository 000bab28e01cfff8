package app.slide.view;

import java.util.EventObject;

/**
 * Sent to a presentation's EditEventListeners when its view changes: the type of the change, and
 * the kind and code it goes from and to (a view mode, say).
 */
public class EditEvent extends EventObject {

	private final int type;
	private final int kind;
	private final int code;

	public EditEvent(Object source, int type, int kind, int code) {
		super(source);
		this.type = type;
		this.kind = kind;
		this.code = code;
	}

	/** What changed. */
	public int getType() {
		return type;
	}

	/** The value it changed from. */
	public int getKind() {
		return kind;
	}

	/** The value it changed to. */
	public int getCode() {
		return code;
	}
}
