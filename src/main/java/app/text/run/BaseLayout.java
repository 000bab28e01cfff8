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
    private boolean marked;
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
}
