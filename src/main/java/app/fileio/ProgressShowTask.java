/*
 * Runnable whose run shows the given progress dialog and then sets its message to a fixed string.
 */
package app.fileio;

import app.pdf.ProgressDialog;

class ProgressShowTask implements Runnable
{
	final DocumentFileHandler handler;
	private final ProgressDialog progressDialog;

	ProgressShowTask(DocumentFileHandler handler, ProgressDialog progressDialog)
	{
		this.handler = handler;
		this.progressDialog = progressDialog;
	}

	public void run()
	{
		progressDialog.show();
		progressDialog.setMessage("\u6b63\u5728\u5904\u7406\u7b2c ");
	}
}
