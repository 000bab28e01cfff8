/*
 * An undoable command that moves a solid object by a fixed offset. Redo applies (dx, dy) and undo
 * applies its negation, so dx = 5 becomes -5. The same offset is given for both the start and end
 * points of moveByValue, which shifts the object without resizing it.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

class MoveAction extends Command
{
	private static final long serialVersionUID = 1L;
	ISolidObject target;
	float dx;
	float dy;

	public MoveAction(ISolidObject solidObject, float dX, float dY)
	{
		this.target = solidObject;
		this.dx = dX;
		this.dy = dY;
	}

	@Override
	public boolean undo()
	{
		if (!super.undo())
			return false;

		moveTarget(true);
		return true;
	}

	@Override
	public boolean redo()
	{
		if (!super.redo())
			return false;

		moveTarget(false);
		return true;
	}

	private void moveTarget(boolean down)
	{
		int n = down ? -1 : 1;
		this.target.moveByValue(n * dx, n * dy, n * dx, n * dy,
				2 );
	}

	@Override
	public void release()
	{
		target = null;
	}
}
