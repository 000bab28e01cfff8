package vba.office;

/**
 * The folders that a file search scans, with their subfolders, as its SearchFolders property hands them out.
 */
public class SearchFolders extends OfficeBaseImpl {

	public SearchFolders(Object application, Object parent) {
		super(application, parent);
	}
}
