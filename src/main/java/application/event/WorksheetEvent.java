package application.event;

import java.util.EventObject;

import application.workbooks.Workbook;

/**
 * A change of a worksheet: a type code, the workbook that holds the sheet, the sheet itself (the
 * source) and the address of the cells it is about; a listener sets cancel to stop the operation
 * the event comes before.
 */
public class WorksheetEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private final Workbook workbook;
	private final String address;
	private boolean cancel;

	public WorksheetEvent(Object worksheet, int type, Workbook workbook, String address) {
		super(worksheet);
		this.type = type;
		this.workbook = workbook;
		this.address = address;
	}

	public int getType() {
		return type;
	}

	public Workbook getWorkbook() {
		return workbook;
	}

	/** The address of the cells the change is about, or null for the whole sheet. */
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
