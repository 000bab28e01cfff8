package vba.word;

import vba.office.OfficeBaseImpl;

/**
 * The nodes of a diagram, as Diagram.getNodes hands them out.
 */
public class DiagramNodes extends OfficeBaseImpl {

	public DiagramNodes(Object application, Object parent) {
		super(application, parent);
	}
}
