/*
 * Runnable that exports obj to desFile with the given exporter, optionally driving a progress
 * dialog, and logs any Exception instead of letting it escape run.
 */
package app.fileio;

import emo.system.ErrorLog;

import ofd.export.OfdExporter;
import app.core.io.Exporter;
import app.pdf.ProgressDialog;

import java.io.File;

class ExportTask implements Runnable
{
	final DocumentFileHandler handler;
	private final ProgressDialog dialog;
	private final Exporter document;
	private final Object obj;
	private final File desFile;
	private final String title;

	ExportTask(DocumentFileHandler handler, ProgressDialog dialog, Exporter document, Object obj, File desFile, String title)
	{
		this.handler = handler;
		this.dialog = dialog;
		this.document = document;
		this.obj = obj;
		this.desFile = desFile;
		this.title = title;
	}

	public void run() {
		try
		{
			if (dialog != null)
			{
				// A non-null dialog requires the exporter to be an OfdExporter; any other exporter
				// fails the cast, and that exception is caught and logged before exporting.
				dialog.attach((OfdExporter) document);
			}
			document.exportTo(obj, desFile, title);

			if (dialog != null)
			{
				// Progress -1 with true, then a fixed message, is set only after exportTo returns
				// normally.
				dialog.setProgress(-1, true);
				dialog.setMessage("\u8f93\u51fa\u5b8c\u6210\u3002");
			}
		}
		catch (Exception ex) {
			ErrorLog.log(ex);
		}
	}
}
