package app.shape.edit;

import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ISolidObject;
import sheet.edit.Command;

/**
 * Undo step for a change to shapes' format or frame. It is built before the change and records
 * each shape's attribute rows (fill, line, line-other, 3-D, shadow, text), frame, rotation and
 * flips, and its shape entry; the first undo records the changed state in turn, and undo and redo
 * then put one or the other back. The type says what kind of change it stands for.
 */
public class ShapeSnapshot extends Command {

	private IShapeMediator mediator;
	private ISolidObject[] objects;
	private final int type;
	/** The shapes' content (text) changed as well, so the content entry is recorded too. */
	private final boolean withContent;
	/** After undo or redo the shapes are selected again. */
	private final boolean reselect;
	/** After undo or redo the view is told that the shapes changed. */
	private final boolean notify;
	private State[] before;
	private State[] after;

	public ShapeSnapshot(ISolidObject[] objects) {
		this(null, objects, 0, false, false, true);
	}

	public ShapeSnapshot(IShapeMediator mediator, ISolidObject[] objects) {
		this(mediator, objects, 0, false, false, true);
	}

	public ShapeSnapshot(IShapeMediator mediator, ISolidObject[] objects, int type) {
		this(mediator, objects, type, false, false, true);
	}

	public ShapeSnapshot(IShapeMediator mediator, ISolidObject[] objects, int type,
			boolean withContent) {
		this(mediator, objects, type, withContent, false, true);
	}

	public ShapeSnapshot(IShapeMediator mediator, ISolidObject[] objects, int type,
			boolean withContent, boolean reselect) {
		this(mediator, objects, type, withContent, reselect, true);
	}

	public ShapeSnapshot(IShapeMediator mediator, ISolidObject[] objects, int type,
			boolean withContent, boolean reselect, boolean notify) {
		this.mediator = mediator;
		this.objects = objects == null ? new ISolidObject[0] : objects.clone();
		this.type = type;
		this.withContent = withContent;
		this.reselect = reselect;
		this.notify = notify;
		this.before = record();
	}

	@Override
	public boolean undo() {
		if (!super.undo()) {
			return false;
		}
		if (after == null) {
			after = record();
		}
		restore(before);
		return true;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if (after != null) {
			restore(after);
		}
		return true;
	}

	@Override
	public void die() {
		super.die();
		mediator = null;
		objects = null;
		before = null;
		after = null;
	}

	private State[] record() {
		State[] states = new State[objects.length];
		for (int i = 0; i < objects.length; i++) {
			states[i] = new State(objects[i], withContent);
		}
		return states;
	}

	private void restore(State[] states) {
		for (int i = 0; i < objects.length; i++) {
			states[i].applyTo(objects[i]);
		}
		if (mediator != null) {
			if (reselect) {
				mediator.deSelectAll();
				for (int i = 0; i < objects.length; i++) {
					mediator.select(objects[i], i > 0);
				}
			}
			if (notify) {
				mediator.fireChangeEvent(objects, type);
			}
		}
	}

	/** What one shape looked like when it was recorded. */
	private static final class State {
		final int fill, line, lineOther, threeD, shadow, text;
		final int shapePointer;
		final int dataPointer;
		final float x, y, x2, y2;
		final float angle;
		final boolean hFlip, vFlip;

		State(ISolidObject o, boolean withContent) {
			fill = o.getFillAttLib();
			line = o.getLineAttLib();
			lineOther = o.getLineOtherLib();
			threeD = o.getThreeDAttLib();
			shadow = o.getShadowAttLib();
			text = o.getTextAttLib();
			shapePointer = o.getShapePointer();
			dataPointer = withContent ? o.getDataPointer() : -1;
			x = o.getX();
			y = o.getY();
			x2 = o.getX2();
			y2 = o.getY2();
			angle = o.getRotateAngle();
			hFlip = o.isHorizontalFlip();
			vFlip = o.isVerticalFlip();
		}

		void applyTo(ISolidObject o) {
			o.setFillAttLib(fill);
			o.setLineAttLib(line);
			o.setLineOtherLib(lineOther);
			o.setThreeDAttLib(threeD);
			o.setShadowAttLib(shadow);
			o.setTextAttLib(text);
			if (shapePointer != o.getShapePointer()) {
				o.setShapePointer(shapePointer);
			}
			if (dataPointer != -1 && dataPointer != o.getDataPointer()) {
				o.setDataPointer(dataPointer);
			}
			o.moveByValue(x - o.getX(), y - o.getY(), x2 - o.getX2(), y2 - o.getY2(), 0);
			o.setRotateAngle(angle);
			o.setHorizontalFlip(hFlip);
			o.setVerticalFlip(vFlip);
			o.setShapeChanged(0);
		}
	}
}
