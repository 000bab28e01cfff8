package application.event;

import java.util.EventObject;

import emo.system.AppContext2;

/**
 * An event of the application for its listeners: what it is about (a workbook, or null for the
 * application), a type code, and a cancel flag that a listener sets to stop the operation the
 * event comes before (printing, saving, closing).
 */
public class ApplicationEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private boolean cancel;

	public ApplicationEvent(AppContext2 context, Object source, int type) {
		// EventObject wants a source; an event of the application itself has the context as source.
		super(source != null ? source : context);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public boolean isCancel() {
		return cancel;
	}

	/** Stops the operation the event comes before. */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
