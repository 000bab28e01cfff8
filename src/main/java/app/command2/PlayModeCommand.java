package app.command2;

import app.imagecache.DocumentModel;
import emo.doors.DoorsUtil;
import sheet.edit.Command;

/**
 * Undo step of the slide show settings (SlideEditor.setPlayModes): it is made while the old
 * settings are still in place, keeps them and the records being applied, and puts either set back
 * through DocumentModel.applyAttributes, which replaces the show-setting keys as one set.
 */
public class PlayModeCommand extends Command {

	/** The keys that applyAttributes clears before it merges the records. */
	private static final short[] KEYS = {16053, 16054, 16055, 16056, 16057, 16058, 16059, 16060,
			16095, 16096, 16097, 16098};

	private DocumentModel document;

	/** The show-setting records of the document before the change; null when none was set. */
	private short[] oldModes;

	/** The records applied. */
	private short[] newModes;

	public PlayModeCommand(DocumentModel document, short[] playMode) {
		this.document = document;
		this.newModes = playMode;
		// getShapeTypes hands back a copy of the document's attribute records.
		short[] current = document.getShapeTypes();
		short[] old = null;
		for (int i = 0; i < KEYS.length; i++) {
			int v = DoorsUtil.getValue(current, KEYS[i]);
			if (DoorsUtil.isValid(v)) {
				old = DoorsUtil.setValue(old, KEYS[i], v, false);
			}
		}
		this.oldModes = old;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		document.applyAttributes(oldModes);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		document.applyAttributes(newModes);
		return true;
	}

	@Override
	public void release() {
		super.release();
		document = null;
		oldModes = null;
		newModes = null;
	}
}
