package app.api.model;

/**
 * The format a conditional format rule applies to its cells when no format of its own is set.
 */
public interface FormatInfo {
}
