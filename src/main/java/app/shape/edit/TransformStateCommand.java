/*
 * Reverses a group's rotation and flips on its direct children, and swaps each child's bounds and
 * position ID with a saved copy. The constructor saves the group's angle and flip flags and each
 * child's x, y, width, height and position ID. redo subtracts the angle and undo adds it back.
 * Both toggle the flip flags that were set and exchange the live and saved bounds, so the arrays
 * always hold the state that the other direction restores. Each child is refreshed through
 * ShapeUtils after it changes.
 */
package app.shape.edit;

import emo.interfaces.graphics.ISolidObject;
import app.shape.GroupShape2;
import sheet.edit.Command;

/**
 * 维护图形组件改变之前的旋转、翻转角度状态
 */
class TransformStateCommand extends Command {

	/**
	 * This is the child array at construction time. Children added to the group later are not
	 * tracked.
	 */
	ISolidObject[] children;
	float[] xs, ys, widths, heights;
	boolean horizontalFlip, verticalFlip;
	float rotateAngle;
	int[] positionIds;
	final ShapeEditor owner;
	
	public TransformStateCommand(ShapeEditor owner, GroupShape2 ss) {
		this.owner = owner;
		children = ss.getDirectChild();
		// Each per-child array matches children by index.
		xs = new float[children.length];
		ys = new float[children.length];
		widths = new float[children.length];
		heights = new float[children.length];
		positionIds = new int[children.length];
		
		for (int i = 0; i < xs.length; i++) {
			xs[i] = children[i].getX();
			ys[i] = children[i].getY();
			widths[i] = children[i].getWidth();
			heights[i] = children[i].getHeight();
			positionIds[i] = children[i].getPositionID();
		}

		horizontalFlip = ss.isHorizontalFlip();
		verticalFlip = ss.isVerticalFlip();
		rotateAngle = ss.getRotateAngle();
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}

		for (int i = 0; i < children.length; i++) {
			children[i].setRecalcBounds(true);
			children[i]
					.setViewRotateAngle(children[i].getViewRotateAngle() - rotateAngle);
			// Children of object type 21 are flipped with ShapeTransforms.flipAboutCenter in redo.
			// undo flips every child by toggling flags.
			if (children[i].getObjectType() == 21) {
				ShapeTransforms.flipAboutCenter(children[i], horizontalFlip, verticalFlip);
			} else {
				if (horizontalFlip) {
					children[i].setHorizontalFlip(!children[i]
							.isHorizontalFlip());
				}
				
				if (verticalFlip) {
					children[i].setVerticalFlip(!children[i].isVerticalFlip());
				}
			}
			// redo clears the location point, while undo clears the parent object instead.
			children[i].setLocationPoint(null);

			float x = children[i].getX();
			float y = children[i].getY();
			float width = children[i].getWidth();
			float height = children[i].getHeight();
			int pos = children[i].getPositionID();
			// redo sets the saved position ID before the bounds, while undo sets it after.
			children[i].setPositionID(positionIds[i]);
			children[i].setChangeContent(false);
			children[i].setBounds(xs[i], ys[i], widths[i], heights[i]);
			children[i].setChangeContent(true);
			// The live values read above become the saved copy, so a later undo puts them back.
			xs[i] = x;
			ys[i] = y;
			widths[i] = width;
			heights[i] = height;
			positionIds[i] = pos;
			ShapeUtils.refreshObject(children[i]);
		}
		
		return true;
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}

		for (int i = 0; i < children.length; i++) {
			children[i].setRecalcBounds(true);
			children[i]
					.setViewRotateAngle(children[i].getViewRotateAngle() + rotateAngle);
			if (horizontalFlip) {
				children[i].setHorizontalFlip(!children[i].isHorizontalFlip());
			}
			if (verticalFlip) {
				children[i].setVerticalFlip(!children[i].isVerticalFlip());
			}
			children[i].setParentObject(null);

			float x = children[i].getX();
			float y = children[i].getY();
			float width = children[i].getWidth();
			float height = children[i].getHeight();
			int pos = children[i].getPositionID();
			children[i].setChangeContent(false);
			children[i].setBounds(xs[i], ys[i], widths[i], heights[i]);
			children[i].setChangeContent(true);
			xs[i] = x;
			ys[i] = y;
			widths[i] = width;
			heights[i] = height;
			children[i].setPositionID(positionIds[i]);
			positionIds[i] = pos;
			ShapeUtils.refreshObject(children[i]);
		}
		
		return true;
	}

	@Override
	public void dispose() {
		children = null;
		heights = null;
		widths = null;
		ys = null;
		xs = null;
		positionIds = null;
	}
}
