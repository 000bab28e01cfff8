/*
 * An undoable change of a shape's fill attribute index, holding both values. Undo and redo each
 * set one value and then tell the mediator the shape changed.
 */
package shape.undo;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import sheet.edit.Command;

public class FillAttributeAction extends Command {
	private IShapeMediator mediator;
	private ISolidObject shape;
	private int undoFill;
	private int redoFill;

	public FillAttributeAction(IShapeMediator mediator, ISolidObject shape, int undoFill, int redoFill) {
		this.mediator = mediator;
		this.shape = shape;
		this.undoFill = undoFill;
		this.redoFill = redoFill;

	}
	
	@Override
	public boolean undo() {
		if (!super.undo())
			return false;

		shape.setFillAttLib(undoFill);
		// Without this event, change listeners would not learn of the new fill.
		mediator.fireChangeEvent(shape);
		return true;
	}
	
	@Override
	public boolean redo() {
		if (!super.redo())
			return false;
		
		shape.setFillAttLib(redoFill);
		mediator.fireChangeEvent(shape);
		return true;
	}
	
	@Override
	public void die() {
		super.die();
		mediator = null;
		shape = null;
	}

}
