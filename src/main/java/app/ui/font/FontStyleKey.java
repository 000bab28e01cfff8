/*
 * Composite font metrics built from a composite font, adding nothing to the superclass.
 */
package app.ui.font;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;

public class FontStyleKey extends CompositeFontMetrics {
    public FontStyleKey(CompositeFont font) { super(font); }
}
