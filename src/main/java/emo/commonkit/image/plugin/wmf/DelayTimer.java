package emo.commonkit.image.plugin.wmf;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The device context of a metafile being played: the selected brush, the text settings, the
 * current position, and the mapping from logical (window) to device (viewport) coordinates.
 */
public class DelayTimer {

    /** Background mode TRANSPARENT. */
    public static final int TRANSPARENT = 1;
    /** Background mode OPAQUE: text is drawn over a box of the background colour. */
    public static final int OPAQUE = 2;

    private GraphicsObject brush;
    private WmfFont currentFont;
    private int textAlign;
    private final Point currentPosition = new Point();
    private Color textColor = Color.black;
    private Color bkColor = Color.white;
    private int bkMode = OPAQUE;
    private final Rectangle logicalBounds;
    private final Rectangle deviceBounds;

    /**
     * Makes a device context that maps the logical rectangle onto the device rectangle.
     *
     * @param logicalBounds the window origin and extent, in logical units
     * @param deviceBounds the viewport origin and extent, in device pixels
     */
    public DelayTimer(Rectangle logicalBounds, Rectangle deviceBounds) {
        this.logicalBounds = new Rectangle(logicalBounds);
        this.deviceBounds = new Rectangle(deviceBounds);
    }

    public GraphicsObject getBrush() {
        return brush;
    }

    public void setBrush(GraphicsObject brush) {
        this.brush = brush;
    }

    /** The font selected for text output. */
    public WmfFont getCurrentFont() {
        return currentFont;
    }

    public void setCurrentFont(WmfFont font) {
        this.currentFont = font;
    }

    /**
     * The device height of a font of the logical height; a negative LOGFONT height (the character
     * height without internal leading) is taken by its size.
     */
    public int scaleFontHeight(int height) {
        int h = Math.abs(height);
        if (logicalBounds.height == 0) {
            return h;
        }
        return Math.round((float) h * Math.abs(deviceBounds.height) / Math.abs(logicalBounds.height));
    }

    /** Puts back a state that was saved from this device context. */
    public void restoreState(ActionTarget2 state) {
        brush = state.brush;
        currentFont = state.font;
        textAlign = state.textAlign;
        currentPosition.setLocation(state.position);
        textColor = state.textColor;
        bkColor = state.bkColor;
        bkMode = state.bkMode;
        logicalBounds.setBounds(state.logicalBounds);
        deviceBounds.setBounds(state.deviceBounds);
    }

    /** The TA_ flags of SetTextAlign. */
    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    /** The current position, in logical units; a copy. */
    public Point getCurrentPosition() {
        return new Point(currentPosition);
    }

    public void moveTo(int x, int y) {
        currentPosition.setLocation(x, y);
    }

    public Color getTextColor() {
        return textColor;
    }

    public void setTextColor(Color textColor) {
        this.textColor = textColor;
    }

    public Color getBkColor() {
        return bkColor;
    }

    public void setBkColor(Color bkColor) {
        this.bkColor = bkColor;
    }

    /** {@link #TRANSPARENT} or {@link #OPAQUE}. */
    public int getBkMode() {
        return bkMode;
    }

    public void setBkMode(int bkMode) {
        this.bkMode = bkMode;
    }

    /** The window origin and extent; the live rectangle, changed by SetWindowOrg/Ext. */
    public Rectangle getLogicalBounds() {
        return logicalBounds;
    }

    /** The viewport origin and extent; the live rectangle, changed by SetViewportOrg/Ext. */
    public Rectangle getDeviceBounds() {
        return deviceBounds;
    }

    /** Maps a logical x to device pixels. */
    public double toDeviceX(int x) {
        if (logicalBounds.width == 0) {
            return deviceBounds.x;
        }
        return deviceBounds.x + (double) (x - logicalBounds.x) * deviceBounds.width / logicalBounds.width;
    }

    /** Maps a logical y to device pixels. */
    public double toDeviceY(int y) {
        if (logicalBounds.height == 0) {
            return deviceBounds.y;
        }
        return deviceBounds.y + (double) (y - logicalBounds.y) * deviceBounds.height / logicalBounds.height;
    }
}
