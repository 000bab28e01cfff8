package vba.office;

/**
 * The types of file that a file search looks for, as its FileTypes property hands them out.
 */
public class FileTypes extends OfficeBaseImpl {

	public FileTypes(Object application, Object parent) {
		super(application, parent);
	}
}
