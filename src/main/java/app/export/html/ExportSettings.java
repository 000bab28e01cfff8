package app.export.html;

/**
 * Settings of an HTML export. serverMode is set when the export runs for a server rather than for
 * the desktop: FontStyleWriter then writes list labels that start with an East Asian character as
 * vertical text, escapes non-ASCII text, and writes picture paths as URLs under the export's base
 * name. Off until whoever sets up the export turns it on.
 */
public class ExportSettings {

    /** The export runs for a server (FontStyleWriter's list labels, text escaping and picture URLs). */
    public static boolean serverMode;
}
