/*
 * Undoable edit that toggles a shape between two rectangles while holding only one of them. Each
 * undo or redo calls applyBounds, which saves the shape's current bounds, applies the stored ones
 * and keeps the saved copy for the next call, so undo and redo alternate the same swap. undo then
 * sets the position-modified flag to newPositionModify, and redo sets it to oldPositionModify.
 */
package app.command2;

import sheet.edit.Command;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;

import java.awt.geom.Rectangle2D;

public final class BoundsAction extends Command {
	
	private ISolidObject shape;
	private Rectangle2D bounds;
	private boolean newPositionModify;
	private boolean oldPositionModify;

	public BoundsAction(ISolidObject shape, Rectangle2D bounds, boolean newPositionModify, boolean oldPositionModify) {
		this.shape = shape;
		this.bounds = bounds;
		this.newPositionModify = newPositionModify;
		this.oldPositionModify = oldPositionModify;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		applyBounds();
		shape.setPositionModify(newPositionModify);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		applyBounds();
		shape.setPositionModify(oldPositionModify);
		return true;
	}

	private void applyBounds() {
		IShapeMediator mediator;
		// An active edit is stopped before the bounds change, but only when the mediator and its
		// view exist.
		if (shape.isEditing()) {
			mediator = shape.getCellObjectSheet().getBinder().getApp().getShapeMediator();
			if (mediator != null && mediator.getView() != null) {
				mediator.getView().stopEdit();
			}
		}
		// The clone keeps later changes to the shape's rectangle out of the stored value. For
		// example, if the stored bounds are (0,0,100,50) and the shape is at (10,10,80,40), the
		// shape moves to the first rectangle and the second is stored.
		Rectangle2D rc = (Rectangle2D) shape.getRectBounds(false).clone();
		shape.setBounds((float) bounds.getX(), (float) bounds.getY(), (float) bounds.getWidth(), (float) bounds.getHeight());
		bounds = rc;
	}

	@Override
	public void die() {
		super.die();
		bounds = null;
		shape = null;
	}
}
