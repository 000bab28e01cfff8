package application.event;

import java.util.EventObject;

/**
 * A change of a workbook (the source): a type code and the object it is about, such as the
 * worksheet (type 6) or document (type 7) that the workbook gained.
 */
public class WorkbookEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private final Object object;

	public WorkbookEvent(Object workbook, int type, Object object) {
		super(workbook);
		this.type = type;
		this.object = object;
	}

	public int getType() {
		return type;
	}

	public Object getObject() {
		return object;
	}
}
