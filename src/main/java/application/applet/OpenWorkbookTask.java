/*
 * Opens a workbook from a local path. For paths starting with http or ftp in any case, it first
 * downloads the file into the Java temp directory and opens that copy.
 */
package application.applet;

import java.io.File;
import java.net.URL;

class OpenWorkbookTask implements Runnable {
	final OpenWorkbookLauncher owner;

	private final String	path;

	private final boolean	readOnly;

	OpenWorkbookTask(final OpenWorkbookLauncher owner, final String path, final boolean readOnly) {
		this.owner = owner;
		this.path = path;
		this.readOnly = readOnly;
	}

	@Override
	public void run() {
		try {
			String filePath = this.path;
			if (this.path.toLowerCase().startsWith("http") || this.path.toLowerCase().startsWith("ftp")) {
				final String fullPath = new URL(this.path).toString();
				// The saved name is the text after the last slash, so a URL ending in
				// "/dir/report.xls" is stored as report.xls in the temp directory.
				final String fileName = fullPath.substring(fullPath.lastIndexOf('/') + 1);
				filePath = new File(System.getProperty("java.io.tmpdir"), fileName).getPath();
				this.owner.applet.downloadFile(this.path, filePath);
			}
			int type = 0;
			if (this.readOnly) {
				type = 2;
			}
			this.owner.applet.iapp.getWorkbooks().openWorkbook(filePath, type, 1);
		} catch (final Exception ex) {
			this.owner.applet.state = false;
		}
	}
}
