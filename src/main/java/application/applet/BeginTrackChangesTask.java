/*
 * Turns on change tracking for the active workbook: for text documents (type 1) through the
 * document's track-changes object, and for spreadsheets (type 0) through the worksheets
 * collection.
 */
package application.applet;

import application.workbooks.Workbook;
import application.workbooks.workbook.documents.Document;

class BeginTrackChangesTask implements Runnable {
	final BeginTrackChangesLauncher owner;

	BeginTrackChangesTask(final BeginTrackChangesLauncher owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A missing workbook, another product type or any exception clears the applet's state
		// flag; nothing here sets it back to true.
		try {
			final Workbook workbook = this.owner.applet.iapp.getWorkbooks().getActiveWorkbook();
			if (workbook == null) {
				this.owner.applet.state = false;
				return;
			}
			final int offType = this.owner.applet.iapp.getActiveProductType();
			if (offType == 1) {
				final Document doc = workbook.getDocuments().getActiveDocument();
				doc.getTrackChanges().beginTrackChange();
			} else if (offType == 0) {
				workbook.getWorksheets().setTrackChanges(true, 1, 0, "", false, true);
			} else {
				this.owner.applet.state = false;
			}
		} catch (final Exception ex) {
			this.owner.applet.state = false;
		}
	}
}
