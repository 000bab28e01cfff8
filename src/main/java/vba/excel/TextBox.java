/*
 * Shape subclass adding no members; its constructor casts the application argument to Application.
 */
package vba.excel;

import tools.graphics.shape.ShapeBase;

public class TextBox extends Shape {
	private static final short clsid = 2198;
	
	
	public TextBox(Object application, Object parent, ShapeBase shape ) {
		super((Application)application, parent, shape); 
	}
	
	

}
