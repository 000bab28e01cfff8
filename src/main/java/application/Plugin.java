/*
 * Wraps one PluginItem: each method writes a debug log entry and then forwards the path, ID or
 * enabled state to the item.
 */
package application;

import app.control.PluginItem;

public class Plugin extends OfficeBaseImpl {

	private PluginManager manager;

	private PluginItem mPlugin;

	public Plugin(IApplication app, PluginManager manager, PluginItem bean) {
		super(app, app);
		this.manager = manager;
		this.mPlugin = bean;
	}

	public String getPath() {
		writeDebugLog("Plugin::getPath");
		return mPlugin.getPath();
	}


	public String getID() {
		writeDebugLog("Plugin::getID");
		return mPlugin.getId();
	}

	public void setEnabled(boolean enable) {
		writeDebugLog("Plugin::setEnabled("+enable+")");
		mPlugin.setEnabled(enable);
	}

	public boolean isEnabled() {
		writeDebugLog("Plugin::isEnabled");
		return mPlugin.isEnabled();
	}
}
