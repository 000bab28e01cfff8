/*
 * Runnable that forwards the context and the mods array to the clipboard's dataChanged_1, so the
 * change is handled on another thread.
 */
package emo.system.link;

import emo.system.AppContext2;

/**
 * 多线程调用cilpBoard.dataChanged1
 *
 */
class ClipDataChangedTask implements Runnable {

	final IClipBoard clipBoard;
	
	private final AppContext2 context;
	private final int[] mods;
	
	ClipDataChangedTask(IClipBoard clipBoard, AppContext2 context, int[] mods) {
		this.clipBoard = clipBoard;
		this.context = context;
		this.mods = mods;
	}

	@Override
	public void run() {
		clipBoard.dataChanged_1(context, mods);
	}
}
