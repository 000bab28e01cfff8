package app.sheet.subtotal;

import sheet.edit.Command;

/**
 * Undoable edit of a table style on TableStyleManager. Undo and redo both call apply, which swaps
 * the recorded state with the live one, so repeated calls alternate between the two states.
 */
public class EditAction extends Command {

	private TableStyleManager sheet;
	private int mode;
	private TableStyle target;
	private boolean toggled;
	private String savedName;
	private static final long serialVersionUID = 1L;

	/** Records a switch between adding and activating the target. */
	public EditAction(TableStyleManager sheet, TableStyle target,
			boolean toggled) {
		this.sheet = sheet;
		this.toggled = toggled;
		this.target = target;
		mode = 1;
	}

	/** Records a replacement of the target by the style with the given name. */
	public EditAction(TableStyleManager sheet, TableStyle target, String savedName) {
		this.sheet = sheet;
		this.savedName = savedName;
		this.target = target;
		mode = 2;
	}

	/** Records a replacement of the current style by the target. */
	public EditAction(TableStyleManager sheet, TableStyle target) {
		this.sheet = sheet;
		this.target = target;
		mode = 3;
	}

	/** Undoes the change by applying the recorded state. */
	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		return apply();
	}

	/** Redoes the change by applying the recorded state. */
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		return apply();
	}

	/** Applies the recorded change and keeps the previous state for the next call. */
	public boolean apply() {
		// Mode is fixed by the constructor: 1 toggles between addStyle and activateStyle, 2 swaps
		// the target with a style looked up by name, and 3 swaps the current style with the
		// target.
		switch (mode) {
		case 1:
			if (toggled) {
				sheet.unregisterStyle(target);
				toggled = false;
			} else {
				sheet.registerStyle(target);
				toggled = true;
			}
			break;
		case 2:
			TableStyle tmp = target;
			String name = savedName;
			// The outgoing target's name is saved before the lookup so the next call can restore
			// that style.
			savedName = tmp.getName();
			target = sheet.getStyleByName(name);
			sheet.unregisterStyle(target);
			sheet.registerStyle(tmp);
			break;
		case 3:
			// The current style is read before the target is applied so the next call puts it
			// back.
			TableStyle obj = sheet.getDefaultStyle();
			sheet.applyDefaultStyle(target);
			target = obj;
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void release() {
		super.release();
	}

}
