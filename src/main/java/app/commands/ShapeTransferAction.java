/*
 * Inserts or removes an array of child nodes on a shape at an index while holding the document's
 * write lock. Only kind KIND_ARRAY does anything, and other kinds still return true. When bulk is
 * set, execute removes as many rows as the payload holds and undo inserts the payload back.
 * Otherwise execute inserts the payload and undo removes that many children. Execute also
 * registers one SegmentChange with the supplied manager, only once.
 */
package app.commands;

import app.doc.attrs.undo.UndoableCommand;
import app.layout.page.ContainerNode;
import app.layout.page.PageNode;
import app.layout.page.ShapeNode;
import app.sheet.edit4.SegmentChange;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;

public class ShapeTransferAction extends UndoableCommand {
	
	private ShapeNode shape;

	/**
	 * Set after the first SegmentChange is registered and never cleared, so a repeated execute
	 * does not register another.
	 */
	private boolean dirty;
	
	private int index, kind;
	
	private Object payload;
	
	private TextEvent undoManager;
	
	private boolean bulk;
	
	public static final int KIND_ARRAY = 1;
	
	public ShapeTransferAction(ShapeNode shape, int index,
			Object payload, boolean bulk, int kind, TextEvent undoManager) {
		this.dirty = false;
		this.shape = shape;
		this.index = index;
		this.payload = payload;
		this.bulk = bulk;
		this.kind = kind;
		this.undoManager = undoManager;
	}

	// UndoableCommand
	@Override
	public boolean execute() {
		if (canExecute()) {
			DocumentModel doc;
			
			switch (kind) {
			case KIND_ARRAY:
				doc = shape.getDocument();
				try {
					doc.lockWrite();
					if (bulk) {
						if (payload instanceof ContainerNode[]) {
							// Removal uses only the payload's length; its elements are not read.
							shape.replaceRows(doc, index,
									((ContainerNode[]) payload).length, null, false);
						} else if (payload instanceof PageNode[]) {
							shape.replaceRows(shape.getDocument(), index, ((PageNode[]) payload).length, null, false);
						}
						// The segment change is registered only once
						if (undoManager != null && !dirty) {
							// In the bulk case the payload goes in as the fifth SegmentChange
							// argument with null fourth; the insert case below swaps the two.
							SegmentChange change = new SegmentChange(shape, shape, index, null, (PageNode[]) payload,
									256);
							undoManager.addChange(change);
							setDirty(true);
						}
					} else {
						if (payload instanceof ContainerNode[]) {
							shape.replaceChildren(doc, index, 0, (ContainerNode[]) payload, null, null);
						} else if (payload instanceof PageNode[]) {
							shape.replaceChildren(doc, index, 0, (PageNode[]) payload, null, null);
						}
						if (undoManager != null && !dirty) {
							SegmentChange change = new SegmentChange(shape, shape, index, (PageNode[]) payload, null,
									256);
							undoManager.addChange(change);
							setDirty(true);
						}
					}
				} finally {
					// Released in finally so a failing replace does not leave the document locked.
					doc.unlockWrite();
				}
				break;
			default:
				break;
			}
			
			return true;
		}
		
		return false;
	}

	// UndoableCommand
	@Override
	public boolean undo() {
		if (canUndo()) {
			switch (kind) {
			// Undo uses replaceChildren in both directions, while bulk execute removed through
			// replaceRows; 1 is the value of KIND_ARRAY.
			case 1:
				try {
					shape.getDocument().lockWrite();
					if (!bulk) {
						if (payload instanceof ContainerNode[]) {
							shape.replaceChildren(shape.getDocument(), index,
									((ContainerNode[]) payload).length, null, null, null);
						} else if (payload instanceof PageNode[]) {
							shape.replaceChildren(shape.getDocument(), index, ((PageNode[]) payload).length, null, null, null);
						}
					} else {
						if (payload instanceof ContainerNode[]) {
							shape.replaceChildren(shape.getDocument(), index, 0, (ContainerNode[]) payload, null, null);
						} else if (payload instanceof PageNode[]) {
							shape.replaceChildren(shape.getDocument(), index, 0, (PageNode[]) payload, null, null);
						}
					}
				} finally {
					shape.getDocument().unlockWrite();
				}
				break;
			}
			return true;
		}
		
		return false;
	}

	private void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	// UndoableCommand
	@Override
	public void release() {
		shape = null;
		payload = null;
	}

}
