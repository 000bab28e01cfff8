package app.attrs;

import sheet.edit.ActionList;

/**
 * An undoable change made to one object (a shape or a document model): it wraps the edit that
 * records the change, and undo and redo hand on to that edit. The object is kept so that the
 * undo manager and its listeners can tell what the change touched.
 */
public class ObjectChangeCommand extends ActionList {
	/** the object the change was made to */
	private Object source;
	/** the edit that records the change */
	private ActionList edit;

	public ObjectChangeCommand(Object source, ActionList edit) {
		this.source = source;
		this.edit = edit;
	}

	public Object getSource() {
		return source;
	}

	public ActionList getEdit() {
		return edit;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		return edit == null || edit.undo();
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		return edit == null || edit.redo();
	}

	@Override
	public void die() {
		super.die();
		if (edit != null) {
			edit.die();
		}
		source = null;
	}

	@Override
	public boolean isSignificant() {
		return edit == null || edit.isSignificant();
	}

	@Override
	public String getPresentationName() {
		return edit != null ? edit.getPresentationName() : super.getPresentationName();
	}
}
