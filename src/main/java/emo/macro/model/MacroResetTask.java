/*
 * Winds down after a macro run. The failure flags are read to decide on a layout refresh before
 * all four shared flags are cleared, then the dispatcher is reset and cleaned up.
 */
package emo.macro.model;

import emo.system.AppContext2;

import app.desktop.FrameLayout;

class MacroResetTask implements Runnable {
	private AppContext2 context;

	MacroResetTask(final AppContext2 context) {
		this.context = context;
	}

	@Override
    public void run() {
		app.desktop.AppContext2.updateStatus(false, 20);
		if(!EventDispatcher.runFailed && !EventDispatcher.debugFailed)
			FrameLayout.refresh(context);
		EventDispatcher.runActive = false;
		EventDispatcher.runFailed = false;
		EventDispatcher.debugFailed = false;
		EventDispatcher.debugActive = false;
		EventDispatcher.reset(context);
		EventDispatcher.cleanup();
    }
}
