/*
 * Runnable that applies a document mode to the given document through ApplicationFactory, then
 * calls EMenus.block with operateId when that id is nonzero.
 */
package vba.office;

import emo.enative.EMenus;

class DocumentModeTask implements Runnable {
	private final Object document;
	private final int odm;
	private final int operateId;

	DocumentModeTask(Object dc, int n, int i) {
		document = dc;
		odm = n;
		operateId = i;
	}

	@Override
	public void run() {
		ApplicationFactory.setDocumentMode(document, odm);
		// A zero operateId applies the mode only and skips the block call.
		if (operateId != 0) {
			EMenus.block(operateId);
		}
	}
}
