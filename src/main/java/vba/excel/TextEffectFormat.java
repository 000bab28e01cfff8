package vba.excel;

import app.clipboard.ShapeObject;
import vba.office.OfficeBaseImpl;

/**
 * The text effect of a word-art shape, as Shape.getTextEffect hands it out: the shape it belongs
 * to.
 */
public class TextEffectFormat extends OfficeBaseImpl {

	private ShapeObject mShape;

	public TextEffectFormat(Object application, Object parent, ShapeObject shape) {
		super(application, parent);
		mShape = shape;
	}
}
