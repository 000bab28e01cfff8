package app.filebrowser;

/**
 * A view that shows the signed-in cloud user (name and photo) and is told when that changes: the
 * account manager looks the application's main view up (view 17) and, where it is such a view,
 * has it show the user again after a sign-in, a sign-out or a new photo.
 */
public interface UserStateView {

	/**
	 * Shows the current user again.
	 *
	 * @param enabled whether a user is signed in (the account's state is shown as usable)
	 */
	void refresh(boolean enabled);
}
