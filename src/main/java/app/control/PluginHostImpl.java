package app.control;

import app.api.frame.PluginHost;

/**
 * The plug-in host that MainControl hands out for itself.
 */
public class PluginHostImpl implements PluginHost {
	protected MainControl control;

	public PluginHostImpl(MainControl control) {
		this.control = control;
	}
}
