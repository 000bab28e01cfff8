/*
 * Undoable command with two modes chosen by the constructor. Mode 0x1 re-targets a FrameEdge to a
 * range, an index and a sheet's document, then pushes it onto that document's undo stack. Mode 0x2
 * restores an AnimationListCell's items from a stored vector. Each step runs only when the base
 * UndoableCommand step succeeds.
 */
package app.shape.sync;

import app.doc.attrs.undo.UndoableCommand;
import emo.doors.CellRange;
import emo.doors.Document2;
import emo.system.AppContext2;

import java.util.Vector;

public class ViewUpdateCommand extends UndoableCommand {
	AppContext2 appContext;
    private int mode = 0x1;
	private FrameEdge matrix;
    private CellRange oldRange;
    private CellRange newRange;
    private int rowIndex;
    private int colIndex;
    private String oldSheetName;
    private String newSheetName;
    private AnimationListCell target;
    private Vector oldValues;
    private Vector newValues;
	private static final long serialVersionUID = 1L;

	
	public ViewUpdateCommand(AppContext2 ec, FrameEdge mtx, CellRange oldRange, CellRange newRange, int rowIndex, int colIndex, String oldSheetName, String newSheetName) {
		appContext = ec;
		matrix = mtx;
		this.oldRange = oldRange;
		this.newRange = newRange;
		this.rowIndex = rowIndex;
		this.colIndex = colIndex;
		this.oldSheetName = oldSheetName;
		this.newSheetName = newSheetName;
	}

	public ViewUpdateCommand(AnimationListCell target, Vector oldValues,
			Vector newValues) {
		// This constructor leaves appContext and the FrameEdge fields unset, so only the mode 0x2
		// branches may run for it.
		this.mode = 0x2;

		this.target = target;
		this.oldValues = oldValues;
		this.newValues = newValues;
	}

	@Override
	public boolean execute() {
		if (!super.execute()) {
			return false;
		}

		if (mode == 0x1) {
			// execute applies the old range, rowIndex and oldSheetName, while undo applies the new
			// range, colIndex and newSheetName. When no document is found, the edge gets a null
			// document and is not pushed.
			matrix.applyRange(oldRange);
			matrix.applyIndex(rowIndex);
			Document2 document = appContext.getBinders().findDocument(oldSheetName);
			matrix.setDocument(document);
			if (document != null) {
				document.getUndoStack().push(matrix);
			}
		} else if (mode == 0x2) {
			target.restoreItems(oldValues);
		}

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		if (mode == 0x1) {
			matrix.applyRange(newRange);
			matrix.applyIndex(colIndex);
			Document2 document = appContext.getBinders().findDocument(newSheetName);
			matrix.setDocument(document);
			if (document != null) {
				document.getUndoStack().push(matrix);
			}
		} else if (mode == 0x2) {
			target.restoreItems(newValues);
		}

		return true;
	}
}
