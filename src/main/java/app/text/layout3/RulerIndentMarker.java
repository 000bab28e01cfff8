/*
 * A layout node covering a document range held as two store handles; it paints a frame or thick
 * bar around its child nodes, plus an optional connector line ending in a small triangle, and
 * passes hit tests, caret bounds and caret moves on to those children. initFromValues or
 * initFromContexts must run first: they turn array entries into handles, shape type and colour.
 * getRangeStart and getRangeEnd turn the handles back into positions for every other method. The
 * connector endpoints come from the setLine* setters, and the CellBorder frame limits painted
 * height. dispose releases the handles, disposes the children and hands the object to recycle for
 * pooling.
 */
package app.text.layout3;

import app.pool.Poolable;
import app.pool.Segment;
import app.view.text.caret.CaretState;
import app.geom.render.Bounds;
import app.geom.render.Container2;
import app.geom.render.LayoutNode;
import app.geom.render.LayoutParams;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.doc.util.TextEditor;
import app.editor.input.CaretPainter;
import app.editor.input.DocumentPane;
import app.barcode.ShapeLayoutUtil;
import app.style2.SheetDisposer;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.run.BaseLayout;
import app.doc.util.HitState;
import game.commonkit.ColorUtil;
import emo.commonkit.font.FontConfig;
import emo.dialog.texture.TexturePaintFactory;
import emo.interfaces.graphics.ISolidObject;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

public class RulerIndentMarker extends BaseLayout implements Poolable {
    /**
     * Connector endpoints in unscaled units; paint draws no connector while lineX1 is -1.
     */
    int lineX1 = -1;
    int lineY1 = -1;
    int lineX2 = -1;
    int lineY2 = -1;
    protected TextRun host;
    private DocumentModel document;
    private DocumentModel target;
    private float offsetX;
    private float offsetY;
    Color fillColor;
    byte shapeType;
    /**
     * startOffset and endOffset are store handles, not positions: resolve creates them, offsetOf
     * reads them back, and dispose releases them. A zero start marks the node as unset, and paint
     * then draws nothing.
     */
    int startOffset;
    int endOffset;
    /**
     * At 1 or more, paint outlines the whole box and draws a solid connector; at 0 it draws a
     * thick left bar and a dashed connector.
     */
    int markerMode;
    private CellBorder frame;
    boolean reversed;
    /**
     * These match the values paint checks in displayMode: any nonzero value draws the corner arrow
     * and narrows the child clip, and 2 also stops after the first child.
     */
    public static final int DISPLAY_ONCE = 2;
    public static final int DISPLAY_ON = 1;
    public static final int DISPLAY_OFF = 0;
    private Segment listener;
    private int flags;
    /**
     * recycle returns the object to borderCache only while this is false, then sets it back to
     * true; setInUse clears it.
     */
    private boolean registered = true;
    private RevisionTextRun overlay;
    private int displayMode;
    /**
     * adjustHeight does nothing to the height while this is below the requested maximum.
     */
    private float limit;

    public RulerIndentMarker(TextRun host) {
        super();
        this.setHost(host);
    }

    public void setHost(TextRun host) {
        this.host = host;
    }

    @Override
    public int getNodeType() {
        return 54;
    }

    /**
     * Uses one model as both the document that owns the handles and the target returned by
     * getContext.
     */
    public void initFromValues(DocumentModel document, Object[] values, int index) {
        this.initFromContexts(document, document, values, index);
    }

    /**
     * Reads four entries starting at index: a Long start, a Long end, a Byte shape type and an
     * Integer colour. For index 3 that is values[3] to values[6]. A null entry fails on unboxing,
     * and a wrong type fails on the cast. displayMode is reset to 0, so the indicator is off until
     * setDisplayMode is called.
     */
    public void initFromContexts(DocumentModel document, DocumentModel target, Object[] values, int index) {
        this.document = document;
        this.target = target;
        this.startOffset = document.getStore().resolve((Long)values[index], false);
        this.endOffset = document.getStore().resolve((Long)values[index + 1], true);
        this.shapeType = (Byte)values[index + 2];
        this.fillColor = ColorUtil.getColor((Integer)values[index + 3], true);
        this.displayMode = 0;
    }

    public byte getShapeType() {
        return this.shapeType;
    }

    @Override
    public long getRangeStart(DocumentModel model) {
        // A null model, or a model without a store, gives -1 instead of a position.
        if (model == null) {
            return -1L;
        } else {
            return model.getStore() == null ? -1L : model.getStore().offsetOf(this.startOffset);
        }
    }

    @Override
    public long getRangeEnd(DocumentModel model) {
        // Unlike getRangeStart, this checks neither the model nor its store for null.
        return model.getStore().offsetOf(this.endOffset);
    }

    public long getMaxStart(DocumentModel model) {
        // Returns the later of this node's start and its parent's start, or its own start when it
        // has no parent; for example, own 40 and parent 25 give 40.
        long start = this.getRangeStart(model);
        long parentStart = this.getParent() == null ? start : this.getParent().getRangeStart(model);
        return start > parentStart ? start : parentStart;
    }

    @Override
    public synchronized void paint(FontConfig g, LayoutParams params, float x, float y, float scale) {
        // A node whose handles are cleared, by dispose, copy or lack of init, paints nothing.
        if (this.startOffset == 0) {
            return;
        }

        long styleMask = TextEditUtil.getTypeBits(this.getRangeStart(this.document));
        Container2 root = this.getRootLayout();
        // Painting goes ahead when the start's type bits equal that constant, when there is no
        // root layout, or when the root has no curve flags or has them enabled.
        if (styleMask == 1152921504606846976L || styleMask == 1152921504606846976L || root == null || (root.getCurveFlags() != null ? root.getCurveFlags().enabled : true)) {
            // Colour, stroke and render flags are saved here and restored after the children are
            // painted, so the marker's settings do not leak to later painting.
            Color oldColor = g.getColor();
            Stroke oldStroke = g.getStroke();
            g.setColor(this.fillColor);
            boolean antialiased = g.isAntialiased();
            boolean fractional = g.isFractional();
            boolean strokeAdjusted = g.isStrokeAdjusted();
            boolean grayed = g.isGrayed();
            float height = this.boundsHeight;
            // Keeps the box from running past the frame's bottom. For y 90, boundsHeight 20 and
            // frame height 100, height becomes 10. At scale 1 the next step takes it to 8. frame
            // must be set here.
            if (this.y + height >= this.frame.getHeight()) {
                height = this.frame.getHeight() - this.y;
            }

            // Takes off two device pixels' worth, converted to units by dividing by scale, and
            // never goes below zero.
            height = Math.max(0.0F, height - 2.0F / scale);
            if (this.getMarkerMode() >= 1) {
                g.setStroke(new BasicStroke(1.0F * scale));
                GeneralPath path = new GeneralPath(new Rectangle2D.Float(this.x * scale, this.y * scale, this.boundsWidth * scale, height * scale));
                path.closePath();
                g.draw(path);
            } else {
                // A 3-pixel bar along the left edge, inset one unit at top and bottom.
                g.setStroke(new BasicStroke(3.0F * scale));
                g.drawLine((int)(this.x * scale), (int)((this.y + 1.0F) * scale), (int)(this.x * scale), (int)((this.y + height - 1.0F) * scale));
            }

            // small arrow in the lower right corner
            if (this.displayMode != 0) {
                // Vertices are measured from the box's bottom-right corner: (w-7, h-4), (w-10,
                // h-9) and (w-4, h-9), a down-pointing triangle. getIndicatorBounds reports the
                // same 6 by 5 box that starts at w-10, h-9.
                int[] arrowX = new int[]{(int)((this.x + this.boundsWidth - 7.0F) * scale), (int)((this.x + this.boundsWidth - 10.0F) * scale), (int)((this.x + this.boundsWidth - 4.0F) * scale)};
                int[] arrowY = new int[]{(int)((this.y + this.boundsHeight - 4.0F) * scale), (int)((this.y + this.boundsHeight - 9.0F) * scale), (int)((this.y + this.boundsHeight - 9.0F) * scale)};
                Color color = g.getColor();
                g.setColor(Color.BLACK);
                g.fillPolygon(arrowX, arrowY, 3);
                g.setColor(color);
            }

            // Only the connector picks up gray; the saved colour is put back after it.
            if (grayed) {
                g.setColor(Color.GRAY);
            }

            if (this.lineX1 != -1) {
                boolean vertical = false;
                if (this.getMarkerMode() == 0) {
                    // In mode 0 a dashed stroke is set first; the end segment and tip get the
                    // stroke set after the dash loop.
                    g.setStroke(createDashedStroke(1.0F * scale, 0, 0));
                }

                int layoutMode = ((WpDocument)this.document).getLayoutState().getMode();
                short direction = this.getParent().getTextDirection();
                // Shape type 17 never gets this first segment. In mode 0 it is drawn only when the
                // text direction is neither 2 nor 3 and the layout state flag is set. In other
                // modes it is always drawn for other shape types.
                if (this.shapeType != 17 && (vertical || direction != 2 && direction != 3 || this.getMarkerMode() != 0) && (((WpDocument)this.document).getLayoutState().isFlagSet() || this.getMarkerMode() != 0)) {
                    if (this.getMarkerMode() == 0) {
                        // Mode 0 draws its dashes by hand with a plain stroke rather than relying
                        // on the dash pattern.
                        g.setStroke(TexturePaintFactory.createStroke(0, 1.0F * scale, 0));
                        int startX = (int)(scale * this.lineX1);
                        int startY = (int)(scale * this.lineY1);
                        float next;
                        int pos;
                        // dashes of 3 units every 7 units, always moving on by at least one pixel
                        if (vertical) {
                            for(pos = startY; pos <= (int)(scale * this.lineY2); pos = (int)next == pos ? ((int)(next + 0.5D) == pos ? (int)(next + 1.0F) : (int)(next + 0.5D)) : (int)next) {
                                g.drawLine(startX, pos, startX, (int)(pos + 3.0F * scale));
                                next = pos + 7.0F * scale;
                            }
                        } else {
                            // Each step adds 7 scaled units. If truncation leaves pos unchanged,
                            // as at small scales, it tries rounding up by 0.5 and then adds a full
                            // pixel, so the loop always ends. At scale 1, from 10 to 30 it draws
                            // 10-13, 17-20 and 24-27, then stops at 31. At scale 0.1 pos moves one
                            // pixel per step.
                            for(pos = startX; pos <= (int)(scale * this.lineX2); pos = (int)next == pos ? ((int)(next + 0.5D) == pos ? (int)(next + 1.0F) : (int)(next + 0.5D)) : (int)next) {
                                g.drawLine(pos, startY, (int)(pos + 3.0F * scale), startY);
                                next = pos + 7.0F * scale;
                            }
                        }

                        // Dashed stroke with bevel join and butt cap, used for the end segment and
                        // the tip.
                        g.setStroke(createDashedStroke(1.0F * scale, 2, 0));
                    } else {
                        g.drawLine((int)(this.lineX1 * scale), (int)(this.lineY1 * scale), (int)(this.lineX2 * scale), (int)(this.lineY2 * scale));
                    }
                }

                // The end segment runs from (lineX2, lineY2) to 9 units below getY2(). In layout
                // mode 0 it ends at getX2() plus getWidth5(); otherwise it ends at getX2().
                if (layoutMode == 0) {
                    if (vertical) {
                        g.drawLine((int)(this.lineX2 * scale), (int)(this.lineY2 * scale), (int)(scale * (this.getX2() + 9.0F)), (int)(scale * (this.getY2() + this.getHeight())));
                    } else {
                        g.drawLine((int)(this.lineX2 * scale), (int)(this.lineY2 * scale), (int)(scale * (this.getX2() + this.getWidth5())), (int)(scale * (this.getY2() + 9.0F)));
                    }
                } else if (vertical) {
                    g.drawLine((int)(this.lineX2 * scale), (int)(this.lineY2 * scale), (int)(scale * (this.getX2() + 9.0F)), (int)(scale * this.getY2()));
                } else {
                    g.drawLine((int)(this.lineX2 * scale), (int)(this.lineY2 * scale), (int)(scale * this.getX2()), (int)(scale * (this.getY2() + 9.0F)));
                }

                // The tip triangle comes from buildXPoints and buildYPoints and is filled in the
                // current connector colour.
                g.fillPolygon(this.buildXPoints(scale, vertical), this.buildYPoints(scale, vertical), 3);
            }

            g.setColor(oldColor);
            g.setStroke(oldStroke);
            // x and y become absolute by adding this node's position. visible is the clip shifted
            // into this node's device space and later divided by scale for the culling test. For
            // clip.x 200, absolute x 50 and scale 2, visible.x is 100, or 50 local units.
            Rectangle clip = g.getClipBounds();
            x += this.x;
            y += this.y;
            Rectangle visible = new Rectangle(clip);
            visible.x = (int)(visible.x - x * scale);
            visible.y = (int)(visible.y - y * scale);
            // This requires a first child. When that child reports isLaidOut, render flags are off
            // only while the first child in the list paints, and only if it is visible; after the
            // first loop pass they are always restored.
            boolean resetFlags = ((LayoutElement)this.getFirstChild()).isLaidOut();
            g.clipRect((int)(x * scale), (int)(y * scale), (int)(this.boundsWidth * scale), (int)(this.boundsHeight * scale));
            // The overlay is painted before the children, so they draw over it.
            if (this.overlay != null) {
                this.overlay.paintText(g, params, x, y, scale);
            }

            Rectangle childClip = new Rectangle(clip);
            LayoutNode child = this.getFirstChild();
            // With the indicator on, this replaces the clip set above. It starts at the node's top
            // or the old clip's top, whichever is lower, runs no lower than the frame's bottom or
            // the node's height, and is 2 pixels shorter and 2 pixels narrower so the children
            // stay clear of the border and arrow.
            if (this.displayMode != 0) {
                childClip.y = (int)Math.max(this.y * scale, clip.y);
                childClip.height = (int)(Math.max(0.0F, Math.min(this.frame.getHeight() * scale - childClip.y, this.boundsHeight * scale)) - 2.0F);
                childClip.width -= 2;
                g.setClip(childClip);
            }

            while(child != null) {
                // Children outside the visible region are skipped but still advance the list.
                if (child.intersects(visible.x / scale, visible.y / scale, visible.width / scale, visible.height / scale)) {
                    if (resetFlags) {
                        g.setRenderFlags(false, false, false);
                    }

                    child.paint(g, params, x, y, scale);
                    if (resetFlags) {
                        g.setRenderFlags(antialiased, fractional, strokeAdjusted);
                        resetFlags = false;
                    }
                }

                if (resetFlags) {
                    g.setRenderFlags(antialiased, fractional, strokeAdjusted);
                    resetFlags = false;
                }

                // Display mode 2 paints at most the first child.
                if (this.displayMode == 2) {
                    break;
                }

                child = child.getNext();
            }

            // Restores the saved render flags and the caller's full clip, undoing both clipRect
            // and setClip.
            g.setRenderFlags(antialiased, fractional, strokeAdjusted);
            g.setClip(clip);
        }
    }

    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

    public Color getFillColor() {
        return this.fillColor;
    }

    @Override
    public synchronized void dispose() {
        // The handles are released while document is still set; document itself is never cleared,
        // so removeShape below still gets it.
        if (this.document != null && this.document.getStore() != null) {
            this.document.getStore().release(this.startOffset);
            this.document.getStore().release(this.endOffset);
        }

        // A first child is required. Each child's next link is read before that child is disposed,
        // so disposing does not cut the walk short. The first child's cache is cleared here
        // because the loop clears only the cache of the node after the current one.
        LayoutElement child = (LayoutElement)this.getFirstChild();
        if (child.getLayoutCache() != null) {
            child.getLayoutCache().clear();
        }

        super.dispose();

        while(child != null) {
            LayoutElement next = (LayoutElement)child.getNext();
            if (next != null && next.getLayoutCache() != null) {
                next.getLayoutCache().clear();
            }

            child.dispose();
            child = next;
        }

        // The target is torn down only when it is a SheetDisposer.
        if (this.target != null && this.target instanceof SheetDisposer) {
            this.target.disposeAll();
        }

        this.target = null;
        this.fillColor = null;
        this.shapeType = -1;
        this.offsetX = 0.0F;
        this.offsetY = 0.0F;
        if (this.frame != null) {
            this.frame.removeShape(this, this.document);
        }

        // Zero handles mark the node as unset, so a pooled node paints nothing until it is
        // initialised again.
        this.startOffset = 0;
        this.endOffset = 0;
        this.markerMode = 0;
        if (this.overlay != null) {
            this.overlay.reset();
            this.overlay = null;
        }

        // The node goes back to the pool only if setInUse(false) was called earlier.
        recycle();
    }

    @Override
    public synchronized void destroy() {
        this.dispose();
    }

    @Override
    public DocumentModel getContext() {
        // Returns the target model, which can differ from the document that owns the handles.
        return this.target;
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getMarkerMode() {
        return this.markerMode;
    }

    public void setMarkerMode(int markerMode) {
        this.markerMode = markerMode;
    }

    @Override
    public long hitTest(float x, float y, boolean[] atEnd, boolean exact) {
        // Only shape types 1 and 2 look inside their children; any other type maps every point to
        // the range start.
        if (this.shapeType != 1 && this.shapeType != 2) {
            return this.getRangeStart(this.document);
        } else {
            x -= this.x;
            y -= this.y;
            this.getOffsetY();
            LayoutNode previous = null;
            LayoutNode hit;
            // Picks the first child whose bottom (origin plus extent on axis 1) lies below y, or
            // the last child when none does. With children at 0 and 20 and extents 20 and 15, y 25
            // hits the second, and y 50 also falls back to the second.
            if (y <= 0.0F) {
                hit = this.getFirstChild();
            } else {
                LayoutNode child = this.getFirstChild();
                while(child != null && !(y < child.getOrigin((byte)1) + child.getExtent((byte)1))) {
                    previous = child;
                    child = child.getNext();
                }

                hit = child != null ? child : previous;
            }

            if (hit == null) {
                return -1L;
            } else if (hit.getNodeType() != 4 && (hit.getNodeType() != 3 || !((LayoutElement)hit).isLaidOut())) {
                long position = hit.hitTest(x, y, atEnd, exact);
                // A position that holds a styled item gives -1. Otherwise the pane's hit state is
                // marked as drawing, and as extended unless the position is this node's start; the
                // child is then asked a third time for the value returned.
                if (TextEditor.hasStyledItemAt(this.document, position)) {
                    return -1L;
                } else {
                    DocumentPane pane = (DocumentPane)this.getComponent();
                    position = hit.hitTest(x, y, atEnd, exact);
                    if (pane != null) {
                        HitState state = pane.getLayout().getHitHelper().getHitState();
                        state.setDrawing(true);
                        if (position == this.getRangeStart(this.document)) {
                            state.setExtended(false);
                        } else {
                            state.setExtended(true);
                        }
                    }

                    return hit.hitTest(x, y, atEnd, exact);
                }
            } else {
                return -1L;
            }
        }
    }

    @Override
    public Bounds getCaretBounds(long offset, boolean forward, Bounds bounds) {
        LayoutNode child = this.getFirstChild();
        if (child == null) {
            return bounds;
        } else {
            // Forcing forward at the end and backward at the start makes boundary offsets resolve
            // to a child inside this node.
            if (offset == this.getRangeEnd(this.document)) {
                forward = true;
            } else if (offset == this.getRangeStart(this.document)) {
                forward = false;
            }

            // A first child of type 3 that reports isLaidOut is skipped when looking up the caret.
            if (child.getNodeType() == 3 && ((LayoutElement)child).isLaidOut()) {
                child = child.getNext();
            }

            while(child != null && !child.containsOffset(offset, forward)) {
                child = child.getNext();
            }

            Bounds result;
            // A missing child or a null result gives an empty box, which is still shifted by getX2
            // and getY2. With no children at all, the given bounds come back unshifted.
            if (child == null) {
                result = new Bounds();
            } else {
                result = child.getCaretBounds(offset, forward, bounds);
            }

            if (result == null) {
                result = new Bounds();
            }

            result.x += this.getX2();
            result.y += this.getY2();
            return result;
        }
    }

    @Override
    public long findPosition(long offset, boolean forward, boolean[] atEnd, byte direction, float x, float y, boolean extend, boolean keepInside) {
        long result = -1L;
        long current = offset;
        LayoutNode child = this.getFirstChild();
        DocumentPane pane = (DocumentPane)this.getComponent();
        if (pane == null) {
            return result;
        }

        // at an edge of the range the move goes on in another marker at the same position
        if ((offset == this.getRangeStart(this.document) && direction == 3 || offset == this.getRangeEnd(this.document) && direction == 1) && !keepInside) {
            List markers = PageLayout3.getInstance().getItemsAt(this.frame, offset, this.document);
            if (markers != null && markers.size() > 1) {
                Iterator iterator = markers.iterator();

                while(iterator.hasNext()) {
                    RulerIndentMarker other = (RulerIndentMarker)iterator.next();
                    if (other != this) {
                        return other.findPosition(offset, !forward, atEnd, direction, x, y, extend, keepInside);
                    }
                }
            }
        }

        CaretState caretState = pane.getCaret();
        // Caret tracking stays on across the search and is turned off on some of the exits below.
        caretState.setTracking(true);

        while(child != null && !child.containsOffset(offset, forward)) {
            child = child.getNext();
        }

        // Direction 1 at the end only toggles atEnd and keeps the offset.
        if (offset == this.getRangeEnd(this.document) && direction == 1) {
            atEnd[0] = !atEnd[0];
            return offset;
        }

        if (this.frame != null) {
            // Converts the point to this node's space, taking off both the node's and the frame's
            // position.
            x -= this.x + this.frame.getX();
            y -= this.y + this.frame.getY();
        }

        while(true) {
            if (child == null) {
                caretState.setTracking(false);
                return result;
            }

            if (child.getNodeType() == 4) {
                return offset;
            }

            // A child returns a position of 0 or more on success, -1 to go to the previous child
            // and -2 to go to the next. current takes the result, so the neighbour gets that code
            // as its offset.
            result = child.findPosition(current, forward, atEnd, direction, x, y, extend, keepInside);
            if (result >= 0L) {
                break;
            }

            // Running off the first child keeps the offset. For directions 0 and 2, atEnd is set
            // unless the offset is this node's start.
            if (result == -1L && child.getPrevious() == null) {
                if (direction == 0 || direction == 2) {
                    atEnd[0] = offset != this.getRangeStart(this.document);
                }

                return offset;
            }

            // Running off the last child in directions other than 0, 2 and 4 jumps to the start of
            // another marker at that child's end, or to this node's own start. Directions 0, 2 and
            // 4 keep the offset and set atEnd only at the range end.
            if (result == -2L && child.getNext() == null) {
                if (direction != 0 && direction != 2 && direction != 4) {
                    List markers = PageLayout3.getInstance().getItemsAt(this.frame, child.getRangeEnd(this.document), this.document);
                    if (markers != null && markers.size() > 1) {
                        Iterator iterator = markers.iterator();

                        while(iterator.hasNext()) {
                            RulerIndentMarker other = (RulerIndentMarker)iterator.next();
                            if (other != this) {
                                return other.getRangeStart(this.document);
                            }
                        }
                    }

                    caretState.setTracking(false);
                    return this.getRangeStart(this.document);
                }

                atEnd[0] = offset == this.getRangeEnd(this.document);
                return offset;
            }

            child = result == -1L ? child.getPrevious() : child.getNext();
            current = result;
        }

        // Landing on the end in direction 1, without keepInside, toggles atEnd. It clears the
        // boundary flag when another marker shares the spot, and otherwise stops tracking. Any
        // other landing on the end marks the caret as at the boundary, and landing on the start
        // clears both atEnd and the boundary flag.
        if (result == this.getRangeEnd(this.document)) {
            if (direction == 1 && !keepInside) {
                atEnd[0] = !atEnd[0];
                List markers = PageLayout3.getInstance().getItemsAt(this.frame, result, this.document);
                if (markers != null && markers.size() > 1) {
                    caretState.setAtBoundary(false);
                } else {
                    caretState.setTracking(false);
                }
            } else {
                caretState.setAtBoundary(true);
            }
        } else if (result == this.getRangeStart(this.document)) {
            atEnd[0] = false;
            caretState.setAtBoundary(false);
        }

        return result;
    }

    public boolean containsPosition(long offset, boolean inside, boolean strict) {
        long start = this.getRangeStart(this.document);
        long end = this.getRangeEnd(this.document);
        DocumentPane pane = (DocumentPane)this.getComponent();
        if (pane == null) {
            return false;
        } else {
            // The caret's spanning flag decides which edge belongs to this node: the start counts
            // when not spanning, the end when spanning. For range 10 to 20, offset 20 with
            // spanning false gives false, unless inside is passed as true and strict is false,
            // which then accepts the inclusive range.
            boolean spanning = ((CaretPainter)pane.getCaret()).isSpanning();
            if (!inside) {
                inside = start < offset && offset < end || start == offset && !spanning || offset == end && spanning;
            }

            if (strict) {
                if (inside && (start < offset && offset < end || start == offset && !spanning || offset == end && spanning)) {
                    return true;
                }
            } else if (inside && start <= offset && offset <= end) {
                return true;
            }

            return false;
        }
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public void setFrame(CellBorder frame) {
        this.frame = frame;
    }

    public CellBorder getFrame() {
        return this.frame;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    @Override
    public Object copy() {
        // Only host and offsets are carried over; the handles are zero, so the copy paints nothing
        // until it is initialised.
        RulerIndentMarker copy = new RulerIndentMarker(this.host);
        copy.offsetX = this.offsetX;
        copy.offsetY = this.offsetY;
        copy.startOffset = 0;
        copy.endOffset = 0;
        return copy;
    }

    @Override
    public void recycle() {
        if (!this.registered) {
            DrawObjectFactory.borderCache.giveBack(this);
        }

        this.registered = true;
    }

    @Override
    public void setInUse(boolean registered) {
        this.registered = registered;
    }

    @Override
    public Segment getSegment() {
        return this.listener;
    }

    @Override
    public void setSegment(Segment listener) {
        this.listener = listener;
    }

    @Override
    public int getSlot() {
        return this.flags;
    }

    @Override
    public void setSlot(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean intersects(float x, float y, float width, float height) {
        // An overlap test widened by the four margins; vertically it compares the marker's top
        // with the frame height and the query's top with the marker's bottom, so frame must be
        // set.
        return this.x - this.marginLeft <= x + width && x <= this.x + this.width + this.marginRight && this.y - this.marginTop <= this.frame.getHeight() && y <= this.y + this.height + this.marginBottom;
    }

    protected Bounds computeBounds(Bounds bounds) {
        Bounds result = this.getBounds(bounds);
        LayoutNode node = this.getParent();
        // Walks up the parents. From the first type 8 node up, each node's position is added. A
        // type 18 node jumps to the node at its shape's anchor position without adding itself. A
        // type 11 node ends the walk with the sum, and reaching the top without one gives an empty
        // box.
        boolean accumulate = false;

        while(node != null) {
            if (node.getNodeType() == 8) {
                accumulate = true;
            }

            if (node.getNodeType() == 18) {
                // a text frame continues at the node that holds its anchor
                ISolidObject shape = ((TextFrame)node).getSolidObject();
                long position = ShapeLayoutUtil.instance.getPositionOf(((TextFrame)node).getContext(), shape);
                node = LayoutUtils.getLeadingPosition((DocumentPane)((TextFrame)node).getComponent(), position);
                continue;
            }

            if (accumulate) {
                result.x += node.getX();
                result.y += node.getY();
            }

            if (node.getNodeType() == 11) {
                return result;
            }

            node = node.getParent();
        }

        return new Bounds();
    }

    public void setLineX1(int lineX1) {
        this.lineX1 = lineX1;
    }

    public void setLineY1(int lineY1) {
        this.lineY1 = lineY1;
    }

    public void setLineX2(int lineX2) {
        this.lineX2 = lineX2;
    }

    public void setLineY2(int lineY2) {
        this.lineY2 = lineY2;
    }

    private int[] buildXPoints(float scale, boolean vertical) {
        // Shape 17 puts the tip at the connector's end, lineX2, and others at its start, lineX1.
        // Horizontal shape 17 points left, apex at lineX2-3, in layout mode 1, and right, apex at
        // lineX2, otherwise.
        if (this.shapeType == 17) {
            if (vertical) {
                return new int[]{(int)(scale * (this.lineX2 - 3)), (int)(scale * this.lineX2), (int)(scale * (this.lineX2 + 3))};
            } else {
                return ((WpDocument)this.document).getLayoutState().getMode() == 1 ? new int[]{(int)(scale * this.lineX2), (int)(scale * (this.lineX2 - 3)), (int)(scale * this.lineX2)} : new int[]{(int)(scale * (this.lineX2 - 3)), (int)(scale * this.lineX2), (int)(scale * (this.lineX2 - 3))};
            }
        } else if (this.shapeType == 2) {
            // For shape 2, paired with buildYPoints at lineX1 100 and lineY1 50, the points are
            // (100,50), (97,45) and (103,45): the apex touches the line and the base sits 5 units
            // above.
            return vertical ? new int[]{(int)(scale * this.lineX1), (int)(scale * (this.lineX1 + 5)), (int)(scale * (this.lineX1 + 5))} : new int[]{(int)(scale * this.lineX1), (int)(scale * (this.lineX1 - 3)), (int)(scale * (this.lineX1 + 3))};
        } else {
            // For the default shape the points are (97,50), (103,50) and (100,45), with the base
            // on the line and the apex above. Direction 3 in buildYPoints moves the points 5 units
            // down instead.
            return vertical ? new int[]{(int)(scale * this.lineX1), (int)(scale * (this.lineX1 + 5)), (int)(scale * this.lineX1)} : new int[]{(int)(scale * (this.lineX1 - 3)), (int)(scale * (this.lineX1 + 3)), (int)(scale * this.lineX1)};
        }
    }

    private int[] buildYPoints(float scale, boolean vertical) {
        // Reads the parent's text direction, so a parent is required; direction 3 flips which side
        // of the line the horizontal triangles sit on.
        short direction = this.getParent().getTextDirection();
        if (this.shapeType == 17) {
            if (vertical) {
                return ((WpDocument)this.document).getLayoutState().getMode() == 1 ? new int[]{(int)(scale * this.lineY2), (int)(scale * (this.lineY2 - 3)), (int)(scale * this.lineY2)} : new int[]{(int)(scale * this.lineY2), (int)(scale * (this.lineY2 + 3)), (int)(scale * this.lineY2)};
            } else {
                return new int[]{(int)(scale * (this.lineY2 - 3)), (int)(scale * this.lineY2), (int)(scale * (this.lineY2 + 3))};
            }
        } else if (this.shapeType == 2) {
            if (vertical) {
                return new int[]{(int)(scale * this.lineY1), (int)(scale * (this.lineY1 - 3)), (int)(scale * (this.lineY1 + 3))};
            } else {
                return direction == 3 ? new int[]{(int)(scale * (this.lineY1 + 5)), (int)(scale * this.lineY1), (int)(scale * this.lineY1)} : new int[]{(int)(scale * this.lineY1), (int)(scale * (this.lineY1 - 5)), (int)(scale * (this.lineY1 - 5))};
            }
        } else if (vertical) {
            return new int[]{(int)(scale * (this.lineY1 - 3)), (int)(scale * this.lineY1), (int)(scale * (this.lineY1 + 3))};
        } else {
            return direction == 3 ? new int[]{(int)(scale * (this.lineY1 + 5)), (int)(scale * (this.lineY1 + 5)), (int)(scale * this.lineY1)} : new int[]{(int)(scale * this.lineY1), (int)(scale * this.lineY1), (int)(scale * (this.lineY1 - 5))};
        }
    }

    private static BasicStroke createDashedStroke(float width, int join, int cap) {
        // A width of zero or less is treated as 1.
        if (width <= 0.0F) {
            width = 1.0F;
        }

        float unit = width / 3.0F;
        // Dashes are 4 widths long with gaps of 3 widths; a width of 1.5 gives 6 on and 4.5 off.
        // The miter limit is 10.
        float[] dash = new float[]{12.0F * unit, 9.0F * unit};
        return new BasicStroke(width, cap, join, 10.0F, dash, 0.0F);
    }

    public byte adjustHeight(float maxHeight) {
        // Returns 1 without changes while the limit is below maxHeight. Otherwise, starting from
        // the overlay height plus 6, it adds whole child extents while they fit, then adds the
        // extents of the children of the first child that did not fit. It returns 2 if nothing
        // fit, and otherwise stores the total as boundsHeight and returns 1.
        if (this.limit < maxHeight) {
            return 1;
        } else {
            int gap = 6;
            // Requires an overlay. For overlay 10, max 50 and children 20 and 30, where the second
            // holds two of 10: 16 plus 20 is 36, 30 does not fit, one inner 10 gives 46, and
            // boundsHeight becomes 46.
            float overlayHeight = this.overlay.getHeight();
            float total = overlayHeight + gap;
            LayoutNode node = this.getFirstChild();

            while(node != null && total + node.getExtent((byte)1) < maxHeight) {
                total += node.getExtent((byte)1);
                node = node.getNext();
            }

            if (node != null) {
                node = node.getFirstChild();
            }

            while(node != null && total + node.getExtent((byte)1) < maxHeight) {
                total += node.getExtent((byte)1);
                node = node.getNext();
            }

            if (total == overlayHeight + gap) {
                return 2;
            } else {
                this.boundsHeight = total;
                return 1;
            }
        }
    }

    public Bounds getIndicatorBounds() {
        // Gives no box while the indicator is off, and otherwise the 6 by 5 area in which paint
        // draws the arrow, placed using computeBounds.
        if (this.displayMode == 0) {
            return null;
        } else {
            Bounds bounds = this.computeBounds(new Bounds());
            bounds.x = bounds.x + this.boundsWidth - 10.0F;
            bounds.y = bounds.y + this.boundsHeight - 9.0F;
            bounds.width = 6.0F;
            bounds.height = 5.0F;
            return bounds;
        }
    }

    public void setOverlay(RevisionTextRun overlay) {
        this.overlay = overlay;
    }

    public RevisionTextRun getOverlay() {
        return this.overlay;
    }

    public float getLimit() {
        return this.limit;
    }

    public void setLimit(float limit) {
        this.limit = limit;
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public DocumentModel getTarget() {
        return this.target;
    }
}
