/*
 * A Shape subtype for grouped objects that adds nothing to Shape's behaviour.
 */
package vba.excel;

import tools.graphics.shape.ShapeBase;

public class GroupObject extends Shape {
	private static final short clsid = 2082;
	
	public GroupObject( Application parent, Object container, ShapeBase shapeItem ) {
		super( parent, container, shapeItem );
	}
}
