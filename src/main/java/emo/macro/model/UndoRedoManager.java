package emo.macro.model;

import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import office.addin.api.listen.BinderImpl;
import app.desktop.MacroActions;
import app.desktop.Disposable2;

/**
 *   The class provides macro specific undo for macro document
 * 撤销管理器
 */

public class UndoRedoManager extends UndoManager implements BinderImpl, Disposable2 {

	/**
	 * delete all current edits and refresh the undo/redo actions.
	 *
	 */
	public void clearEditsAndUpdate() {
		super.discardAllEdits();
		updateState();
	}

	/**
	 * Each change to the edit list refreshes the undo/redo actions so menu state follows the
	 * stack.
	 */
	@Override
	public boolean addEdit(UndoableEdit anEdit) {
		boolean done = super.addEdit(anEdit);
		updateState();
		return done;
	}
	/**
	 * undo previous edit, it call super.undo method.
	 *
	 */
	@Override
	public synchronized void undo() throws CannotUndoException {
		super.undo();
		updateState();
	}

	/**
	 * redo previous edit, it call super.redo method.
	 *
	 */
	@Override
	public synchronized void redo() throws CannotUndoException {
		super.redo();
		updateState();
	}

	/**
	 * delete all current edits.
	 *
	 */
	public void clearEdits() {
		// Unlike clearEditsAndUpdate, this leaves the undo/redo action states as they were.
		super.discardAllEdits();
	}

	/**
	 * @return true if an edit can be undone.
	 */
	@Override
	public synchronized boolean canUndo() {
		return super.canUndo();
	}

	/**
	 * @return true if an edit can be redone.
	 */
	@Override
	public synchronized boolean canRedo() {
		return super.canRedo();
	}

    @Override
    public void dispose() {
    }

	/**
	 * Only the manager registered as current may touch the shared actions; others return without
	 * effect, so an inactive document cannot overwrite them.
	 */
	public void updateState() {
		if(app.desktop.AppContext2.getUndoManager()!=this)
			return;
		// action 8 is redo, action 7 is undo
		if(super.canRedo()){
			MacroActions.setEnabled(8, true);
		}else{
			MacroActions.setEnabled(8, false);
		}
		if(super.canUndo()){
			MacroActions.setEnabled(7, true);
		}else{
			MacroActions.setEnabled(7, false);
		}
	}


}
