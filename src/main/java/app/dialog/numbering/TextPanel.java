/*
 * Provides the drawing and measuring helpers that TextIcon builds its rows with. drawText draws
 * chars through FlagUtil.drawChars using the graphics' current font, and measureText returns the
 * width LayoutUtils.measureSegments reports for one line with no width limit. Both work on a clone
 * of the input and take direction flags from the CompositeFont styleFlags.
 */
package app.dialog.numbering;

import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.ebeans.EPanel;

import app.text.run.FillStyle;
import app.text.run.FlagUtil;
import app.text.layout3.FlowPainter;
import app.text.layout3.LayoutUtils;

import java.awt.Font;
import java.awt.Graphics;

public class TextPanel extends EPanel {
    /**
     * Passed by drawText as the word-wrap argument.
     */
    protected boolean wrapped;

    protected void drawText(Graphics g, char[] text, int x, int y, byte alignment) {
        // Null or empty text draws nothing.
        if (text != null && text.length != 0) {
            // The graphics must be a FontConfig, as the wrapper TextIcon passes is.
            FontConfig fc = (FontConfig)g;
            text = (char[])text.clone();
            boolean isWordWrap = this.wrapped;
            Font font = fc.getFont();
            // Metrics come from the font currently applied, so callers apply the row font before
            // calling.
            CompositeFontMetrics fontMetrics = FontCache.getCompositeMetrics(font);
            byte alignLow = 0;
            CompositeFont cfont = (CompositeFont) fontMetrics.getFont();
            int direction = cfont.styleFlags;
            FlagUtil.drawChars(
                    text,
                    x,
                    y,
                    fc,
                    fontMetrics,
                    null,
                    alignLow,
                    isWordWrap,
                    0,
                    alignment,
                    direction,
                    1.0F,
                    true);
        }
    }

    // Width of the text laid out on a single unbounded line
    protected static float measureText(char[] text, CompositeFontMetrics fontMetrics, Font font, FillStyle property, int correctDec) {
        short alignment = FlowPainter.getAlignmentCode((byte)0, (byte)0);
        boolean forceAlignment = false;
        int pivotOffset = 0;
        boolean doColorMappingOnAlphaOnly = false;
        int minimumPartLength = 0;
        boolean varVis = true;
        // There is no null check here, so callers must pass a non-null array.
        text = (char[])text.clone();
        // Float.MAX_VALUE as the width limit keeps the text on one line; fontMetrics supplies the
        // metrics, while font only supplies its style flags.
        return LayoutUtils.measureSegments(
                null,
                text,
                0,
                text.length,
                fontMetrics,
                property,
                null,
                null,
                null,
                null,
                correctDec,
                null,
                pivotOffset,
                forceAlignment,
                (byte)0,
                alignment,
                0,
                3.4028235E38F,
                ((CompositeFont)font).styleFlags,
                (byte)0,
                doColorMappingOnAlphaOnly,
                minimumPartLength,
                varVis);
    }
}
