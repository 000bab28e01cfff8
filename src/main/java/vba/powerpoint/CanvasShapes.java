package vba.powerpoint;

import vba.office.OfficeBaseImpl;

/**
 * The shapes of a drawing canvas.
 */
public class CanvasShapes extends OfficeBaseImpl {

	public CanvasShapes(Object application, Object parent) {
		super(application, parent);
	}
}
