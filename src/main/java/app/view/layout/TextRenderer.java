package app.view.layout;

import app.attrs.AttributeSet2;
import emo.commonkit.font.FontConfig;

/**
 * A laid-out piece of text that paints itself: all of it, or the part of it that falls in a range
 * of document offsets. x and y are where its origin lands, scale the zoom, and attrs the attributes
 * that override its own while painting (null for none). Lines and runs paint their children the
 * same way, each at its own offset.
 */
public interface TextRenderer {

    /** Paints the part from document offset start, length characters long. */
    void paintRange(FontConfig g, float x, float y, float scale, long start, long length, AttributeSet2 attrs);

    /** Paints the whole of it. */
    void paintAll(FontConfig g, float x, float y, float scale, AttributeSet2 attrs);

    default void paintWith(FontConfig g, float x, float y, float scale, AttributeSet2 attrs) {
        paintAll(g, x, y, scale, attrs);
    }

    default void drawAll(FontConfig g, float x, float y, float scale, AttributeSet2 attrs) {
        paintAll(g, x, y, scale, attrs);
    }

    default void measureFontText(FontConfig g, float x, float y, float scale, AttributeSet2 attrs) {
        paintAll(g, x, y, scale, attrs);
    }

    default void drawRange(FontConfig g, float x, float y, float scale, long start, long length, AttributeSet2 attrs) {
        paintRange(g, x, y, scale, start, length, attrs);
    }

    default void drawFontText(FontConfig g, float x, float y, float scale, long start, long length, AttributeSet2 attrs) {
        paintRange(g, x, y, scale, start, length, attrs);
    }
}
