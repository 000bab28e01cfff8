package vba.office;

/**
 * A node of a freeform shape, as a ShapeNodes collection of Word, Excel or PowerPoint hands it
 * out.
 */
public class ShapeNode extends OfficeBaseImpl {

	public ShapeNode(Object application, Object parent) {
		super(application, parent);
	}
}
