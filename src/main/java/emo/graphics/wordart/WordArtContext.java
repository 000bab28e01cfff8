package emo.graphics.wordart;

import java.awt.Font;
import java.awt.font.FontRenderContext;

/**
 * What WordArtLayout reads from a word-art shape to measure and lay out its text.
 */
public interface WordArtContext {

    /** The render context glyphs are measured and outlined with. */
    FontRenderContext FONT_RENDER_CONTEXT = new FontRenderContext(null, true, true);

    /** The word-art type (1 to 40) that chooses the layout. */
    int getLayoutType();

    int getAlignment();

    /** True when every character is stretched to the same height. */
    boolean isScaleToHeight();

    Font getTextFont();

    /** True when the characters run in reverse order. */
    boolean isReversed();

    String getText();

    /** The character spacing, as a scale of the normal spacing. */
    float getSpacing();
}
