/*
 * Builds Plugin wrappers from the StatusWatcher's lists of loaded and disabled plugins.
 */
package application;

import app.api.frame.StatusWatcher;
import app.control.PluginItem;

public class PluginManager extends OfficeBaseImpl {

	private StatusWatcher mPManager;

	public PluginManager(IApplication app, StatusWatcher manager) {
		super(app, app);
		this.mPManager = manager;

	}

	/**
	 * Builds new wrappers on every call, with loaded plugins first and disabled ones after. For
	 * example, 3 loaded and 2 disabled plugins give an array of 5, with the disabled ones at
	 * indices 3 and 4.
	 */
	public Plugin[] getAllPlugins() {
		writeDebugLog("PluginManager::getAllPlugins");
		Plugin[] loadedPlugins = getAllLoadedPlugins();
		Plugin[] unLoadedPlugins = getAllDisablePlugins();

		Plugin[] plugins = new Plugin[loadedPlugins.length
				+ unLoadedPlugins.length];
		System.arraycopy(loadedPlugins, 0, plugins, 0, loadedPlugins.length);
		System.arraycopy(unLoadedPlugins, 0, plugins, loadedPlugins.length,
				unLoadedPlugins.length);

		return plugins;
	}

	private Plugin[] getAllLoadedPlugins() {
		PluginItem[] items = mPManager.getPlugins();
		Plugin[] plugins = new Plugin[items.length];
		for (int i = 0; i < items.length; i++) {
			plugins[i] = new Plugin(getApplication(), this, items[i]);

		}
		return plugins;
	}

	private Plugin[] getAllDisablePlugins() {
		PluginItem[] items = mPManager.getDisabledPlugins();
		Plugin[] plugins = new Plugin[items.length];
		for (int i = 0; i < plugins.length; i++) {
			plugins[i] = new Plugin(getApplication(), this, items[i]);
		}
		
		return plugins;
	}
}
