/*
 * Undo/redo step that, once the base Command accepts the step, sets the target's picture clip size
 * flag to the value recorded for undo or for redo.
 */
package app.shape.edit;

import sheet.edit.Command;
import emo.interfaces.graphics.ISolidObject;

/**
 * 图片裁剪的撤销重做命令。
 */
public final class PictureClipCommand extends Command {

	private static final long serialVersionUID = -4527172892120441308L;

	private boolean undoSize;

	private boolean redoSize;

	private ISolidObject object;

	/**
	 * The Boolean arguments are unboxed here, so passing null for either throws a
	 * NullPointerException.
	 */
	public PictureClipCommand(final ISolidObject target, final Boolean undoSize, final Boolean redoSize) {
		this.object = target;
		this.undoSize = undoSize;
		this.redoSize = redoSize;
	}

	/*
	 * (non-Javadoc)
	 * @see Command#undo()
	 */
	@Override
	public boolean undo() {
		// If the base command refuses the undo, the object is left untouched and false is
		// returned.
		if (!super.undo()) {
			return false;
		}
		object.setPictureClipSize(undoSize);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see Command#redo()
	 */
	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		object.setPictureClipSize(redoSize);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see Command#release()
	 */
	@Override
	public void release() {
		object = null;
	}

}
