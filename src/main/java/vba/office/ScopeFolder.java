package vba.office;

/**
 * A folder that a file search looks in, as a ScopeFolders collection hands it out.
 */
public class ScopeFolder extends OfficeBaseImpl {

	public ScopeFolder(Object application, Object parent) {
		super(application, parent);
	}
}
