/*
 * Attaches forwarding listeners to sheets and documents as workbooks report them, so later events
 * from those objects reach the same application listener.
 */
package application;

import application.event.ApplicationListener;
import application.event.WorkbookEvent;
import application.event.WorkbookListener;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.worksheets.Worksheet;

class WorkbookEventForwarder implements WorkbookListener {

	final Application2 application;
	
	private final ApplicationListener listener;

	WorkbookEventForwarder(Application2 application, ApplicationListener listener) {
		this.application = application;
		this.listener = listener;
	}

	@Override
	public void bookChanged(WorkbookEvent e) {
		application.writeDebugLog("Application2::bookChanged(" + e + ")");
		// Type 6 carries a Worksheet and type 7 a Document, and the casts rely on that pairing.
		// Every other type is only logged.
		if (e.getType() == 6) {
			Worksheet sheet = (Worksheet) e.getObject();
			application.addSheetListener(sheet, listener);
		} else if (e.getType() == 7) {
			Document doc = (Document) e.getObject();
			application.addDocumentListener(doc, listener);
		}
	}
}
