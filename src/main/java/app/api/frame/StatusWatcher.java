package app.api.frame;

import app.control.PluginItem;

/**
 * The plug-ins of the application, enabled and disabled (app.control.PluginManager).
 */
public interface StatusWatcher {

	PluginItem[] getPlugins();
	PluginItem[] getDisabledPlugins();
	void setPluginEnabled(String key, boolean enabled);
}
