/*
 * Receives the protection password and toggle, added user names, a new state list, and the
 * restriction flag.
 */
package app.comment.share;

import java.util.List;

public interface UserInputCallback {
	public void enforceProtection(String password);
    public void disableProtection();
    public void addUsers(String names);
    public void setState(List newDs);
    public void setEditLimited(boolean restrictOn);
}
