/*
 * On the event thread, accepts every tracked revision in the active document when the active
 * product is a text document (type 1); other product types change nothing.
 */
package application.applet;

import application.workbooks.Workbook;
import application.workbooks.workbook.documents.Document;

class AcceptRevisionsTask implements Runnable {
	final AcceptRevisionsLauncher owner;

	AcceptRevisionsTask(final AcceptRevisionsLauncher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		final Workbook workbook = this.owner.applet.iapp.getWorkbooks().getActiveWorkbook();
		// With no active workbook the task returns without touching the applet's state flag.
		if (workbook == null) {
			return;
		}
		final int offType = this.owner.applet.iapp.getActiveProductType();
		if (offType == 1) {
			final Document document = workbook.getDocuments().getActiveDocument();
			document.getTrackChanges().acceptAllRevisions();
		} else if (offType == 0) {
		}
	}
}
