package vba.office;

/**
 * The property tests that a file search applies to the files it finds.
 */
public class PropertyTests extends OfficeBaseImpl {

	public PropertyTests(Object application, Object parent) {
		super(application, parent);
	}
}
