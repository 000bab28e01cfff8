/*
 * Switches a linked state on a text range: execute applies the new flag and undo the old one, both
 * through applyState.
 */
package app.commands;

import app.attrs.AttributeSet2;
import app.attrs.ChangeEvent2;
import app.attrs.FtRangeAttr;
import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ShapeNode;
import app.sheet.edit4.RangeEditor;
import app.style2.WpDocument;
import app.doc.model.DocumentModel;

public class StateApplyAction extends UndoableCommand {

	private DocumentModel workbook;
	
	private ShapeNode shape;
	
	private boolean visibleOnApply, visibleOnUndo;
	
	private FtRangeAttr view;
	
	public StateApplyAction(DocumentModel workbook, ShapeNode shape, FtRangeAttr view, boolean newVis, boolean oldVis) {
		this.workbook = workbook;
		this.shape = shape;
		this.view = view;
		this.visibleOnApply = newVis;
		this.visibleOnUndo = oldVis;
	}

	@Override
	public boolean execute() {
		if (canExecute()) {
			applyState(true);
			return true;
		}
		
		return false;
	}
	
	/**
	 * Builds a fresh attribute set holding only the linked flag and applies it through the view to
	 * the document. It then fires an insert update of length 1 at the shape's start offset and
	 * marks the shape's format changed. workbook must also be a WpDocument or the cast throws.
	 */
	private void applyState(boolean redo) {
		boolean visible = redo ? visibleOnApply : visibleOnUndo;
		AttributeSet2 attrs = new AttributeSet2();
		workbook.getEditor().setLinked(attrs, visible);
		view.applyAttributes(attrs, workbook.getDocument());
		ChangeEvent2 edit = new ChangeEvent2(workbook, shape.getStartOffset(), 1L, 1, 0);
		((WpDocument) workbook).fireInsertUpdate(edit);
		RangeEditor.markFormatChanged(shape);
	}

	@Override
	public boolean undo() {
		if (canUndo()) {
			applyState(false);
			return true;
		}
		
		return false;
	}

	@Override
	public void release() {
		shape = null;
	}
}
