package app.export.html;

/**
 * Switches of the HTML exporters (HtmlTableExporter, FontStyleWriter): whether font names and ruby
 * text are written GBK-escaped (toGbkEscaped, encodeGbk, escapeFont) or as they are. Each switch is
 * off until whoever sets up the export turns it on; off writes the names and text unchanged.
 */
public class Config {

    /** Ruby text and the ruby font name are written GBK-escaped (HtmlTableExporter). */
    public static boolean escapeGbk;

    /** The Latin, Asian and symbol font names of the run and list styles are written GBK-escaped. */
    public static boolean escapeFontNames;

    /** The face name of the run properties is written GBK-escaped instead of quoted (FontStyleWriter). */
    public static boolean useEscapedFontNames;

    /** The font name of the cell font style is written GBK-escaped (FontStyleWriter.applyFontStyle). */
    public static boolean formatFontNames;

    private Config() {
    }
}
