/*
 * Stands in for another LayoutRow, the delegate, and shows that row's content without owning it.
 * Size, insets, margins, direction, content offsets, caret bounds and paint come from the
 * delegate. Hit tests, editing, selection and layout are switched off by returning fixed values.
 * buildChildren fills this row with one SourceNode per delegate child, and linkNext chains a
 * following row and relinks its boxes to this one. The delegate must be set before any forwarding
 * method runs, either by the row constructor or by setDelegate, and dispose drops it again.
 */
package app.layout.flow;

import app.draw.pattern.FrameRenderer;
import app.layout.page.PageNode;
import app.layout.pagestate.PageState;
import app.text.layout3.DrawObjectFactory;
import app.doc.model.DocumentModel;
import app.doc.model.TextEvent;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutDispatcher;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import doc.api.text.layout.LayoutRoot;
import emo.commonkit.font.FontConfig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Paint;
import java.awt.Shape;

public class DelegatingNode extends LayoutRow implements PageState {
    /**
     * Nearly every forwarding method reads this, so it must be non-null from setDelegate until
     * dispose sets it back to null.
     */
    LayoutRow delegate;
    private byte state;

    public DelegatingNode(LayoutRow row) {
        super(row.getChildCount());
        this.setDelegate(row);
    }

    /**
     * Leaves the delegate unset, so setDelegate must follow before getWidth, getHeight or any
     * other forwarding call.
     */
    public DelegatingNode(int count) {
        super(count);
    }

    public boolean isActive() {
        return this.delegate.isActive();
    }

    /**
     * Copies the delegate's context and owner page into the inherited fields, which getPageNode
     * and the paint checks then read.
     */
    public void setDelegate(LayoutRow row) {
        context = row.getContext();
        this.delegate = row;
        model = row.getOwnerPage();
    }

    /**
     * Appends a new SourceNode for each delegate child in the delegate's order, so each child here
     * mirrors the box at the same index. Every delegate child must be a ContainerBox or the cast
     * fails. When a row is given, that row links this one after itself, and this row is then
     * marked dirty.
     */
    public void buildChildren(LayoutRow next) {
        int count = this.delegate.getChildCount();
        // No existing child is reused; every slot gets a new node.
        int reusable = 0;

        for(int index = 0; index < count; ++index) {
            SourceNode child = null;
            if (index < reusable) {
                child = (SourceNode)this.getCell(index);
            }

            if (child == null) {
                child = new SourceNode();
            }

            child.setSource((ContainerBox)this.delegate.getChildAt(index));
            this.addChild(child);
        }

        if (next != null) {
            next.linkNext(this);
        }

        this.setDirty(true);
    }

    protected void positionChildren() {
        this.delegate.positionChildren();
    }

    /**
     * Makes next follow this row. Both rows are marked dirty and lose their overflow, and next is
     * unwrapped, loses its own following row and takes this row's parent. Its boxes are then
     * relinked and unwrapped one by one, up to the end of the list or the first box with index
     * value 36. Boxes after that box keep their old links. Returns next, null included.
     */
    protected LayoutRow linkNext(LayoutRow next) {
        this.setDirty(true);
        this.setOverflow(null);
        this.setNext(next);
        if (next != null) {
            next.setWrapped(false);
            next.setPrevious(this);
            next.setNext(null);
            next.setParent(this.getParent());
            next.setOverflow(null);
            ContainerBox box = (ContainerBox)next.getFirstChild();

            LayoutNode previous;
            for(previous = this.getFirstChild(); box != null && box.getIndexValue() != 36; box = (ContainerBox)box.getNext()) {
                // Each box links back to this row from the running previous node. A non-null
                // result becomes the node the following box links after, and a null result keeps
                // the old one.
                PageState linked = box.linkPrevious(this, previous, false);
                if (linked != null) {
                    previous = linked;
                }

                box.setWrapped(false);
            }

            next.setDirty(true);
        }

        return next;
    }

    public float getRightIndent() {
        return this.delegate.getRightIndent();
    }

    public LayoutRow getDelegate() {
        return this.delegate;
    }

    /** This row stands in for its delegate, a row of an earlier frame. */
    @Override
    public boolean isPlaceholder() {
        return true;
    }

    public int getLineIndex() {
        return -1;
    }

    public PageState getNextPart() {
        return null;
    }

    public PageState getPreviousPart() {
        return null;
    }

    public PageNode getPageNode() {
        return this.model;
    }

    public boolean isSplit() {
        return false;
    }

    public void detach() {
        super.detach();
    }

    public boolean containsOffset(long offset, boolean inclusive) {
        return super.containsOffset(offset, inclusive);
    }

    public void clear() {
        super.clear();
    }

    public LayoutNode layoutRegion(float x, float y, float width, float height, LayoutDispatcher dispatcher) {
        return null;
    }

    public float getOffset() {
        return 0.0F;
    }

    /**
     * Reads the delegate's colour model, not the renderer field that setRenderer writes.
     */
    public FrameRenderer getRenderer() {
        return this.delegate.getColorModel();
    }

    public float getMargin(byte side) {
        return this.delegate.getMargin(side);
    }

    public float getInsetBottom() {
        return this.delegate.getBottomInset();
    }

    public Container2 asContainer() {
        return this;
    }

    public Component getComponent() {
        return super.getComponent();
    }

    public short getDirection() {
        return this.delegate.getDirection();
    }

    public DocumentModel getDocumentModel() {
        return super.getDocumentModel();
    }

    public long getContentEnd(DocumentModel document) {
        return this.delegate.getContentEnd(document);
    }

    public TextRun getTextRun() {
        return this.delegate.getTextRun();
    }

    public long getContentStart(DocumentModel document) {
        return this.delegate.getContentStart(document);
    }

    public long getEndOffset(DocumentModel document) {
        return this.delegate.getEndOffset(document);
    }

    /**
     * A hidden row has height 0, and a delegate with a following row gives its full height. For
     * the last row, half the context spacing is taken off when spacing is positive, otherwise the
     * delegate's right indent. Example: height 20 with spacing 4 gives 18, and height 20 with
     * spacing 0 and right indent 3 gives 17.
     */
    public float getHeight() {
        if (this.isHidden()) {
            return 0.0F;
        } else {
            float height = this.delegate.getHeight();
            if (this.delegate.getNext() != null) {
                return height;
            } else {
                float spacing = this.context.getSpacing();
                return spacing > 0.0F ? height - spacing / 2.0F : height - this.delegate.getRightIndent();
            }
        }
    }

    public boolean isEditable() {
        return false;
    }

    public float getTrailingMargin(byte side) {
        return super.getTrailingMargin(side);
    }

    public float getLeadingMargin(byte side) {
        return super.getLeadingMargin(side);
    }

    public float getInsetRight() {
        return this.delegate.getRightInset();
    }

    /**
     * Hit testing is disabled: this and the two other hit-test methods return 0 without reading
     * their arguments.
     */
    public long hitTestByte(long offset, boolean first, boolean[] flags, byte mode, float x, float y, boolean second) {
        return 0L;
    }

    public LayoutNode getParent() {
        return super.getParent();
    }

    public long hitTest(long offset, boolean first, boolean second, boolean[] flags) {
        return 0L;
    }

    public long hitTestAlt(long offset, boolean first, boolean second, boolean[] flags) {
        return 0L;
    }

    public float getInsetLeft() {
        return this.delegate.getLeftInset();
    }

    public LayoutRoot getRoot() {
        return super.getRoot();
    }

    public Paint getPaint() {
        return this.delegate.getPaint2();
    }

    public long getStartOffset(DocumentModel document) {
        return this.delegate.getStartOffset(document);
    }

    public float getInsetTop() {
        return this.delegate.getTopInset();
    }

    public int getCategory() {
        return 28;
    }

    /**
     * Fills the given Bounds, or a new one when null is passed, from this row's position, the
     * forwarded width and the trimmed height of getHeight.
     */
    public Bounds getBounds(Bounds bounds) {
        if (bounds == null) {
            bounds = new Bounds(this.posX, this.posY, this.getWidth(), this.getHeight());
        } else {
            bounds.setBounds(this.posX, this.posY, this.getWidth(), this.getHeight());
        }

        return bounds;
    }

    public float getWidth() {
        return this.delegate.getWidth();
    }

    public boolean isSelectable() {
        return false;
    }

    public boolean isLaidOut() {
        return false;
    }

    /**
     * Always reports an overlap, so a caller's culling test never drops this row.
     */
    public boolean intersects(float x, float y, float width, float height) {
        return true;
    }

    public boolean isFloating() {
        return false;
    }

    /**
     * Paints nothing while the context is suspended or after dispose has cleared the delegate. The
     * origin moves by this row's position plus its top inset. The frame is drawn first when the
     * parent text frame's context is framed, then each child paints from that origin. Clip and
     * colour are restored at the end.
     */
    public void paint(FontConfig graphics, LayoutParams params, float x, float y, float scale) {
        if (!this.context.isSuspended() && this.delegate != null) {
            Shape clip = graphics.getClip();
            Color color = graphics.getColor();
            TextFrame frame = this.getTextFrame();
            x += this.getX();
            y += this.getY() + this.getInsetTop();
            Bounds bounds;
            if (frame.getContext().isFramed()) {
                this.paintFrame(graphics, x, y, frame, scale, clip, false);
            }

            bounds = DrawObjectFactory.defaultInstance();

            for(LayoutNode child = this.getFirstChild(); child != null; child = child.getNext()) {
                // Sets the shared bounds to the child's scaled area, widened by one pixel on each
                // side. Example: x 10, child x 5, width 20 at scale 2 span 29 to 71.
                bounds.setBounds(((x + child.getX()) * scale) - 1.0F, (y + child.getY()) * scale, child.getWidth() * scale + 2.0F, child.getHeight() * scale);
                child.paint(graphics, params, x, y, scale);
            }

            bounds.flush();
            graphics.setClip(clip);
            graphics.setColor(color);
        }

    }

    protected boolean isContentLaidOut() {
        return this.delegate.isLaidOut();
    }

    public void paintHighlight(FontConfig graphics, LayoutParams params, float x, float y, float scale) {
        this.delegate.paintHighlight(graphics, params, x, y, scale);
    }

    public void handleEvent(TextEvent event) {
    }

    /**
     * Only the location is taken; width and height stay the delegate's, because getWidth and
     * getHeight forward there.
     */
    public void setBounds(float x, float y, float width, float height) {
        super.setLocation(x, y);
    }

    public void applyBounds(Bounds bounds) {
        super.setLocation(bounds.x, bounds.y);
    }

    public void setPreferredWidth(float width) {
        this.delegate.setPreferredWidth(width);
    }

    public void setLaidOut(boolean laidOut) {
        super.setLaidOut(laidOut);
    }

    public void setSelected(boolean selected) {
    }

    public void setLocation(float x, float y) {
        super.setLocation(x, y);
    }

    public void translate(float dx, float dy) {
    }

    public void setPreferredHeight(float height) {
        this.delegate.setPreferredHeight(height);
    }

    public void setMinWidth(float width) {
        super.setMinWidth(width);
    }

    public void setMinHeight(float height) {
        super.setMinHeight(height);
    }

    public long offsetAt(float x, float y, boolean[] flags, boolean exact) {
        return -1L;
    }

    public Bounds modelToView(long offset, boolean forward, Bounds result) {
        return this.delegate.getCaretBounds(offset, forward, result);
    }

    public Bounds modelToViewFrom(long offset, Bounds origin, boolean forward, Bounds result) {
        return this.delegate.modelToViewFrom(offset, origin, forward, result);
    }

    public boolean containsPoint(float x, float y) {
        return this.delegate.containsPoint(x, y);
    }

    /**
     * The parent must be a TextFrame or the cast fails, and paint relies on this.
     */
    public TextFrame getTextFrame() {
        return (TextFrame)this.getParent();
    }

    /**
     * The value is stored in the inherited field only; getRenderer still returns the delegate's
     * colour model.
     */
    public void setRenderer(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    public boolean isLocked(byte mode) {
        return false;
    }

    public void updateState(boolean first, boolean second) {
    }

    public float getExtent() {
        return 0.0F;
    }

    public void setFlags(byte flags) {
        this.state = flags;
    }

    public byte getFlags() {
        return this.state;
    }

    /**
     * Disposes each child first, then unlinks from the parent and clears cached layout,
     * coordinates, context, page and delegate. After this, paint returns at once and the
     * forwarding methods can no longer be called.
     */
    public void dispose() {
        for(ContainerBox child = (ContainerBox)this.getFirstChild(); child != null; child = (ContainerBox)child.getNext()) {
            child.dispose();
        }

        this.setParent(null);
        this.cachedLayout = null;
        this.startX = 0.0F;
        this.startY = 0.0F;
        this.endX = 0.0F;
        this.endY = 0.0F;
        this.renderer = null;
        this.cachedNext = null;
        this.cachedRange = null;
        this.cachedStyle = null;
        this.context = null;
        this.cachedStyle = null;
        this.model = null;
        this.delegate = null;
    }

    public boolean isSplittable() {
        return false;
    }

    public LayoutContext getContext() {
        return this.delegate.getContext();
    }

    public int getIndexValue() {
        return 31;
    }
}
