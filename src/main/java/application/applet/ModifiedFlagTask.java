/*
 * Writes the given modified flag onto the active workbook, or clears the applet's state flag when
 * no workbook is active; exceptions from the call are not caught here.
 */
package application.applet;

import application.workbooks.Workbook;

class ModifiedFlagTask implements Runnable {
	final ModifiedFlagLauncher owner;

	private final boolean modified;

	ModifiedFlagTask(final ModifiedFlagLauncher owner, final boolean modified) {
		this.owner = owner;
		this.modified = modified;
	}

	@Override
	public void run() {
		final Workbook workbook = this.owner.applet.iapp.getWorkbooks().getActiveWorkbook();
		if (workbook == null) {
			this.owner.applet.state = false;
			return;
		}
		workbook.setModifiedFlag(this.modified);
	}
}
