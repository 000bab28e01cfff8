package app.text.layout3;

import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.draw.pattern.FrameRenderer;
import app.draw.pattern.PooledFrameBorder;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.Container2;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.preview.ShapeStyle;
import emo.commonkit.font.FontConfig;

import java.awt.Component;
import java.awt.Paint;
import java.util.ArrayList;
import java.util.List;

/**
 * A box of the laid-out text (a page part, a paragraph, a line, a frame): a node of the layout tree
 * with its children, its place and size, its margins, insets and spacing, the range of the document
 * it shows and the element of the document it was made for. A box that does not fit where it is
 * laid out goes on in a continuation (the next part), linked from it.
 * <p>
 * Offsets are those of the document. A box whose range has not been set takes that of its element.
 */
public class LayoutElement implements LayoutNode {

    /** The layout caches of the boxes being laid out, kept so they can be released together. */
    public static final HolderCache sharedCache = new HolderCache();

    // ---- fields the layout code reads directly ----

    /** The shape style the box was last drawn with. */
    public ShapeStyle drawContext;
    /** The decoration of the box's border, when it has one. */
    public PooledFrameBorder borderDecor;
    public PooledFrameBorder border;
    public PooledFrameBorder frameBorder;
    /** The range attribute the box lays out, when it shows one. */
    public Object position;
    public Object styleRef;
    public Object attributes;
    public Object anchor;
    public Object content;
    public Object cachedView;
    public boolean wrapped;
    public boolean noSplit;
    public boolean splitFlag;
    public boolean locked;
    public boolean continued;
    public boolean painting;

    // ---- tree ----

    protected LayoutNode parent;
    protected LayoutNode first;
    protected LayoutNode next;
    protected LayoutNode previous;
    protected LayoutElement linked;
    protected LayoutElement continuation;

    // ---- place and size ----

    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected float layoutX;
    protected float layoutY;
    protected float layoutWidth;
    protected float layoutHeight;
    protected float contentWidth;
    protected float contentHeight;
    protected float preferredHeight = -1;
    protected float cachedSize = -1;
    protected float maxLength = -1;
    protected float lineExtent;
    /** The distance from the top of the box to its baseline. */
    protected float baseline;
    protected float rotation;

    protected float marginLeft;
    protected float marginTop;
    protected float marginRight;
    protected float marginBottom;
    protected float leftInset;
    protected float rightInset;
    protected float topInset;
    protected float bottomInset;
    protected float spaceBefore;
    protected float spaceAfter;
    protected float startGap;
    protected float endGap;
    protected float leadingSpace;
    protected float trailingSpace;
    protected float leftIndent;
    protected float rightIndent;

    // ---- the document range ----

    protected DocumentModel document;
    protected TextRun model;
    protected long start = -1;
    protected long end = -1;
    protected long rangeOffset;
    protected long breakOffset;
    protected long splitOffset;

    // ---- state ----

    protected short type;
    protected short layoutType;
    protected short layoutMode;
    protected short layoutState;
    protected short direction;
    protected byte orientation;
    protected int state;
    protected int splitState;
    protected int splitMode;
    protected int startMode;
    protected int compactState;
    protected int breakKind;
    protected int endKind;
    protected int length;
    protected int markType;
    protected int index;
    protected int order;
    protected boolean visible = true;
    protected boolean hidden;
    protected boolean enabled = true;
    protected boolean split;
    protected boolean dirty;
    protected boolean laidOut;
    protected boolean layingOut;
    protected boolean borderFlag;
    protected boolean rounded;
    protected boolean complete;
    protected boolean ended;
    protected FrameRenderer colorModel;
    protected Paint paint;
    protected TextObject decoration;
    protected TextObject bullet;
    protected TextObject numberText;
    protected PooledHolder layoutCache;
    protected PooledHolder poolHolder;
    protected Component component;

    public LayoutElement() {
    }

    public LayoutElement(TextRun model, short type) {
        this.model = model;
        this.type = type;
    }

    // ---- tree ----

    @Override
    public LayoutNode getParent() {
        return parent;
    }

    @Override
    public void setParent(LayoutNode node) {
        this.parent = node;
    }

    @Override
    public LayoutNode getFirst() {
        return first;
    }

    @Override
    public void setFirst(LayoutNode firstElement) {
        this.first = firstElement;
    }

    public void setFirstChild(LayoutNode firstElement) {
        setFirst(firstElement);
        for (LayoutNode c = firstElement; c != null; c = c.getNext()) {
            c.setParent(this);
        }
    }

    /** The first child as it is stored, without looking further. */
    public LayoutNode getFirstChildRaw() {
        return first;
    }

    public LayoutNode getContentChild() {
        return first;
    }

    public LayoutNode getContent() {
        return first;
    }

    public LayoutNode getFirstLine() {
        return first;
    }

    public LayoutNode getLineHead() {
        return first;
    }

    @Override
    public LayoutNode getLast() {
        LayoutNode last = first;
        while (last != null && last.getNext() != null) {
            last = last.getNext();
        }
        return last;
    }

    @Override
    public LayoutNode getNext() {
        return next;
    }

    @Override
    public void setNext(LayoutNode nextElement) {
        this.next = nextElement;
    }

    @Override
    public LayoutNode getPrevious() {
        return previous;
    }

    @Override
    public void setPrevious(LayoutNode prevElement) {
        this.previous = prevElement;
    }

    @Override
    public void appendChild(LayoutNode child) {
        if (child == null) {
            return;
        }
        LayoutNode last = getLast();
        child.setParent(this);
        child.setPrevious(last);
        child.setNext(null);
        if (last == null) {
            first = child;
        } else {
            last.setNext(child);
        }
    }

    @Override
    public void addChild(Bounds child) {
        if (child instanceof LayoutNode) {
            appendChild((LayoutNode) child);
        }
    }

    /** Puts newChild among the children right after child; with child null, before all of them. */
    public void insertChildAfter(LayoutNode child, LayoutNode newChild) {
        if (child == null) {
            insertFirst(newChild);
            return;
        }
        LayoutNode after = child.getNext();
        newChild.setParent(this);
        newChild.setPrevious(child);
        newChild.setNext(after);
        child.setNext(newChild);
        if (after != null) {
            after.setPrevious(newChild);
        }
    }

    /** Puts child before all the other children. */
    public void insertFirst(LayoutNode child) {
        LayoutNode oldFirst = first;
        child.setParent(this);
        child.setPrevious(null);
        child.setNext(oldFirst);
        if (oldFirst != null) {
            oldFirst.setPrevious(child);
        }
        first = child;
    }

    @Override
    public Bounds2 getChild() {
        return first;
    }

    @Override
    public LayoutNode getChildAt(long offset) {
        DocumentModel doc = getDocument();
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            if (offset >= c.getStartOffset(doc) && offset < c.getEndOffset(doc)) {
                return c;
            }
        }
        return null;
    }

    @Override
    public LayoutNode getChildAtOffset(long offset, boolean startFromEnd) {
        DocumentModel doc = getDocument();
        if (startFromEnd) {
            for (LayoutNode c = getLast(); c != null; c = c.getPrevious()) {
                if (offset > c.getStartOffset(doc) && offset <= c.getEndOffset(doc)) {
                    return c;
                }
            }
            return null;
        }
        return getChildAt(offset);
    }

    /** Puts newNode before this box (before set) or after it, among the children of its parent. */
    @Override
    public void insertBefore(LayoutNode newNode, boolean insertBeforeFlag) {
        newNode.setParent(parent);
        if (insertBeforeFlag) {
            LayoutNode prev = previous;
            newNode.setPrevious(prev);
            newNode.setNext(this);
            previous = newNode;
            if (prev != null) {
                prev.setNext(newNode);
            } else if (parent != null) {
                parent.setFirst(newNode);
            }
        } else {
            LayoutNode after = next;
            newNode.setPrevious(this);
            newNode.setNext(after);
            next = newNode;
            if (after != null) {
                after.setPrevious(newNode);
            }
        }
    }

    @Override
    public void replaceChild(LayoutNode oldChild, LayoutNode newChild) {
        LayoutNode prev = oldChild.getPrevious();
        LayoutNode after = oldChild.getNext();
        newChild.setParent(this);
        newChild.setPrevious(prev);
        newChild.setNext(after);
        if (prev == null) {
            first = newChild;
        } else {
            prev.setNext(newChild);
        }
        if (after != null) {
            after.setPrevious(newChild);
        }
        oldChild.setParent(null);
        oldChild.setPrevious(null);
        oldChild.setNext(null);
    }

    /** Takes child out of the children; dispose set releases what it holds as well. */
    public void removeChild(LayoutNode child, boolean dispose) {
        if (child == null) {
            return;
        }
        LayoutNode prev = child.getPrevious();
        LayoutNode after = child.getNext();
        if (prev == null) {
            if (first == child) {
                first = after;
            }
        } else {
            prev.setNext(after);
        }
        if (after != null) {
            after.setPrevious(prev);
        }
        child.setParent(null);
        child.setPrevious(null);
        child.setNext(null);
        if (dispose && child instanceof LayoutElement) {
            ((LayoutElement) child).dispose();
        }
    }

    /** Takes child and all the children after it out. */
    public void removeFrom(LayoutNode child, boolean dispose) {
        while (child != null) {
            LayoutNode after = child.getNext();
            removeChild(child, dispose);
            child = after;
        }
    }

    @Override
    public void clearChildren() {
        removeFrom(first, false);
    }

    /** Drops the children, the decorations and the continuation. */
    public void clearAll() {
        removeFrom(first, true);
        disposeDecoration();
        clearContinuation();
    }

    @Override
    public LayoutNode createChild(float insetX, float insetY, float length, float leftInset, LayoutDispatcher parentDisp) {
        LayoutElement child = new LayoutElement(model, type);
        child.setBounds(insetX, insetY, length, height);
        child.setLeftInset(leftInset);
        appendChild(child);
        return child;
    }

    @Override
    public Object copy() {
        LayoutElement copy = new LayoutElement(model, type);
        copy.copyFrom(document, this, model);
        return copy;
    }

    /** Takes the place, size, spacing and range of from; model becomes the element shown. */
    public void copyFrom(DocumentModel doc, LayoutElement from, TextRun model) {
        this.document = doc;
        this.model = model;
        this.type = from.type;
        this.x = from.x;
        this.y = from.y;
        this.width = from.width;
        this.height = from.height;
        this.marginLeft = from.marginLeft;
        this.marginTop = from.marginTop;
        this.marginRight = from.marginRight;
        this.marginBottom = from.marginBottom;
        this.leftInset = from.leftInset;
        this.rightInset = from.rightInset;
        this.topInset = from.topInset;
        this.baseline = from.baseline;
        this.bottomInset = from.bottomInset;
        this.spaceBefore = from.spaceBefore;
        this.spaceAfter = from.spaceAfter;
        this.leftIndent = from.leftIndent;
        this.rightIndent = from.rightIndent;
        this.direction = from.direction;
        this.orientation = from.orientation;
        this.drawContext = from.drawContext;
    }

    /** The part this box goes on in: its continuation, else the box it is linked to. */
    public LayoutNode getNextPart() {
        return continuation != null ? continuation : linked;
    }

    public LayoutNode getContinuation() {
        return continuation;
    }

    public void setContinuation(LayoutElement continuation) {
        this.continuation = continuation;
    }

    public void clearContinuation() {
        this.continuation = null;
    }

    /** The box this one is linked to (the part it goes on in, or came from). */
    public LayoutNode getLinkedNode() {
        return linked;
    }

    public void setLinkedNode(LayoutElement node) {
        this.linked = node;
    }

    public LayoutElement getLinkedBox() {
        return linked;
    }

    /** The outermost box above this one. */
    public Container2 getRootLayout() {
        LayoutNode root = this;
        while (root.getParent() != null) {
            root = root.getParent();
        }
        return root instanceof Container2 ? (Container2) root : null;
    }

    @Override
    public Container2 getContainer() {
        for (LayoutNode p = parent; p != null; p = p.getParent()) {
            if (p instanceof Container2) {
                return (Container2) p;
            }
        }
        return null;
    }

    // ---- place and size ----

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setSize(int width, int height) {
        setSize((float) width, (float) height);
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        setPosition(x, y);
        setSize(width, height);
    }

    @Override
    public boolean containsPoint(float px, float py) {
        return contains(px, py);
    }

    @Override
    public boolean contains(float px, float py) {
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    @Override
    public boolean intersects(float px, float py, float w, float h) {
        return px < x + width && px + w > x && py < y + height && py + h > y;
    }

    /** The right and bottom edges. */
    public float getX2() {
        return x + width;
    }

    public float getY2() {
        return y + height;
    }

    public float getOriginX() {
        return x + marginLeft;
    }

    public float getBaseX() {
        return marginLeft + leftInset;
    }

    public float getOffsetY() {
        return y;
    }

    /** The place of the box along axis (0 across, 1 down) in the coordinates of the outermost box. */
    public float getAbsolutePos(byte axis) {
        float pos = 0;
        for (LayoutNode n = this; n != null; n = n.getParent()) {
            pos += axis == 0 ? n.getX() : n.getY();
        }
        return pos;
    }

    public float getContentOrigin(byte axis) {
        return axis == 0 ? x + marginLeft + leftInset : y + marginTop + topInset;
    }

    /** The size along axis less the margins. */
    public float getLayoutSize(byte axis) {
        return axis == 0 ? width - marginLeft - marginRight : height - marginTop - marginBottom;
    }

    public float getBorderWidth(byte side) {
        PooledFrameBorder b = border != null ? border : borderDecor;
        if (b == null) {
            return 0;
        }
        switch (side) {
            case 0:
                return b.getLeftSize();
            case 1:
                return b.getTopSize();
            case 2:
                return b.getRightSize();
            default:
                return b.getBottomSize();
        }
    }

    /** Writes the place and size into bounds (a new one when null) and returns it. */
    public Bounds getBounds(Bounds bounds) {
        if (bounds == null) {
            bounds = new Bounds();
        }
        bounds.x = x;
        bounds.y = y;
        bounds.width = width;
        bounds.height = height;
        return bounds;
    }

    /** Sets the size to the space the children take. */
    public void updateBounds() {
        float w = 0;
        float h = 0;
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            w = Math.max(w, c.getX() + c.getWidth());
            h = Math.max(h, c.getY() + c.getHeight());
        }
        width = w + marginLeft + marginRight;
        height = h + marginTop + marginBottom;
    }

    /** The width of the children laid side by side. */
    public float computeWidth() {
        float w = 0;
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            w += c.getWidth();
        }
        return w;
    }

    @Override
    public float getLayoutX() {
        return layoutX;
    }

    public void setLayoutX(float v) {
        layoutX = v;
    }

    @Override
    public float getLayoutY() {
        return layoutY;
    }

    @Override
    public float getLayoutWidth() {
        return layoutWidth;
    }

    @Override
    public float getLayoutHeight() {
        return layoutHeight;
    }

    public float getContentWidth() {
        return contentWidth;
    }

    public void setContentWidth(float w) {
        this.contentWidth = w;
    }

    public void setContentHeight(float h) {
        this.contentHeight = h;
    }

    public float getContentHeight() {
        return contentHeight;
    }

    public float getWidth5() {
        return contentWidth;
    }

    public void setPreferredHeight(float h) {
        this.preferredHeight = h;
    }

    public float getPreferredHeight() {
        return preferredHeight;
    }

    public void setCachedSize(float size) {
        this.cachedSize = size;
    }

    public float getCachedSize() {
        return cachedSize;
    }

    /** Keeps the largest length seen; a negative length starts again. */
    public void updateMaxLength(float len) {
        maxLength = len < 0 ? -1 : Math.max(maxLength, len);
    }

    public float getMaxLength() {
        return maxLength;
    }

    public void setLineExtent(float extent) {
        this.lineExtent = extent;
    }

    public float getLineExtent() {
        return lineExtent;
    }

    /** The height of the tallest child (with the spacing when spacing is set). */
    public float getLineHeight(boolean spacing) {
        float h = 0;
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            h = Math.max(h, c.getHeight());
        }
        return spacing ? h + spaceBefore + spaceAfter : h;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public float getAngle(int index) {
        return rotation;
    }

    /** The distance from the top of the box to its baseline, as the layout set it. */
    public float getBaseline() {
        return baseline;
    }

    public void setBaseline(float baseline) {
        this.baseline = baseline;
    }

    // ---- margins, insets, spacing ----

    @Override
    public float getLeftMargin() {
        return marginLeft;
    }

    @Override
    public float getTopMargin() {
        return marginTop;
    }

    @Override
    public float getRightMargin() {
        return marginRight;
    }

    @Override
    public float getBottomMargin() {
        return marginBottom;
    }

    public void setMarginLeft(float v) {
        marginLeft = v;
    }

    public void setMarginTop(float v) {
        marginTop = v;
    }

    public void setMarginRight(float v) {
        marginRight = v;
    }

    public void setMarginBottom(float v) {
        marginBottom = v;
    }

    @Override
    public void setLeft(float left) {
        marginLeft = left;
    }

    @Override
    public void setTop(float top) {
        marginTop = top;
    }

    @Override
    public void setRight(float right) {
        marginRight = right;
    }

    @Override
    public void setBottom(float bottom) {
        marginBottom = bottom;
    }

    @Override
    public float getLeftInset() {
        return leftInset;
    }

    @Override
    public float getRightInset() {
        return rightInset;
    }

    public void setLeftInset(float v) {
        leftInset = v;
    }

    public void setRightInset(float v) {
        rightInset = v;
    }

    @Override
    public float getTopInset() {
        return topInset;
    }

    @Override
    public float getBottomInset() {
        return bottomInset;
    }

    public void setTopInset(float v) {
        topInset = v;
    }

    public void setBottomInset(float v) {
        bottomInset = v;
    }

    public float getStartInset() {
        return marginTop;
    }

    public float getSpaceBefore() {
        return spaceBefore;
    }

    public float getSpaceAfter() {
        return spaceAfter;
    }

    public void setSpaceBefore(float v) {
        spaceBefore = v;
    }

    public void setSpaceAfter(float v) {
        spaceAfter = v;
    }

    public void setSpaceBefore(int v) {
        spaceBefore = v;
    }

    public void setSpaceAfter(int v) {
        spaceAfter = v;
    }

    @Override
    public float getSpacingBefore(byte type) {
        return spaceBefore;
    }

    @Override
    public float getSpacingAfter(byte type) {
        return spaceAfter;
    }

    /** The spacing on side (0 before, 1 after). */
    public float getSpacing(byte side) {
        return side == 0 ? spaceBefore : spaceAfter;
    }

    @Override
    public float getWeight(byte type) {
        return type == 0 ? width : height;
    }

    public float getStartGap() {
        return startGap;
    }

    public void setStartGap(float v) {
        startGap = v;
    }

    public float getEndGap() {
        return endGap;
    }

    public void setEndGap(float v) {
        endGap = v;
    }

    public void setLeadingSpace(float v) {
        leadingSpace = v;
    }

    public float getLeadingSpace() {
        return leadingSpace;
    }

    /** The space after the node's last character, as the line layout measured it (the mirror of the leading space). */
    public void setTrailingSpace(float v) {
        trailingSpace = v;
    }

    public float getTrailingSpace() {
        return trailingSpace;
    }

    public float getIndent() {
        return leftIndent;
    }

    public float getStartIndent() {
        return leftIndent;
    }

    public void setLeftIndent(float v) {
        leftIndent = v;
    }

    public void setRightIndent(float v) {
        rightIndent = v;
    }

    public float getRightIndent() {
        return rightIndent;
    }

    /** The right edge of the space the content may take. */
    public float getRightBound() {
        return width - marginRight - rightInset;
    }

    // ---- the document range ----

    @Override
    public DocumentModel getScaleInfo() {
        if (document == null && parent != null && parent != this) {
            return parent.getScaleInfo();
        }
        return document;
    }

    public void setDocument(DocumentModel doc) {
        this.document = doc;
    }

    @Override
    public TextRun getAnchorInfo() {
        return model;
    }

    @Override
    public Bounds setAnchorInfo(Bounds anchorInfo) {
        return anchorInfo;
    }

    @Override
    public void setModel(TextRun model) {
        this.model = model;
    }

    public TextRun getElement() {
        return model;
    }

    public TextRun getParagraph() {
        return model;
    }

    @Override
    public long getStartOffset(DocumentModel doc) {
        if (start >= 0) {
            return start;
        }
        if (model != null && doc != null) {
            return model.getStartOffset(doc);
        }
        return first != null ? first.getStartOffset(doc) : 0;
    }

    @Override
    public long getEndOffset(DocumentModel doc) {
        if (end >= 0) {
            return end;
        }
        if (model != null && doc != null) {
            return model.getEndOffset(doc);
        }
        LayoutNode last = getLast();
        return last != null ? last.getEndOffset(doc) : getStartOffset(doc);
    }

    /** The range the element holds, which may reach past what this part shows. */
    public long getContentStart(DocumentModel doc) {
        return model != null && doc != null ? model.getStartOffset(doc) : getStartOffset(doc);
    }

    public long getContentEnd(DocumentModel doc) {
        return model != null && doc != null ? model.getEndOffset(doc) : getEndOffset(doc);
    }

    /** The offset after the last character laid out: the end of the last child, else of this box. */
    public long getLastOffset(DocumentModel doc) {
        LayoutNode last = getLast();
        return last != null ? last.getEndOffset(doc) : getEndOffset(doc);
    }

    @Override
    public long getCaretOffset(DocumentModel doc) {
        return getStartOffset(doc);
    }

    @Override
    public long getLineOffset(DocumentModel doc) {
        return getStartOffset(doc);
    }

    public void setCursorOffset(long pos, DocumentModel doc) {
        this.start = pos;
        if (doc != null) {
            this.document = doc;
        }
    }

    public void initRange(long pos, DocumentModel doc) {
        setCursorOffset(pos, doc);
        this.end = -1;
    }

    /** The start as an offset into the element. */
    public void setStartOffset(int offset) {
        this.rangeOffset = offset;
    }

    /** The start as an offset into the element, as setStartOffset(int) set it. */
    public int getStartOffset() {
        return (int) rangeOffset;
    }

    public void setEnd(long pos) {
        this.end = pos;
    }

    /** The end as a length from the start. */
    public void setEndOffset(long length) {
        this.end = getStartOffset(getDocument()) + length;
    }

    public void setRangeOffset(long offset) {
        this.rangeOffset = offset;
    }

    public long getRangeOffset() {
        return rangeOffset;
    }

    public void setBreakOffset(long offset) {
        this.breakOffset = offset;
    }

    public long getBreakOffset() {
        return breakOffset;
    }

    public void setSplitOffset(long offset) {
        this.splitOffset = offset;
    }

    public long getSplitOffset() {
        return splitOffset;
    }

    /** The number of characters laid out in the box. */
    public void setChildCount(int count) {
        this.length = count;
    }

    public int getLength() {
        return length;
    }

    @Override
    public boolean isAtOffset(long offset, boolean inclusive) {
        DocumentModel doc = getDocument();
        long s = getStartOffset(doc);
        long e = getEndOffset(doc);
        return offset >= s && (inclusive ? offset <= e : offset < e);
    }

    /** The last characters of the range laid out, or 0 where it is shorter. */
    public char lastChar() {
        return charFromEnd(1);
    }

    public char secondLastChar() {
        return charFromEnd(2);
    }

    public char thirdLastChar() {
        return charFromEnd(3);
    }

    public char lastCharAt() {
        return charFromEnd(1);
    }

    public char secondLastCharAt() {
        return charFromEnd(2);
    }

    public char thirdLastCharAt() {
        return charFromEnd(3);
    }

    public char getLastChar() {
        return charFromEnd(1);
    }

    public char getSecondLastChar() {
        return charFromEnd(2);
    }

    public char getCharBeforeLast() {
        return charFromEnd(2);
    }

    public char getThirdLastChar() {
        return charFromEnd(3);
    }

    protected char charFromEnd(int n) {
        DocumentModel doc = getDocument();
        if (doc == null) {
            return 0;
        }
        long pos = getEndOffset(doc) - n;
        return pos >= getStartOffset(doc) ? doc.getCharAt(pos) : 0;
    }

    // ---- what is laid out ----

    @Override
    public long hitTest(float px, float py, boolean[] inCheck, boolean isInside) {
        DocumentModel doc = getDocument();
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            if (c.contains(px - x, py - y)) {
                return c.hitTest(px - x, py - y, inCheck, isInside);
            }
        }
        if (isInside && !contains(px, py)) {
            return -1;
        }
        return px < x + width / 2 ? getStartOffset(doc) : getEndOffset(doc);
    }

    @Override
    public long findNext(long offset, boolean strict, boolean useAnchor, boolean[] ret, boolean flag) {
        DocumentModel doc = getDocument();
        long e = getEndOffset(doc);
        return offset + 1 <= e ? offset + 1 : -1;
    }

    @Override
    public long findPrevious(long offset, boolean direction, boolean isEndAfterStart, boolean[] isStartMoveCursor, boolean changeLine) {
        DocumentModel doc = getDocument();
        long s = getStartOffset(doc);
        return offset - 1 >= s ? offset - 1 : -1;
    }

    /** The offset the caret goes to from offset, moving forward (direction set) or back, at x. */
    @Override
    public long computeOffset(long offset, boolean direction, boolean[] path, byte mode, float px, float py,
            boolean isMultiLevelList, boolean isLongEndObjectNeeded) {
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            if (px - x >= c.getX() && px - x < c.getX() + c.getWidth()) {
                return c.computeOffset(offset, direction, path, mode, px - x, py - y, isMultiLevelList,
                        isLongEndObjectNeeded);
            }
        }
        return direction ? findNext(offset, false, false, path, false)
                : findPrevious(offset, direction, false, path, false);
    }

    /** A box shows its text through its children; it splits and merges no pieces of its own. */
    @Override
    public Bounds splitAt(long curPos, boolean isBegin, Bounds anchorInfo) {
        return anchorInfo;
    }

    @Override
    public Bounds mergeAt(long pos, Bounds ro, boolean isBegin, Bounds anchorInfo) {
        return anchorInfo;
    }

    @Override
    public void drawText(FontConfig loc, LayoutParams param, float px, float py, float w) {
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            if (c.isVisibleFlag()) {
                c.drawText(loc, param, px + x, py + y, c.getWidth());
            }
        }
    }

    @Override
    public void drawTextBox(FontConfig loc, LayoutParams param, float px, float py, float scaleY) {
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            if (c.isVisibleFlag()) {
                c.drawTextBox(loc, param, px + x, py + y, scaleY);
            }
        }
    }

    /** A change of the text marks the box for layout again. */
    @Override
    public void insertItem(TextEvent msg) {
        dirty = true;
        laidOut = false;
    }

    @Override
    public void removeItem(TextEvent msg) {
        dirty = true;
        laidOut = false;
    }

    @Override
    public void replaceItem(TextEvent msg) {
        dirty = true;
        laidOut = false;
    }

    @Override
    public void reset() {
        clearChildren();
        start = -1;
        end = -1;
        laidOut = false;
        dirty = false;
        state = 0;
        splitState = 0;
        continuation = null;
        linked = null;
    }

    /** Releases what the box holds: its children, decorations and layout caches. */
    public void dispose() {
        for (LayoutNode c = first; c != null;) {
            LayoutNode after = c.getNext();
            if (c instanceof LayoutElement) {
                ((LayoutElement) c).dispose();
            }
            c = after;
        }
        first = null;
        disposeDecoration();
        if (layoutCache != null) {
            sharedCache.remove(layoutCache);
            layoutCache = null;
        }
        if (poolHolder != null) {
            sharedCache.remove(poolHolder);
            poolHolder = null;
        }
    }

    public void recycle() {
        dispose();
        reset();
    }

    public void disposeDecoration() {
        decoration = null;
        borderDecor = null;
        bullet = null;
        numberText = null;
    }

    // ---- decorations ----

    public TextObject getDecoration() {
        return decoration;
    }

    public void setDecoration(TextObject decoration) {
        this.decoration = decoration;
    }

    public TextObject getTextObject() {
        return decoration;
    }

    public TextObject getBullet() {
        return bullet;
    }

    public void setBullet(TextObject bullet) {
        this.bullet = bullet;
    }

    public void clearBullet() {
        bullet = null;
    }

    public TextObject getNumberText() {
        return numberText;
    }

    public void setNumberText(TextObject text) {
        this.numberText = text;
    }

    public void clearNumberText() {
        numberText = null;
    }

    public void clearNumber() {
        bullet = null;
        numberText = null;
    }

    /** The border of the box; the kinds of box answer with the border type they keep. */
    public Object getBorder() {
        return border;
    }

    public PooledFrameBorder getFrameBorder() {
        return frameBorder != null ? frameBorder : border;
    }

    public PooledFrameBorder getBorderDecor() {
        return borderDecor;
    }

    /** The border decoration, made from the box's border on first use. */
    public PooledFrameBorder initBorderDecor() {
        if (borderDecor == null) {
            borderDecor = border;
        }
        return borderDecor;
    }

    public boolean hasBorderFlag() {
        return borderFlag;
    }

    public void setBorderFlag(boolean flag) {
        this.borderFlag = flag;
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public boolean isRounded() {
        return rounded;
    }

    public void setDrawContext(ShapeStyle style) {
        this.drawContext = style;
    }

    @Override
    public FrameRenderer getColorModel() {
        return colorModel;
    }

    public void setColorModel(FrameRenderer renderer) {
        this.colorModel = renderer;
    }

    @Override
    public Paint getPaint2() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    @Override
    public boolean isFilled() {
        return paint != null;
    }

    // ---- caches ----

    public PooledHolder getLayoutCache() {
        return layoutCache;
    }

    public void setLayoutCache(PooledHolder holder) {
        this.layoutCache = holder;
    }

    public PooledHolder getPoolHolder() {
        return poolHolder;
    }

    public void setPoolHolder(PooledHolder holder) {
        this.poolHolder = holder;
    }

    public PooledHolder getHolder() {
        return poolHolder;
    }

    public void setHolder(PooledHolder holder) {
        this.poolHolder = holder;
    }

    // ---- state ----

    @Override
    public short getType() {
        return type;
    }

    @Override
    public void setType(short type) {
        this.type = type;
    }

    @Override
    public int getIndex() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getId() {
        return index;
    }

    @Override
    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSplitState(int state) {
        this.splitState = state;
    }

    public int getSplitState() {
        return splitState;
    }

    public void setSplitMode(int mode) {
        this.splitMode = mode;
    }

    public int getSplitMode() {
        return splitMode;
    }

    public void setStartMode(int mode) {
        this.startMode = mode;
    }

    public int getStartMode() {
        return startMode;
    }

    public void setCompactState(int state) {
        this.compactState = state;
    }

    public int getCompactState() {
        return compactState;
    }

    public void setBreakKind(int kind) {
        this.breakKind = kind;
    }

    public int getBreakKind() {
        return breakKind;
    }

    public void setEndKind(int kind) {
        this.endKind = kind;
    }

    public int getEndKind() {
        return endKind;
    }

    public byte getMarkType() {
        return (byte) markType;
    }

    public void setMarkType(int markType) {
        this.markType = markType;
    }

    /** Takes the mark type from the box's state: split boxes are marked as such. */
    public void updateMarkType() {
        markType = split ? 1 : 0;
    }

    public boolean hasIndex() {
        return index != 0;
    }

    public byte getLayoutType() {
        return (byte) layoutType;
    }

    public void setLayoutType(short layoutType) {
        this.layoutType = layoutType;
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setLayoutMode(short layoutMode) {
        this.layoutMode = layoutMode;
    }

    public short getLayoutState() {
        return layoutState;
    }

    public void setLayoutState(short layoutState) {
        this.layoutState = layoutState;
    }

    public byte getDirection() {
        return (byte) direction;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    public void setDirectionValue(short direction) {
        this.direction = direction;
    }

    /** 1 when the text runs from right to left. */
    public short getTextDirection() {
        return direction;
    }

    public short getWritingMode() {
        return orientation;
    }

    public byte getOrientation() {
        return orientation;
    }

    public void setOrientation(byte orientation) {
        this.orientation = orientation;
    }

    /** The embedding level of the text: odd from right to left. */
    public byte getBidiLevel() {
        return (byte) (direction == 1 ? 1 : 0);
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isLaidOut() {
        return laidOut;
    }

    public void setLaidOut(boolean laidOut) {
        this.laidOut = laidOut;
    }

    public boolean isLayingOut() {
        return layingOut;
    }

    public void setLayingOut(boolean layingOut) {
        this.layingOut = layingOut;
    }

    public void setLayouting(boolean layingOut) {
        this.layingOut = layingOut;
    }

    /** Marks the layout of the box as done. */
    public void finishLayout() {
        laidOut = true;
        layingOut = false;
        dirty = false;
    }

    public void markComplete() {
        complete = true;
    }

    public boolean isComplete() {
        return complete;
    }

    public void markEnd() {
        ended = true;
    }

    /** Whether the box holds the end of its element. */
    public boolean isClosed() {
        return ended;
    }

    public boolean isClosed2() {
        return ended;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /** Whether the box is wrapped (the flag the layout code also reads as the field wrapped). */
    public boolean isWrapped() {
        return wrapped;
    }

    public void setWrapped(boolean wrapped) {
        this.wrapped = wrapped;
    }

    /** A pinned box keeps its place when the text around it is laid out again. */
    public boolean isPinned() {
        return locked;
    }

    public boolean isDisabled() {
        return !enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setVisibleFlag(boolean visible) {
        this.visible = visible;
    }

    @Override
    public boolean isVisibleFlag() {
        return visible;
    }

    @Override
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public boolean isEmptyElement() {
        return first == null && getEndOffset(getDocument()) <= getStartOffset(getDocument());
    }

    @Override
    public Component getComponent() {
        if (component == null && parent != null && parent != this) {
            return parent.getComponent();
        }
        return component;
    }

    public void setComponent(Component component) {
        this.component = component;
    }

    // ---- counts ----

    /** The number of lines: the children, or those of the children that are boxes. */
    public int getLineCount() {
        int count = 0;
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            count++;
        }
        return count;
    }

    public int getVisibleLineCount() {
        int count = 0;
        for (LayoutNode c = first; c != null; c = c.getNext()) {
            if (c.isVisibleFlag()) {
                count++;
            }
        }
        return count;
    }

    public int getItemCount() {
        return getLineCount();
    }

    public int getColumnCount() {
        return 1;
    }

    /**
     * The layout caches of boxes: holders registered while laid out, released when the boxes go.
     */
    public static class HolderCache {
        private final List<PooledHolder> holders = new ArrayList<PooledHolder>();

        public synchronized void register(PooledHolder holder) {
            if (holder != null && !holders.contains(holder)) {
                holders.add(holder);
            }
        }

        public synchronized void remove(PooledHolder holder) {
            holders.remove(holder);
        }

        public synchronized int size() {
            return holders.size();
        }

        /** Releases every holder kept. */
        public synchronized void clear() {
            for (PooledHolder h : holders) {
                h.release();
            }
            holders.clear();
        }
    }
}
