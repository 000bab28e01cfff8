/*
 * Undoable change of a document's auto-fit flag and transition ratio. The constructor reads the
 * current flag and ratio from the target and keeps them beside the values passed in; redo and undo
 * each set one of these pairs and then repaint the slide view.
 */
package app.command2;

import app.imagecache.DocumentModel;
import app.slide.view.SlideView2;
import sheet.edit.Command;

public final class ScaleCommand extends Command {

	private DocumentModel target;
	private boolean newFlag;
	private boolean oldFlag;
	private float newScale;
	private float oldScale;

	public ScaleCommand(DocumentModel target, boolean newFlag, float newScale) {
		this.target = target;
		this.oldScale = target.getTransitionRatio();
		this.oldFlag = target.isAutoFit();
		this.newFlag = newFlag;
		this.newScale = newScale;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		// Sets the pair read at construction, flag before ratio, then repaints the mediator's
		// view, which is cast to SlideView2.
		this.target.setAutoFit2(this.oldFlag);
		this.target.setTransitionRatio(this.oldScale);

		((SlideView2) this.target.getMediator().getView()).repaint();

		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		// Sets the pair passed to the constructor, then repaints the same view.
		this.target.setAutoFit2(this.newFlag);
		this.target.setTransitionRatio(this.newScale);

		((SlideView2) this.target.getMediator().getView()).repaint();

		return true;
	}

	@Override
	public void release() {
		super.release();
		this.target = null;
	}

}
