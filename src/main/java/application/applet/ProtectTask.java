/*
 * Protects or unprotects content depending on the flag. For text documents (type 1) it acts on the
 * active document, and for spreadsheets (type 0) on the active worksheet. Other product types are
 * left alone, and exceptions are not caught.
 */
package application.applet;

import application.workbooks.Workbook;
import application.workbooks.workbook.documents.Document;
import application.workbooks.workbook.worksheets.ProtectProperties;
import application.workbooks.workbook.worksheets.Worksheet;

class ProtectTask implements Runnable {
	final ProtectLauncher		 owner;

	private final boolean	protect;

	ProtectTask(final ProtectLauncher owner, final boolean protect) {
		this.owner = owner;
		this.protect = protect;
	}

	@Override
	public void run() {
		final Workbook workbook = this.owner.applet.iapp.getWorkbooks().getActiveWorkbook();
		// With no active workbook the task returns quietly and leaves the applet's state flag
		// unchanged.
		if (workbook == null) {
			return;
		}
		final int offType = this.owner.applet.iapp.getActiveProductType();
		// product type 1 is a text document, 0 a spreadsheet
		if (offType == 1) {
			final Document document = workbook.getDocuments().getActiveDocument();
			if (this.protect) {
				document.protect(2, "");
			} else {
				document.unprotect("");
			}
		} else if (offType == 0) {
			final Worksheet worksheet = workbook.getWorksheets().getActiveWorksheet();
			if (this.protect) {
				// Reuses the sheet's own protect properties and changes only the selection style
				// to 1 before protecting.
				final ProtectProperties properties = worksheet.getProtectProperties();
				properties.setSelectionStyle(1);
				worksheet.protect("", properties);
			} else {
				worksheet.unprotect();
			}
			// Runs after both protecting and unprotecting, so the spreadsheet selection ends on
			// cell A1 either way.
			worksheet.select("A1");
		}
	}
}
