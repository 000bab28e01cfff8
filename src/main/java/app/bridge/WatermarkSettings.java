/*
 * Keeps watermark settings as plain fields behind WatermarkProperties. Color, font, label,
 * rotation, text, size and the visible, tiled and enabled flags are stored as given, with no
 * validation, and read back unchanged.
 */
package app.bridge;

import java.awt.Color;
import java.util.Vector;

import app.bridge.WatermarkProperties;

/**
 * Concrete WatermarkProperties implementation.
 */
public class WatermarkSettings implements WatermarkProperties {

    private Color color;
    private String fontName;
    private String label;
    private int rotation;
    private String watermarkText;
    private int fontSize;
    private boolean visible;
    private boolean tiled;
    private boolean enabled;
    /**
     * Raw Vector that the constructor seeds with Boolean.FALSE at index 0, so it starts holding
     * one element.
     */
    private Vector states;

    /**
     * Only color, font name, text and states get explicit defaults; label stays null, fontSize and
     * rotation stay 0, and visible, tiled and enabled stay false.
     */
    public WatermarkSettings() {
        this.color = Color.BLACK;
        this.fontName = "永中宋体";
        this.watermarkText = "水印";
        this.states = new Vector();
        this.states.add(0, Boolean.FALSE);
    }

    @Override
    public Color getColor() {
        return this.color;
    }

    @Override
    public String getFontName() {
        return this.fontName;
    }

    @Override
    public String getLabel() {
        return this.label;
    }

    public int getRotation() {
        return this.rotation;
    }

    @Override
    public String getWatermarkText() {
        return this.watermarkText;
    }

    @Override
    public int getFontSize() {
        return this.fontSize;
    }

    @Override
    public boolean isVisible() {
        return this.visible;
    }

    @Override
    public boolean isTiled() {
        return this.tiled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setColor(Color color) {
        // A null color is stored as is, replacing the black default.
        this.color = color;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void setFontName(String fontName) {
        // Overwrites the constructor's default font name without checking it.
        this.fontName = fontName;
    }

    @Override
    public void setTiled(boolean tiled) {
        this.tiled = tiled;
    }

    @Override
    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setWatermarkText(String text) {
        // Any string, including null, replaces the default text.
        this.watermarkText = text;
    }

    @Override
    public void setFontSize(int fontSize) {
        // Any int is accepted, so zero or negative sizes are kept as given.
        this.fontSize = fontSize;
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public float getAngle() {
        return 0.0f;
    }

    @Override
    public void setStyle(int style) {
    }

    @Override
    public void setAngle(float angle) {
    }

    @Override
    public void setAutoSize(boolean autoSize) {
    }
}
