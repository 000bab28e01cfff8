/*
 * Undo and redo share one swap: the stored points are installed on the shape, the shape's replaced
 * points are kept for the next swap, and the AbsorbPointTool edit target is cleared each time.
 */
package app.shape.edit;

import sheet.edit.Command;
import emo.interfaces.graphics.ISolidObject;

// 吸附点编辑
public class AbsorbPointsEdit extends Command {
	private ISolidObject shape;
	float[] prev, next;
	public AbsorbPointsEdit(ISolidObject shape) {
		this.shape = shape;
		prev = shape.getAbsorbPoints();
	}

	@Override
	public boolean undo() {
		if (!super.undo()) return false;
		swapPoints();
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) return false;
		swapPoints();
		return true;
	}

	private void swapPoints() {
		next = shape.getAbsorbPoints();
		shape.setAbsorbPoints(prev);
		AbsorbPointTool.setEditTarget(false, null, null, false);
		prev = next;
	}

	@Override
	public void release() {
		shape = null;
		prev = null;
		next = null;
	}

}
