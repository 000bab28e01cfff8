package vba.office;

/**
 * The files that a file search found, as its FoundFiles property hands them out.
 */
public class FoundFiles extends OfficeBaseImpl {

	public FoundFiles(Object application, Object parent) {
		super(application, parent);
	}
}
