package vba.excel;

import app.draw.model.Big5FontNameComparator;

/**
 * Adds nothing to Shape beyond casting the application to Application.
 */
public class TextBox extends Shape {
	private static final short clsid = 2198;
	
	
	public TextBox(Object application, Object parent, Big5FontNameComparator shape ) {
		super((Application)application, parent, shape); 
	}
	
	

}
