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
	private Object document;
	private Object worksheet;
	private String address;

	public ApplicationEvent(AppContext2 context, Object source, int type) {
		// EventObject wants a source; an event of the application itself has the context as source.
		super(source != null ? source : context);
		this.type = type;
	}

	/** An event about a document of a workbook. */
	public ApplicationEvent(int type, AppContext2 context, Object workbook, Object document) {
		this(context, workbook, type);
		this.document = document;
	}

	/** An event about the cells at address of a worksheet of a workbook. */
	public ApplicationEvent(int type, AppContext2 context, Object workbook, Object worksheet, String address) {
		this(context, workbook, type);
		this.worksheet = worksheet;
		this.address = address;
	}

	public int getType() {
		return type;
	}

	/** The document the event is about, or null. */
	public Object getDocument() {
		return document;
	}

	/** The worksheet the event is about, or null. */
	public Object getWorksheet() {
		return worksheet;
	}

	/** The address of the cells the event is about, or null. */
	public String getAddress() {
		return address;
	}

	public boolean isCancel() {
		return cancel;
	}

	/** Stops the operation the event comes before. */
	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}
}
