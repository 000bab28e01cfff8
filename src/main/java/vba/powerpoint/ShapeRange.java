package vba.powerpoint;

import tools.drawing.shape.CellStyle;

import vba.office.OfficeBaseImpl;

/**
 * A range of the shapes of a slide, such as the shapes a group is taken apart into.
 */
public class ShapeRange extends OfficeBaseImpl {

	private final CellStyle mShapes;

	public ShapeRange(Object application, Object parent, CellStyle shapes) {
		super(application, parent);
		mShapes = shapes;
	}
}
