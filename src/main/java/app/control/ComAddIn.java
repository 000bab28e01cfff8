/*
 * Wraps one native COM add-in handle, passing each read and write straight to ENativeMethods with
 * that handle. The extra value is not stored, so getExtra is always null.
 */
package app.control;

import app.core.api.ComAddInItem;

import emo.enative.ENativeMethods;
import emo.system.AppContext2;

public class ComAddIn implements ComAddInItem {

	private long handle;
	private AppContext2 editor;


	public ComAddIn(AppContext2 editor, long handle) {
		this.handle = handle;
	}

	@Override
	public boolean isConnected() {
		// Only a native result of 1 counts as connected.
		if (ENativeMethods.isCOMAddInConnect(handle) == 1)
			return true;
		else
			return false;

	}

	@Override
	public void setConnected(boolean connected) {
		ENativeMethods.setCOMAddInConnect(handle, connected);
	}

	@Override
	public String getDescription() {

		return ENativeMethods.getCOMAddinDescription(handle);
	}

	@Override
	public void setDescription(String description) {
		// A null description is ignored.
		if (description != null)
			ENativeMethods.setCOMAddinDescription(handle, description);
	}

	@Override
	public Object getExtra() {
		return null;
	}

	@Override
	public void setExtra(Object extra) {

	}

	@Override
	public String getGuid() {

		return ENativeMethods.getCOMAddInGuid(handle);
	}

	@Override
	public String getProgId() {

		return ENativeMethods.getCOMAddInProgId(handle);
	}

}
