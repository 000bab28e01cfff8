/*
 * Joins or splits a document range between two offsets, or relocates a shape's cells, with undo
 * applying the opposite operation. Each instance acts in only one direction. With phase 0 execute
 * does the work, with phase 1 undo does it, and the other call only reports success.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.border2.TableHelper;
import app.layout.page.ShapeNode;
import app.doc.model.DocumentModel;

public class SelectionModeAction extends UndoableCommand{

	private DocumentModel workbook;
	
	private ShapeNode shape;
	
	private long toValue, fromValue;
	
	private int mode;
	
	private int phase;				// 阶段标识，undo或redo
	
	public SelectionModeAction(DocumentModel dm, ShapeNode shape, long fromValue, long toValue, int mode, int type) {
		workbook = dm;
		this.shape = shape;
		this.toValue = toValue;
		this.fromValue = fromValue;
		this.mode = mode;
		this.phase = type;
	}
	
	// UndoableCommand
	@Override
	public boolean execute() {
		if (canExecute()) {
			if (phase == 0) {
				try {
					// Recording is off while the change runs; the finally block restores recording
					// and releases the write lock even when the join, split or relocation throws.
					workbook.lockWrite();
					workbook.setRecording(false);
					switch (mode) {
					case 0:
						workbook.joinRange(fromValue, toValue, true);
						break;
					case 1:
						workbook.splitRange(fromValue, toValue, true);
						break;
					case 2:
						// Mode 2 ignores toValue: execute relocates to the shape's current start
						// offset, undo to fromValue.
						TableHelper.relocateCells(shape, shape.getStartOffset());
						break;
					}
				} finally {
					workbook.setRecording(true);
					workbook.unlockWrite();
				}
			}
			return true;
		}
		return false;
	}

	// UndoableCommand
	@Override
	public boolean undo() {
		if (canUndo()) {
			if (phase == 1) {
				try {
					workbook.lockWrite();
					workbook.setRecording(false);
					switch (mode) {
					case 0:
						workbook.splitRange(fromValue, toValue, true);
						break;
					case 1:
						workbook.joinRange(fromValue, toValue, true);
						break;
					case 2:
						TableHelper.relocateCells(shape, fromValue);
						break;
					}
				} finally {
					workbook.setRecording(true);
					workbook.unlockWrite();
				}
			}
			return true;
		}
		return false;
	}

	// UndoableCommand
	@Override
	public void release() {
		workbook = null;
		shape = null;
	}
}
