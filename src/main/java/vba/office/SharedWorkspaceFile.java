package vba.office;

/**
 * A file of a shared workspace, as SharedWorkspaceFiles hands it out.
 */
public class SharedWorkspaceFile extends OfficeBaseImpl {

	public SharedWorkspaceFile(Object application, Object parent) {
		super(application, parent);
	}
}
