/*
 * Shared AWT colors and a dashed stroke. dashStroke is 1 unit wide with butt caps and round joins,
 * and draws 3-unit dashes separated by 3-unit gaps.
 */
package app.ui.colors;

import java.awt.BasicStroke;
import java.awt.Color;

public interface UiColors {
    Color selectionBlue=new Color(49, 106, 197);
    Color paperCream=new Color(241, 239, 226);
    float[] dashPattern={3.0f, 3.0f};
    BasicStroke dashStroke=new BasicStroke(1.0f, 0, 1, 10.0f, dashPattern, 0.0f);
    Color shadowGray=new Color(113, 111, 100);
    Color linkBlue=new Color(0, 84, 227);
}
