package vba.excel;

import app.clipboard.ShapeObject;
import vba.office.OfficeBaseImpl;

/**
 * The link format of a linked shape (an OLE object or a picture), as Shape.getLinkFormat hands it
 * out: the shape it belongs to.
 */
public class LinkFormat extends OfficeBaseImpl {

	private ShapeObject mShape;

	public LinkFormat(Object application, Object parent, ShapeObject shape) {
		super(application, parent);
		mShape = shape;
	}
}
