package application.event;

import java.util.EventObject;

import application.workbooks.Workbook;

/**
 * A change of a document: a type code, the workbook that holds the document and the document
 * itself (the source).
 */
public class DocumentEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int type;
	private final Workbook workbook;

	public DocumentEvent(Object document, int type, Workbook workbook) {
		super(document);
		this.type = type;
		this.workbook = workbook;
	}

	public int getType() {
		return type;
	}

	public Workbook getWorkbook() {
		return workbook;
	}

}
