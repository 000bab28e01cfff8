/*
 * Runnable whose run shows the PDF export dialog it was built with.
 */
package app.fileio;

import app.pdf.PdfExportDialog2;

class DialogShowTask implements Runnable
{
	final DocumentFileHandler handler;
	private final PdfExportDialog2 dialog;

	DialogShowTask(DocumentFileHandler handler, PdfExportDialog2 dialog)
	{
		this.handler = handler;
		this.dialog = dialog;
	}

	public void run() {
		dialog.show();
	}
}
