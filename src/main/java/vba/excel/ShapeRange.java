package vba.excel;

import emo.interfaces.graphics.ISolidObject;

import app.clipboard.ShapeObject;

import vba.office.OfficeBaseImpl;

/**
 * A range of the shapes of a sheet: one shape, a group, or shapes gathered into one ShapeObject.
 */
public class ShapeRange extends OfficeBaseImpl {

	private final ShapeObject mShape;

	public ShapeRange(Object application, Object parent, ShapeObject shape) {
		super(application, parent);
		mShape = shape;
	}

	/**
	 * @return the number of shapes in the range
	 */
	public int getCount() {
		return (Integer) invoke(this, "getCountImpl", null, null);
	}

	public int getCountImpl() {
		writeLog("ShapeRange::getCount");
		ISolidObject[] objects = mShape == null ? null : mShape.getSolidObjects();
		return objects == null ? 0 : objects.length;
	}
}
