/*
 * Maps a case-insensitive type string to a product type and adds a new workbook of that type to
 * the applet's application.
 */
package application.applet;

class AddWorkbookTask implements Runnable {
	final AppletHolder owner;

	private final String type;

	AddWorkbookTask(final AppletHolder owner, final String type) {
		this.owner = owner;
		this.type = type;
	}

	@Override
	public void run() {
		// 1: text document, 0: spreadsheet, 2: presentation
		int productType = 0;
		// "DOC" and "doc" both map to 1; an unmatched string such as "txt" clears the applet's
		// state flag and leaves productType at 0.
		if (this.type.equalsIgnoreCase("doc")) {
			productType = 1;
		} else if (this.type.equalsIgnoreCase("xls")) {
			productType = 0;
		} else if (this.type.equalsIgnoreCase("ppt")) {
			productType = 2;
		} else {
			this.owner.applet.state = false;
		}
		this.owner.applet.iapp.getWorkbooks().addWorkbook(productType);
	}
}
