package app.api.control;

/**
 * One plug-in of the application: where it stands, its id and whether it is enabled
 * (app.control.PluginItem).
 */
public interface PluginEntry {

	String getPath();
	String getId();
	void setEnabled(boolean flag);
	boolean isEnabled();
}
