/*
 * Runnable that runs an export through the handler, then fires event 3859 for the document while
 * the handler's ExportPath property holds the first file argument.
 */
package app.fileio;

import emo.doors.Document2;
import emo.system.AppContext2;

import app.pdf.PdfExportDialog2;

class ExportRunTask implements Runnable
{
	final DocumentFileHandler handler;
	private final Object obj;
	private final PdfExportDialog2 dialog;
	private final Object[] fileArgs;
	private final AppContext2 context;
	private final Document2 doc;

	ExportRunTask(DocumentFileHandler handler, PdfExportDialog2 dialog, Object obj, Object[] fileArgs, AppContext2 context, Document2 doc)
	{
		this.handler = handler;
		this.dialog = dialog;
		this.obj = obj;
		this.fileArgs = fileArgs;
		this.context = context;
		this.doc = doc;
	}

	public void run()
	{
		handler.runExportTask(dialog, obj, fileArgs);

		// ExportPath holds fileArgs[0], or null when fileArgs is null, only while the event is
		// fired, and is cleared right after.
		handler.mainControl.putProperty("ExportPath", fileArgs != null ? fileArgs[0] : null);
		context.fireEvent(3859, doc, null);
		handler.mainControl.putProperty("ExportPath", null);
	}
}
