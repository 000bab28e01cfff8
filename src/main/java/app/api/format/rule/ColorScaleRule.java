package app.api.format.rule;

/**
 * A colour scale rule: its points and its text.
 */
public interface ColorScaleRule {
    ColorTable getColorTable();

    String getText();

    void setText(String text);
}
