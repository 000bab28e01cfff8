package app.geom.render;

import app.text.run.CharStyle;
import app.text.run.FillStyle;
import app.text.run.ParaStyle;
import app.text.run.ShapeStyle;
import app.text.run.TextEffects;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.text.line.LineContext;
import emo.commonkit.font.CompositeFontMetrics;

import java.awt.Color;

/**
 * Layout node that is measured, broken and hit-tested against a DocumentModel. Document offsets
 * are long here, but getStart, getEnd, getLength and getCharCount are int.
 */
public interface CellRef extends LayoutNode {
    short getKind();

    LayoutNode split(DocumentModel model, long start, long end);

    float measureWidth(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle);

    /**
     * start and end are long document offsets; the boolean exact comes last.
     */
    float measureRange(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, long start, long end, boolean exact);

    float getAscentValue(DocumentModel model);

    float getDescentValue(DocumentModel model);

    /**
     * Maps a float point to a long offset.
     */
    long hitTest(DocumentModel model, float x, float y);

    void layout(DocumentModel model, TextRun run, CharStyle charStyle, ShapeStyle shapeStyle, ParaStyle paraStyle, int flags);

    void setLineIndex(int index);

    int getLineIndex();

    void setRunIndex(int index);

    int getRunIndex();

    byte getDirection();

    void setDirection(byte direction);

    void setHidden(boolean hidden);

    boolean isHidden();

    void setAlignment(int alignment);

    void setJustified(boolean justified);

    boolean isJustified();

    float getWidth();

    float getAdjustedWidth(byte mode, float width);

    FillStyle getFill();

    CompositeFontMetrics getFontMetrics();

    /**
     * Takes the available width as float and a start index as int, and returns an int.
     */
    int breakAt(DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, float width, int start, TextRun run);

    void setLeading(float leading);

    void setTrailing(float trailing);

    /**
     * Several neighbouring parameters share a type (three booleans, two float arrays, two bytes),
     * so a swapped argument still compiles; keep the order exactly.
     */
    void fillPositions(float[] positions, DocumentModel model, CharStyle charStyle, ParaStyle paraStyle, ShapeStyle shapeStyle, LineContext line, boolean justify, boolean trim, byte mode, boolean visual, float[] widths, byte direction);

    float getScaleFactor();

    /**
     * Redeclared from LayoutNode, so one implementation serves both types.
     */
    @Override
    boolean isEmptyElement();

    void setScript(byte script);

    byte getScript();

    void setSpacing(float spacing);

    float getSpacing();

    float getExtent(boolean visual);

    void setPosition(long position);

    int getLength();

    boolean isTab();

    byte getEmphasis();

    void setEmphasis(byte emphasis);

    byte getCapsStyle();

    Color getHighlight();

    void setHighlight(Color color);

    Object getBorder();

    void setBorder(byte border);

    boolean isOverflow();

    void setOverflow(boolean overflow);

    TextEffects getEffects();

    int getStart();

    void setStart(int start);

    int getEnd();

    void setEnd(int end);

    byte getVerticalAlign();

    void setVerticalAlign(byte align);

    void setBaseline(float baseline);

    float getBaseline();

    int getCharCount();

    float getRise();

    void setRise(float rise);

    void setGap(float gap);

    void setStyleFlags(int flags);

    int getStyleFlags();

    void setMinWidth(float width);

    void setMaxWidth(float width);

    float getMinWidth();

    float getMaxWidth();

    /** The shift of the baseline that the run's style asks for (raised or lowered text). */
    float getBaselineShift();

    /** The share of the line height that lies above the baseline, for the given kind of measure. */
    float getBaselineRatio(int kind);

    /** Sets the number of characters the node covers. */
    void setLength(int length);

    /** Whether the node is shown (hidden text is laid out but not shown). */
    boolean isVisible();

    /** Sets the bidirectional embedding level that the line's reordering gave the node. */
    void setBidiLevel(byte level);

    /** Sets where the node starts, counted from the start of its paragraph. */
    void setStartOffset(int offset);

    /** Sets where the node ends, counted from the start of its paragraph. */
    void setEndOffset(int end);

    /** The kind of break the node was given (LayoutElement keeps it). */
    int getBreakKind();

    /** The state bits of the node, as setState(int) set them. */
    int getState();

    void setContentHeight(float height);

    /** Whether the node's text runs from right to left. */
    boolean isRightToLeft();

    /** The kind bits of the node's text, as FontFeatureUtil.isKind reads them. */
    byte getKindCode();

    /** Whether the node was split, its text continuing in another node. */
    boolean isSplit();

    void setLeftIndent(float indent);

    float getRightIndent();

    void setRightIndent(float indent);

    void setLeftInset(float inset);

    void setRightInset(float inset);

    void setTopInset(float inset);

    void setBottomInset(float inset);

    /** The node's first child: the content laid out in it. */
    LayoutNode getContent();

    void setContentWidth(float width);

    void setLeadingSpace(float space);

    void setTrailingSpace(float space);

    /** The space after the node's last character (the mirror of the leading space). */
    float getTrailingSpace();

    /** Where the content starts across: the left margin and inset together. */
    float getBaseX();

    int getLayoutMode();

    void invalidate();
}
