/*
 * Holds font family, size and color as strings; reset sets all three to null.
 */
package app.export.html;

public class FontAttributes {
    protected String fontFamily;
    protected String fontSize;
    protected String fontColor;

    protected void reset() {
        fontFamily = null;
        fontSize = null;
        fontColor = null;
    }
}
