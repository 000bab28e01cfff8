package app.api.frame;

/**
 * The command helper of the application frame (AppFrame.getCommandHelper). No caller in the
 * tree uses a member of it.
 */
public interface CommandHelper {
}
