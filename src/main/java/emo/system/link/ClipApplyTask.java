/*
 * Runnable that passes a clip item and data flavor back to the clipboard's callBackFromApply, so
 * the call can run on its own thread.
 */
package emo.system.link;

import java.awt.datatransfer.DataFlavor;

/**
 * 多线程读取设置的内容
 *
 */
public class ClipApplyTask implements Runnable {

	final IClipBoard clipBoard;
	
	ClipItem clipItem;
	DataFlavor flavor;

	ClipApplyTask(IClipBoard clipBoard, ClipItem clipItem, DataFlavor flavor) {
		this.clipBoard = clipBoard;
		this.clipItem = clipItem;
		this.flavor = flavor;
	}

	@Override
	public void run() {
		clipBoard.callBackFromApply(clipItem, flavor);
	}

	/**
	 * Drops both references. A run after this passes nulls to callBackFromApply.
	 */
	public void clear() {
		clipItem = null;
		flavor = null;
	}

}
