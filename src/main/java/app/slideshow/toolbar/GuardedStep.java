/*
 * Undoable command that carries a slide index, immediate and repeating flags and a step count for
 * a PresentationTimer; undo and redo run the base Command behaviour and call reset only when that
 * succeeds.
 */
package app.slideshow.toolbar;

import sheet.edit.Command;

class GuardedStep extends Command {

	private int slideIndex = -1;
	private boolean immediate;
	private boolean repeating;
	private int stepCount;
	final PresentationTimer owner;

	public GuardedStep(PresentationTimer owner, int slideIndex, boolean immediate, boolean repeating, int stepCount) {
		this.owner = owner;
		this.slideIndex = slideIndex;
		this.immediate = immediate;
		this.repeating = repeating;
		this.stepCount = stepCount;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		reset();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		reset();
		return true;
	}

	private void reset() {
		
	}

}
