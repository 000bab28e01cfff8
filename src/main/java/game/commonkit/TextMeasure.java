/*
 * Measures a string's pixel width in UIConstants.FONT through EBeanUtilities. The second method
 * never returns less than LayoutMetrics.minWidth.
 */
package game.commonkit;

import emo.ebeans.EBeanUtilities;
import emo.ebeans.UIConstants;
import ui.LayoutMetrics;

public class TextMeasure {

    public static int textWidth(String text) {
        return EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0, 0);
    }

    public static int minTextWidth(String text) {
        return Math.max(LayoutMetrics.minWidth,
                EBeanUtilities.getTextWidth(text, UIConstants.FONT, 0, 0));
    }
}
