package emo.commonkit.image.plugin.wmf;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The state of a device context as SaveDC keeps it, for RestoreDC to put back: the selected
 * brush and font, the text settings, the current position and the coordinate mapping.
 */
public class ActionTarget2 {

    final GraphicsObject brush;
    final WmfFont font;
    final int textAlign;
    final Point position;
    final Color textColor;
    final Color bkColor;
    final int bkMode;
    final Rectangle logicalBounds;
    final Rectangle deviceBounds;

    /** Takes a copy of the current state of the device context. */
    public ActionTarget2(DelayTimer dc) {
        brush = dc.getBrush();
        font = dc.getCurrentFont();
        textAlign = dc.getTextAlign();
        position = dc.getCurrentPosition();
        textColor = dc.getTextColor();
        bkColor = dc.getBkColor();
        bkMode = dc.getBkMode();
        logicalBounds = new Rectangle(dc.getLogicalBounds());
        deviceBounds = new Rectangle(dc.getDeviceBounds());
    }
}
