package app.api.frame;

/**
 * The selection helper of the application frame (AppFrame.getSelectionHelper). No caller in
 * the tree uses a member of it.
 */
public interface SelectionHelper {
}
