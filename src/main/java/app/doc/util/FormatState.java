package app.doc.util;

import java.awt.Color;

/**
 * The character format that the format handler of a text editor last loaded from the selection,
 * as the tool bars and format boxes show it. A mixed value is an empty name, a size of -1 or a
 * null colour.
 */
public class FormatState {
    /** The font name picked for the caret character. */
    public String fontName;
    /** The font size in points. */
    public float fontSize;
    /** The text colour. */
    public Color colorValue;
    /** The colour index read from the colour tables. */
    public int lineSpacingIndex;
    /** The highlight colour. */
    public Color highlightColor;
    /** Whether the bold attribute (306) is on. */
    public boolean attr306Set;
    /** Whether the italic attribute (305) is on. */
    public boolean attr305Set;
    public boolean underlined;
    public boolean italic;
    public boolean strike;
    /** Whether a size code above zero is set. */
    public boolean sizeCodeSet;
    /** The run font name, or the paragraph font name when the runs name none. */
    public String fontNameValue;
    /** The action index of the style last applied: 14 underline, 4 italic, 13 strike, -1 none. */
    public int styleCode = -1;
}
