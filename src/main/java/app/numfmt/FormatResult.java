package app.numfmt;

import java.awt.Color;

/**
 * The result of formatting a cell value: the text to show, the unformatted text, the width the
 * text takes, the colour a format section asked for, and whether the General format made it.
 */
public class FormatResult {

    /** The text to show. */
    private String text = "";

    /** The text before any fitting to the column width. */
    private String raw = "";

    /** The width of the text in pixels. */
    private int width;

    /** The colour named by the format section, or null. */
    private Color color;

    /** Whether the text comes from the General format. */
    private boolean general;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setRaw(String raw) {
        this.raw = raw == null ? "" : raw;
    }

    /** The whole text, before it was fitted to the column width. */
    public String getFullText() {
        return raw.isEmpty() ? text : raw;
    }

    /**
     * The text for the alternative display of a General result: the unfitted text; other formats
     * have no alternative and give the shown text.
     */
    public String getAltText() {
        return general ? getFullText() : text;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public void setGeneral(boolean general) {
        this.general = general;
    }
}
