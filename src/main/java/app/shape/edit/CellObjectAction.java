/*
 * An undoable command that inserts a solid object into a group shape at a given row, or removes it
 * from that group. With mode 0, redo inserts and undo removes; with mode 1 it is the reverse. Each
 * undo or redo first stops the shape mediator, then updates applied. Applied records whether the
 * object is currently out of the group with flag false, and release disposes the object only in
 * that case.
 */
package app.shape.edit;

import app.shape.GroupShape;
import emo.doors.DoorsObject;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import sheet.edit.Command;

public class CellObjectAction extends Command
{
	private static final long serialVersionUID = 1L;
	GroupShape sheet;
	ISolidObject object;
	int row;
	int mode;
	boolean applied;
	boolean flag;
	int column = -1;
	private IShapeMediator mediator;

	public CellObjectAction(AppContext2 context, GroupShape gShape, ISolidObject solidObject,
			int row, int mode, boolean flag, int column)
	{
		mediator = context.getShapeMediator();
		this.sheet = gShape;
		this.object = solidObject;
		this.row = row;
		this.mode = mode;
		// The constructed state counts as the redone one, so applied starts true only for a
		// removal (mode 1) without flag. For example, mode 1 with flag false gives true.
		this.applied = mode == 1 && !flag;
		this.flag = flag;
		this.column = column;
	}

	@Override
	public boolean undo()
	{
		if (!super.undo())
			return false;

		mediator.stopAll();

		if (this.mode == 0)
		{
			// flag selects the second removeChild argument: 2 when set, 0 otherwise.
			sheet.removeChild(this.object, flag ? 2 : 0, false);
		}
		else
		{
			// A column of -1 means none was given. Otherwise the object's column number and the
			// cell-object sheet entry at key 49 and that column are restored before reinsertion.
			if (column != -1) {
				object.setColumnNumber(column);
				sheet.getCellObjectSheet().setValue(49, column, object);
			}
			sheet.insertChild(row, object, 0, false);
		}

		this.applied = (mode == 0 && !flag);

		return true;
	}

	@Override
	public boolean redo()
	{
		if (!super.redo())
			return false;

		mediator.stopAll();

		if (mode == 0)
		{
			if (column != -1) {
				object.setColumnNumber(column);
				sheet.getCellObjectSheet().setValue(49, column, object);
			}
			sheet.insertChild(row, object, 0, false);
		}
		else
		{
			sheet.removeChild(object, flag ? 2 : 0, false);
		}

		this.applied = (mode == 1 && !flag);

		return true;
	}

	@Override
	public void release()
	{
		if (applied)
		{
			// The column is read back from the object, not from the constructor field, and the
			// sheet entry is cleared only if it still holds this object. Another object in that
			// slot is left alone.
			int column = object.getColumnNumber();
			if (sheet.getCellObjectSheet().getValue(49, column) == object)
				sheet.getCellObjectSheet().setValue(49, column, null);
			((DoorsObject)object).apply(object.getCellObjectSheet(), 49, object.getCellObjectSheet().size());
			object.dispose();
		}

		sheet = null;
		object = null;
	}
}
