package app.text.layout3;

import app.attrs.RowSpanElement;
import app.doc.model.DocumentModel;
import app.geom.render.LayoutNode;
import app.text.run.BaseLayout;
import emo.interfaces.graphics.ISolidObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 * The layout of the text of a text box or a shape: the paragraph element of the box's text (its
 * content row), the document it lies in (the host), the shape it is drawn in, how the text is
 * aligned and set in the shape (fixed sizes, offsets, insets, vertical text, wrap), and the frames
 * the text flows on into when the boxes are linked.
 */
public class TextFrame extends BaseLayout {

    /** Alignments of the text in the box. */
    public static final short ALIGN_START = 0;
    public static final short ALIGN_CENTER = 1;
    public static final short ALIGN_END = 2;

    private DocumentModel host;
    private RowSpanElement contentRef;
    private RowSpanElement currentSpan;
    private Object registry;
    private ISolidObject shape;
    private long rangeStart = -1;
    private long rangeEnd = -1;
    private short hAlign;
    private short vAlign;
    private short displayMode;
    private short pageSpacing;
    private boolean keepLines;
    private boolean vertical;
    private float fixedWidth = -1;
    private float fixedHeight = -1;
    private float offsetX;
    private float offsetY;
    private float xShift;
    private float columnOffset;
    private boolean columnOffsetFixed;
    private int padding;
    private int renderMode;
    private int wrapType;
    private int backgroundMode;
    private int flowIndex;
    private Color fillColor;
    private final List<TextFrame> linkedFrames = new ArrayList<TextFrame>();
    private int updates;

    public TextFrame(RowSpanElement contentRef, Object registry, DocumentModel host, ISolidObject shape,
            short hAlign, short vAlign) {
        super(contentRef);
        this.contentRef = contentRef;
        this.registry = registry;
        this.host = host;
        this.shape = shape;
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        setDocument(host);
    }

    /** The layout of the part of the text from start to end; linked set when the box is one of a chain. */
    public TextFrame(RowSpanElement contentRef, Object registry, DocumentModel host, ISolidObject shape,
            long start, long end, boolean linked) {
        this(contentRef, registry, host, shape, ALIGN_START, ALIGN_START);
        this.rangeStart = start;
        this.rangeEnd = end;
        if (start >= 0) {
            setCursorOffset(start, host);
        }
        if (end >= 0) {
            setEnd(end);
        }
    }

    public TextFrame(RowSpanElement contentRef, Object registry, DocumentModel host, long start, long end,
            boolean linked) {
        this(contentRef, registry, host, null, start, end, linked);
    }

    public TextFrame(RowSpanElement contentRef, Object context, short hAlign, short vAlign) {
        this(contentRef, context, null, null, hAlign, vAlign);
    }

    // ---- the text shown ----

    /** The document the text of the box lies in. */
    public DocumentModel getHost() {
        return host;
    }

    /** Shows the text in host from now on (after the document of the box was replaced). */
    public void rebindHost(DocumentModel host) {
        this.host = host;
        setDocument(host);
        setDirty(true);
    }

    public void setContentRef(RowSpanElement row) {
        this.contentRef = row;
        setModel(row);
        setDirty(true);
    }

    public RowSpanElement getRowElement() {
        return contentRef;
    }

    /** The paragraph element the box lays out first. */
    public RowSpanElement getHeaderRow() {
        return contentRef;
    }

    public void setCurrentSpan(RowSpanElement span) {
        this.currentSpan = span;
    }

    public RowSpanElement getCurrentSpan() {
        return currentSpan;
    }

    public Object getRegistry() {
        return registry;
    }

    /** The first offset of the text of the box. */
    public long getFirstOffset(DocumentModel doc) {
        return rangeStart >= 0 ? rangeStart : getStartOffset(doc);
    }

    /** The offset the text of the box ends at. */
    public long getInnerEndPos(DocumentModel doc) {
        return rangeEnd >= 0 ? rangeEnd : getEndOffset(doc);
    }

    public long getPositionOffset() {
        return getFirstOffset(host);
    }

    // ---- the shape ----

    public void setShape(ISolidObject shape) {
        this.shape = shape;
    }

    public ISolidObject getSolidObject() {
        return shape;
    }

    /** Lays the text out again to the size of the shape. */
    public void refreshShape() {
        setDirty(true);
        setLaidOut(false);
        if (updates == 0) {
            relayout();
        }
    }

    /** Takes the lines out, so the text is laid out anew when next shown. */
    public void relayout() {
        clearChildren();
        setLaidOut(false);
    }

    public void beginUpdate() {
        updates++;
    }

    /** Ends a run of changes; the last end lays the text out again when it changed. */
    public void endUpdate() {
        if (updates > 0 && --updates == 0 && isDirty()) {
            relayout();
        }
    }

    /** The height the lines of the text take. */
    public float getContentHeight() {
        float h = 0;
        for (LayoutNode c = getFirst(); c != null; c = c.getNext()) {
            h += c.getHeight();
        }
        return h;
    }

    // ---- alignment and placing ----

    public void setAlign(short hAlign, short vAlign) {
        this.hAlign = hAlign;
        this.vAlign = vAlign;
        setDirty(true);
    }

    public void setHAlign(short hAlign) {
        this.hAlign = hAlign;
        setDirty(true);
    }

    public void setVAlign(short vAlign) {
        this.vAlign = vAlign;
        setDirty(true);
    }

    public short getRawHAlign() {
        return hAlign;
    }

    public short getRawVAlign() {
        return vAlign;
    }

    /** The inset of the text on side (0 left, 1 top, 2 right, 3 bottom). */
    public float getInsetFor(byte side) {
        switch (side) {
            case 0:
                return getLeftInset();
            case 1:
                return getTopMargin();
            case 2:
                return getRightInset();
            default:
                return getBottomMargin();
        }
    }

    public void setKeepLines(boolean keepLines) {
        this.keepLines = keepLines;
    }

    public boolean isKeepLines() {
        return keepLines;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
        setDirty(true);
    }

    public boolean isVertical() {
        return vertical;
    }

    /** A fixed width of the text (negative: as wide as the shape). */
    public void setFixedWidth(float width) {
        this.fixedWidth = width;
    }

    public void setFixedWidth(int width) {
        setFixedWidth((float) width);
    }

    public void setFixedHeight(float height) {
        this.fixedHeight = height;
    }

    public void setFixedHeight(int height) {
        setFixedHeight((float) height);
    }

    public float getFixedWidth() {
        return fixedWidth;
    }

    public float getFixedHeight() {
        return fixedHeight;
    }

    /** Moves the text by dx, dy in the shape. */
    public void setOffset(float dx, float dy) {
        this.offsetX = dx;
        this.offsetY = dy;
    }

    public void setOffset(int dx, int dy) {
        setOffset((float) dx, (float) dy);
    }

    @Override
    public float getOffsetX() {
        return offsetX;
    }

    @Override
    public float getOffsetY() {
        return offsetY;
    }

    public float getTranslateX() {
        return getX() + offsetX;
    }

    public float getTranslateY() {
        return getY() + offsetY;
    }

    public void setHorizontalOffset(float dx) {
        this.offsetX = dx;
    }

    public void setVerticalOffset(float dy) {
        this.offsetY = dy;
    }

    /** The shift of the lines across, from the left edge of the shape. */
    public float getXShift() {
        return xShift + getLeftInset();
    }

    public void setXShift(float shift) {
        this.xShift = shift;
    }

    /** Sets the offset of the columns of the text; fixed keeps it when the text is laid out again. */
    public void setColumnOffset(float offset, boolean fixed) {
        this.columnOffset = offset;
        this.columnOffsetFixed = fixed;
    }

    /** The offsets of the columns of the text: one column here. */
    public float[] getColumnOffsets() {
        return new float[] {columnOffset};
    }

    public boolean isSingleColumn() {
        return true;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getPadding() {
        return padding;
    }

    public void setRenderMode(int mode) {
        this.renderMode = mode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setWrapType(int type) {
        this.wrapType = type;
        setDirty(true);
    }

    public int getWrapType() {
        return wrapType;
    }

    public void setBackgroundMode(int mode) {
        this.backgroundMode = mode;
    }

    public void setDisplayMode(short mode) {
        this.displayMode = mode;
    }

    public void setPageSpacing(short spacing) {
        this.pageSpacing = spacing;
    }

    public void setFillColor(Color color) {
        this.fillColor = color;
    }

    public Color getFillColor() {
        return fillColor;
    }

    /** The place of the box in the chain of linked boxes its text flows through. */
    public int getFlowIndex() {
        return flowIndex;
    }

    public void setFlowIndex(int index) {
        this.flowIndex = index;
    }

    /** The boxes the text flows on into. */
    public List<TextFrame> getLinkedFrames() {
        return linkedFrames;
    }

    /** Whether the spelling of the text is to be checked: text boxes that show text. */
    public boolean isCheckable() {
        return contentRef != null && isVisibleFlag();
    }

    public TextFrame asLayoutBase() {
        return this;
    }
}
