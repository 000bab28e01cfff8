package app.api.frame;

/**
 * The plug-in host of the application frame (AppFrame.getPluginHost). No caller in the tree
 * uses a member of it.
 */
public interface PluginHost {
}
