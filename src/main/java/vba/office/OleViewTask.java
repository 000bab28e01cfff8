/*
 * Runnable that runs ApplicationFactory.oleView with the stored open flag and parameters, then
 * calls EMenus.block with operateId when that id is nonzero.
 */
package vba.office;

import emo.enative.EMenus;

class OleViewTask implements Runnable {
	private final Object isOpen;
	private final AppParameters aParameter;
	private final int operateId;

	OleViewTask(Object object, AppParameters appParameters, int i) {
		isOpen = object;
		aParameter = appParameters;
		operateId = i;
	}

	@Override
	public void run() {
		ApplicationFactory.oleView(isOpen, aParameter);
		// A zero operateId runs the view only and skips the block call.
		if (operateId != 0) {
			EMenus.block(operateId);
		}
	}
}
