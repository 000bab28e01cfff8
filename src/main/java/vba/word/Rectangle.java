package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The screen area of a shape or range in a window, as Window.getPoint hands it to macros: its
 * bounds and the object they were read from.
 */
public class Rectangle extends OfficeBaseImpl {
	private static final short clsid = 170;
	private java.awt.Rectangle bounds;
	private Object target;

	public Rectangle(Application app, Object parent, java.awt.Rectangle bounds, Object target) {
		super(app, parent);
		this.bounds = bounds;
		this.target = target;
	}
}
