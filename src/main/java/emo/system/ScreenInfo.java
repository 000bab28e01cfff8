package emo.system;

import java.awt.GraphicsEnvironment;

/**
 * Facts about the screen the program shows on: the whole-number scale of its pixels (1 on an
 * ordinary screen, 2 on a screen of twice the density).
 */
public class ScreenInfo {

    /** The scale of the default screen's pixels, rounded, never below 1; 1 when there is no screen. */
    public int getScale() {
        if (GraphicsEnvironment.isHeadless()) {
            return 1;
        }
        double s = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration().getDefaultTransform().getScaleX();
        return Math.max(1, (int) Math.round(s));
    }
}
