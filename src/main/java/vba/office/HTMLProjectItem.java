package vba.office;

/**
 * An item of a document's HTML project, as HTMLProjectItems hands it out.
 */
public class HTMLProjectItem extends OfficeBaseImpl {

	public HTMLProjectItem(Object application, Object parent) {
		super(application, parent);
	}
}
