package vba.word;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

/**
 * Exposes to macros how text wraps around a shape; it is built over the shape, or over no shape
 * for an empty shape range.
 */
public class WrapFormat extends OfficeBaseImpl {
	private static final short clsid = 248;
	private ShapeObject shape;

	public WrapFormat(Application app, Object parent, ShapeObject shape) {
		super(app, parent);
		this.shape = shape;
	}
}
