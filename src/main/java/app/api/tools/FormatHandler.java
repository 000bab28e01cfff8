package app.api.tools;

/**
 * The format handler of the application frame (AppFrame.getFormatHandler). No caller in the
 * tree uses a member of it.
 */
public interface FormatHandler {
}
