package vba.powerpoint;

import tools.graphics.shape.ShapeBase;

import vba.office.OfficeBaseImpl;

/**
 * A range of the shapes of a slide, such as the shapes a group is taken apart into.
 */
public class ShapeRange extends OfficeBaseImpl {

	private final ShapeBase mShapes;

	public ShapeRange(Object application, Object parent, ShapeBase shapes) {
		super(application, parent);
		mShapes = shapes;
	}
}
