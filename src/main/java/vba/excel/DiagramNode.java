package vba.excel;

import vba.office.OfficeBaseImpl;

/**
 * One node of a diagram, as a shape that belongs to a diagram shows it to macros.
 */
public class DiagramNode extends OfficeBaseImpl {
	private static final short clsid = (short) 0x0807;

	public DiagramNode(Application app, Object parent) {
		super(app, parent);
	}
}
