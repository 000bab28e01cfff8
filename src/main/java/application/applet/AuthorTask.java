/*
 * Sets the given author name in the active workbook's file properties; with no active workbook it
 * does nothing, and it leaves the applet's state flag untouched.
 */
package application.applet;

import application.workbooks.Workbook;

class AuthorTask implements Runnable {
	final AuthorLauncher owner;

	private final String author;

	AuthorTask(final AuthorLauncher owner, final String author) {
		this.owner = owner;
		this.author = author;
	}

	@Override
	public void run() {
		final Workbook workbook = this.owner.applet.iapp.getWorkbooks().getActiveWorkbook();
		if (workbook == null) {
			return;
		}
		workbook.getFileProperties().setFileAuthor(this.author);
	}
}
