/*
 * Holds shared constants: major and minor version numbers and a key name.
 */
package app.control;

public interface VersionInfo2 {
    public static final int MAJOR_VERSION = 1;
    public static final int MINOR_VERSION = 1;
    public static final String textVersionKey = "TEXT_VERSION";
}
