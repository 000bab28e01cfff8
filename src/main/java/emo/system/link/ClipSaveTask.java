/*
 * Runnable that calls the clipboard's _saveToSysClipboard with the captured context and both
 * boolean flags passed through unchanged, so the save can run on another thread.
 */
package emo.system.link;

import emo.system.AppContext2;

/**
 * 多线程_saveToSysClipboard
 *
 */
class ClipSaveTask implements Runnable {
	
	final IClipBoard clipBoard;
	
	private final AppContext2 context;
	private final boolean flag1;
	private final boolean flag2;
	
	ClipSaveTask(IClipBoard clipBoard, AppContext2 context, boolean flag1, boolean flag2) {
		this.clipBoard = clipBoard;
		this.context = context;
		this.flag1 = flag1;
		this.flag2 = flag2;
	}

	@Override
	public void run() {
		clipBoard._saveToSysClipboard(context, this.flag1, this.flag2);
	}

}
