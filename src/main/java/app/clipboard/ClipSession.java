/*
 * Holds one process-wide clipboard session in static fields: a state code, a clip item, source and
 * target index arrays, paste data and a pasting flag, all reached through plain getters and
 * setters. Because every field is static, all callers share and overwrite the same session.
 * Setting the state to 0 disposes the clip item and drops the arrays and paste data, but leaves
 * the pasting flag as it was.
 */
package app.clipboard;

import emo.doors.DoorData;
import emo.system.link.ClipItem;

public class ClipSession {
	private static int state;
	private static ClipItem clipItem;
	/**
	 * The setters keep the caller's array reference, so later changes the caller makes to it are
	 * seen here.
	 */
	private static int sourceIndexes[];
	private static int targetIndexes[];
	public static final int MAX_COUNT = 100;
	public static final int ITEM_GAP = 4;
	private static DoorData pasteData;
	private static boolean pasting;
	
	public static int getState() {
		return state;
	}

	public static void setState(int state) {
		// The new state is stored before cleanup, so getState already returns 0 while the clip
		// item is being disposed.
		ClipSession.state = state;
		// state 0 releases everything held by the session
		if(state == 0) {
			if(clipItem != null) {
				// The item is disposed before its reference is dropped, so it gets the chance to
				// release what it holds.
				clipItem.dispose();
				clipItem = null;
			}
			if(sourceIndexes != null) {
				sourceIndexes = null;
			}
			if(targetIndexes != null) {
				targetIndexes = null;
			}
			if(pasteData != null) {
				pasteData = null;
			}
		}
	}

	public static ClipItem getClipItem() {
		return clipItem;
	}

	public static void setClipItem(ClipItem clipItem) {
		ClipSession.clipItem = clipItem;
	}

	public static int[] getSourceIndexes() {
		return sourceIndexes;
	}

	public static void setSourceIndexes(int[] sourceIndexes) {
		ClipSession.sourceIndexes = sourceIndexes;
	}

	public static int[] getTargetIndexes() {
		return targetIndexes;
	}

	public static void setTargetIndexes(int[] targetIndexes) {
		ClipSession.targetIndexes = targetIndexes;
	}

	public static DoorData getPasteData() {
		return pasteData;
	}

	public static void setPasteData(DoorData pasteData) {
		ClipSession.pasteData = pasteData;
	}

	public static boolean isPasting() {
		return pasting;
	}

	public static void setPasting(boolean pasting) {
		ClipSession.pasting = pasting;
	}
}
