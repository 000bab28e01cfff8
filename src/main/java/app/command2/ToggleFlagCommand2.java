/*
 * Undoable switch of a document's auto-fit flag between two given values. Redo sets applyFlag and
 * undo sets revertFlag; each then posts a slide event with id 112 through the document's action
 * sink.
 */
package app.command2;

import app.imagecache.DocumentModel;
import app.view.layout.event.SlideEvent;
import sheet.edit.Command;

public final class ToggleFlagCommand2 extends Command {
	
	private DocumentModel target;
	private boolean applyFlag;
	private boolean revertFlag;
	
	public ToggleFlagCommand2(DocumentModel target, boolean applyFlag,
			boolean revertFlag) {
		this.target = target;
		this.applyFlag = applyFlag;
		this.revertFlag = revertFlag;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		this.target.setAutoFit(this.applyFlag);
		this.recordUndo();

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		this.target.setAutoFit(this.revertFlag);
		this.recordUndo();

		return true;
	}
	
	private void recordUndo() {
		SlideEvent evt = new SlideEvent(this.target, 112);

		this.target.setActionSink(evt);
	}


	/**
	 * Only the base release runs; the reference to the target is kept.
	 */
	@Override
	public void release() {
		super.release();
	}

}
