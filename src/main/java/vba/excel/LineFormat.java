package vba.excel;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

/**
 * The line of a shape, as the shape shows it to macros; it is built over the shape.
 */
public class LineFormat extends OfficeBaseImpl {

	private static final short clsid = 2103;

	private ShapeObject mShape;

	public LineFormat(Object app, Object parent, ShapeObject shape) {
		super(app, parent);
		this.mShape = shape;
	}
}
