package vba.excel;

import tools.common.shape.ShapeItem;

/**
 * Adds no members of its own; it only carries its own class id on top of Shape.
 */
public class GroupObject extends Shape {
	private static final short clsid = 2082;
	
	public GroupObject( Application parent, Object container, ShapeItem shapeItem ) {
		super( parent, container, shapeItem );
	}
}
