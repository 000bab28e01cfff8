package app.text.run;

import app.doc.model.TextRun;
import app.text.layout3.Anchor;
import app.text.layout3.LayoutElement;

import java.awt.Color;

/**
 * The base of the nodes of the text layout (lines, runs, cells, objects): a layout box made for an
 * element of the document, that other objects and positions can be anchored to.
 */
public abstract class BaseLayout extends LayoutElement implements Anchor {

    /** The colour the node's text is drawn in; null for the colour of its style. */
    private Color color;
    /** Flags of how the node is drawn. */
    private int renderFlags;
    /** Where the node's characters start in the layout's character cache. */
    private int cacheOffset;
    /** The index of the tab stop the node is aligned to. */
    private int tabStop;
    /** Extra space added to the node when a line is justified. */
    private float extraSpace;
    /** Space added after the node's text. */
    private float spacingAfter;
    /** Width and height the node takes beyond its measured size. */
    private float extraWidth;
    private float extraHeight;
    private boolean marked;
    private boolean selected;
    private boolean editable;
    /** The colour the node's background is filled with; null for none. */
    private Color fillColor;
    /** The index of the tab the node stands in. */
    private int tabIndex;
    /** The scale the node is measured and drawn at. */
    private float scale = 1.0F;
    /** Space added between the node's characters. */
    private float letterSpacing;
    private boolean flagged;
    /** The kind of decoration (underline, strike) drawn with the node's text. */
    private byte decorationType;
    /** The vertical alignment of the node in its line. */
    private byte vertAlign;
    /** How far the node's baseline is moved up from the line's (raised or lowered text). */
    private float baselineShift;
    private float lineSpacing;
    /** Space taken before and after the node. */
    private float extraBefore;
    private float extraAfter;
    /** Whether the node keeps its metrics while it is edited. */
    private boolean fixedMetrics;
    /** Whether the node's characters are drawn compressed (punctuation compression). */
    private boolean compressed;

    protected BaseLayout() {
    }

    protected BaseLayout(TextRun run) {
        super(run, (short) 0);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public int getRenderFlags() {
        return renderFlags;
    }

    public void setRenderFlags(int renderFlags) {
        this.renderFlags = renderFlags;
    }

    public int getCacheOffset() {
        return cacheOffset;
    }

    public void setCacheOffset(long offset) {
        this.cacheOffset = (int) offset;
    }

    public int getTabStop() {
        return tabStop;
    }

    public void setTabStop(int tabStop) {
        this.tabStop = tabStop;
    }

    public float getExtraSpace() {
        return extraSpace;
    }

    public void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    public float getSpacingAfter() {
        return spacingAfter;
    }

    public void setSpacingAfter(float spacingAfter) {
        this.spacingAfter = spacingAfter;
    }

    public float getExtraWidth() {
        return extraWidth;
    }

    public void setExtraWidth(float extraWidth) {
        this.extraWidth = extraWidth;
    }

    public float getExtraHeight() {
        return extraHeight;
    }

    public void setExtraHeight(float extraHeight) {
        this.extraHeight = extraHeight;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public void setTabIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getLetterSpacing() {
        return letterSpacing;
    }

    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public byte getDecorationType() {
        return decorationType;
    }

    public void setDecorationType(byte decorationType) {
        this.decorationType = decorationType;
    }

    public byte getVertAlign() {
        return vertAlign;
    }

    public void setVertAlign(byte vertAlign) {
        this.vertAlign = vertAlign;
    }

    public float getBaselineShift() {
        return baselineShift;
    }

    public void setBaselineShift(float baselineShift) {
        this.baselineShift = baselineShift;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public float getExtraBefore() {
        return extraBefore;
    }

    public void setExtraBefore(float extraBefore) {
        this.extraBefore = extraBefore;
    }

    public float getExtraAfter() {
        return extraAfter;
    }

    public void setExtraAfter(float extraAfter) {
        this.extraAfter = extraAfter;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean hasFixedMetrics() {
        return fixedMetrics;
    }

    public void setFixedMetrics(boolean fixedMetrics) {
        this.fixedMetrics = fixedMetrics;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    /**
     * The width of a kashida (the tatweel U+0640) in the node's font and style, the unit a justified
     * line of Arabic text is stretched by. The text runs measure it; a node that draws no text has
     * none: 0.
     */
    public float getKashidaWidth() {
        return 0F;
    }
}
