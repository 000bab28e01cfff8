/*
 * An undoable command that restores a solid object's position and size. The constructor records
 * the bounds at that moment. Each undo or redo applies the saved bounds and keeps the ones it
 * replaced, so the same swap toggles between the two states.
 */
package app.shape.edit;

import app.shape.GroupShape;
import game.commonkit.ObjectRenderUtil;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import emo.system.AppContext2;
import sheet.edit.Command;

public class ResizeAction extends Command
{
	private static final long serialVersionUID = 1L;

	ISolidObject target;
	float savedX;
	float savedY;
	float savedWidth;
	float savedHeight;
	boolean groupMode;
	private IShapeMediator mediator;

	/**
	 * Defaults childrenMode to true.
	 */
	public ResizeAction(AppContext2 context, ISolidObject solidObject)
	{
		this(context, solidObject, true);
	}

	/**
	 * Must be built before the object is changed, because the bounds to restore are captured here.
	 */
	public ResizeAction(AppContext2 context, ISolidObject solidObject, boolean childrenMode)
	{
		mediator = context.getShapeMediator();
		this.target = solidObject;
		this.savedX = solidObject.getX();
		this.savedY = solidObject.getY();
		this.savedWidth = solidObject.getWidth();
		this.savedHeight = solidObject.getHeight();
		this.groupMode = childrenMode;
	}

	@Override
	public boolean undo()
	{
		if (!super.undo())
			return false;

		swapBounds();
		return true;
	}

	@Override
	public boolean redo()
	{
		if (!super.redo())
			return false;

		swapBounds();
		return true;
	}

	private void swapBounds()
	{
		float x = target.getX();
		float y = target.getY();
		float width = target.getWidth();
		float height = target.getHeight();

		// For a group, groupMode chooses between setChildrenMovable and notifyFlag. The chosen
		// call gets true before setBounds and false after it.
		if (target.isComposite())
		{
			GroupShape g = (GroupShape) target;

			if (groupMode)
			{
				g.setChildrenMovable(true);
			}
			else
			{
				g.notifyFlag(true);
			}
		}

		
		// The render utility's enabled flag is off during setBounds and is then put back to its
		// earlier value, not forced on.
		boolean oldMask = ObjectRenderUtil.getEnabledFlag();
		ObjectRenderUtil.setEnabledFlag(false);
		target.setBounds(savedX, savedY, savedWidth, savedHeight, mediator);
		ObjectRenderUtil.setEnabledFlag(oldMask);

		if (target.isComposite())
		{
			GroupShape g = (GroupShape) target;

			if (groupMode)
			{
				g.setChildrenMovable(false);
			}
			else
			{
				g.notifyFlag(false);
			}
		}

		// For example, with saved (0,0,10,10) and current (5,5,20,20), the object ends at
		// (0,0,10,10) and the saved bounds become (5,5,20,20).
		this.savedX = x;
		this.savedY = y;
		this.savedWidth = width;
		this.savedHeight = height;
		// An object that BarcodeUtils relates to the target is marked to recompute its bounds.
		ISolidObject owner = BarcodeUtils.findRelatedObject(target);
		
		if (owner != null){// 置上重算标记
			owner.setRecalcBounds(true);
		}
	}


	@Override
	public void release()
	{
		target = null;
		mediator = null;
	}

}
