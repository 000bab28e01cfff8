package application;

import tools.api.model.PluginInfo;

/**
 * Wraps one plugin entry; every getter and setter writes a debug log line first.
 */
public class Plugin extends OfficeBaseImpl {

	private PluginManager manager;

	private PluginInfo mPlugin;

	public Plugin(IApplication app, PluginManager manager, PluginInfo bean) {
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
