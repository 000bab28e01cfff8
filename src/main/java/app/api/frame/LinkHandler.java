package app.api.frame;

/**
 * The link handler of the application frame (AppFrame.getLinkHandler). No caller in the tree
 * uses a member of it.
 */
public interface LinkHandler {
}
