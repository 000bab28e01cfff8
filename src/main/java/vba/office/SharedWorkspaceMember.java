package vba.office;

/**
 * A member of a shared workspace, as SharedWorkspaceMembers hands it out.
 */
public class SharedWorkspaceMember extends OfficeBaseImpl {

	public SharedWorkspaceMember(Object application, Object parent) {
		super(application, parent);
	}
}
