package app.text.layout3;
import app.border2.TableHelper;
import app.doc.text.model.DocumentModel;
import app.doc.text.model.TextRun;
import app.doc.text.view.Bounds;
import app.doc.text.view.Bounds2;
import app.doc.text.view.Container2;
import app.doc.text.view.ElementMap;
import app.doc.text.view.GroupNode;
import app.doc.text.view.ItemNode;
import app.doc.text.view.LayoutNode;
import app.doc.text.view.LevelMargins;
import app.draw.pattern.BorderStroke;
import app.editor.input.DocumentPane;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import emo.ebeans.UIConstants;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Layout node for a cell-like region whose body children can be flanked by an optional front layer
 * and back layer. Offsets carrying the area flag 1L << 60 are routed to the front layer and those
 * carrying 1L << 61 to the back layer; all other offsets go to the body.
 */
public class CellBorder extends BaseLayout implements GroupNode, CellStyle {
    private float anchorPos;
    private float contentWidth;
    private boolean clipToPage;
    private boolean reversed;
    private List children;
    private List commentObjects;
    private int index;
    private boolean flagged;
    private ItemBand frontLayer;
    private ItemBand backLayer;
    protected float spacingLeft;
    protected float bottomEdge;
    protected float left;
    protected float leftGap;
    private static BorderStroke borderPen;
    private static BorderStroke highlightPen;
    private short flags;
    private int pageIndex;
    private Rectangle2D.Float bounds;
    private int depth;
    private List centerShapes;
    private static boolean copyNumberPending;
    private boolean dirty;
    private boolean autoSize;
    private static CellStyle defaultHandler;

    public CellBorder(TextRun run) {
        super(run);
        this.depth = 1;
        this.dirty = false;
        this.autoSize = false;
    }

    public CellBorder() {
        this.depth = 1;
        this.dirty = false;
        this.autoSize = false;
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public void release() {
        this.frontLayer = null;
        this.backLayer = null;
        this.bounds = null;
        super.release();
    }

    /**
     * Layers are removed from the element map only while this node still parents them. Both
     * references are then cleared, and the children are released in turn, with next read before
     * each release.
     */
    @Override
    public void destroy(final ElementMap elementMap, final DocumentModel documentModel) {
        if (this.frontLayer != null && this.frontLayer.getParent() == this) {
            this.removeLayer(true, elementMap, documentModel);
        }
        if (this.backLayer != null && this.backLayer.getParent() == this) {
            this.removeLayer(false, elementMap, documentModel);
        }
        this.frontLayer = null;
        this.backLayer = null;
        for (LayoutNode next, layoutNode = this.getFirstChild(); layoutNode != null; layoutNode = next) {
            next = layoutNode.getNext();
            layoutNode.release();
        }
        super.release();
    }

    protected void removeLayer(final boolean front, final ElementMap elementMap, final DocumentModel documentModel) {
        if (front) {
            if (this.frontLayer != null && this.frontLayer.getParent() == this) {
                final TextRun element = this.frontLayer.getElement();
                // The map entry is removed only if the run is still in the document and the map
                // still points at this layer. An entry already re-bound to another view is left
                // untouched.
                if (element != null && TextEditUtil.containsRun(documentModel, element) && elementMap.get(element, documentModel) == this.frontLayer) {
                    elementMap.remove(element, documentModel);
                }
                this.frontLayer.dispose();
                this.frontLayer = null;
            }
        }
        else if (this.backLayer != null && this.backLayer.getParent() == this) {
            final TextRun element = this.backLayer.getElement();
            if (element != null && TextEditUtil.containsRun(documentModel, element) && elementMap.get(element, documentModel) == this.backLayer) {
                elementMap.remove(element, documentModel);
            }
            this.backLayer.dispose();
            this.backLayer = null;
        }
    }

    @Override
    public void dispose() {
        if (this.frontLayer != null) {
            this.frontLayer.dispose();
            this.frontLayer = null;
        }
        if (this.backLayer != null) {
            this.backLayer.dispose();
            this.backLayer = null;
        }
        this.bounds = null;
        super.dispose();
    }

    @Override
    public long getEndOffset(final DocumentModel documentModel) {
        final LayoutNode last = this.getLastChild();
        if (last != null) {
            return last.getEndOffset(documentModel);
        }
        return -1L;
    }

    @Override
    public long getStartOffset(final DocumentModel documentModel) {
        final LayoutNode first = this.getFirstChild();
        if (first != null) {
            return first.getStartOffset(documentModel);
        }
        return -1L;
    }

    @Override
    public LayoutNode getView(final long offset) {
        return this.findView(offset, false);
    }

    /**
     * Returns null when the offset is flagged for a layer that is missing or that does not contain
     * the offset. Such an offset never falls back to the body.
     */
    @Override
    public LayoutNode findView(final long offset, final boolean strict) {
        // 1L << 60 对应前层，1L << 61 对应后层
        final long area = TextEditUtil.getAreaFlag(offset);
        if (area == 1152921504606846976L) {
            if (this.frontLayer != null && this.frontLayer.containsOffset(offset, strict)) {
                return this.frontLayer;
            }
        }
        else {
            if (area != 2305843009213693952L) {
                return super.findView(offset, strict);
            }
            if (this.backLayer != null && this.backLayer.containsOffset(offset, strict)) {
                return this.backLayer;
            }
        }
        return null;
    }

    @Override
    public Bounds modelToView(final long offset, final boolean bias, final Bounds bounds) {
        if (this.hidden) {
            return bounds;
        }
        final long area = TextEditUtil.getAreaFlag(offset);
        Bounds result;
        if (area == 1152921504606846976L) {
            result = this.frontLayer.modelToView(offset, bias, bounds);
            result.x += this.originX;
            result.y += this.originY;
        }
        else if (area == 2305843009213693952L) {
            result = this.backLayer.modelToView(offset, bias, bounds);
            result.x += this.originX;
            result.y += this.originY;
        }
        else {
            result = super.modelToView(offset, bias, bounds);
        }
        return result;
    }

    /**
     * 清空指定位置所在层（前层、后层或本身）的对象列表
     */
    public void clearObjects(final long screenPosition) {
        List nodes = null;
        if (screenPosition == 1152921504606846976L) {
            nodes = this.frontLayer != null ? this.frontLayer.getObjects() : null;
        }
        else if (screenPosition == 2305843009213693952L) {
            nodes = this.backLayer != null ? this.backLayer.getObjects() : null;
        }
        else {
            nodes = this.children;
        }
        if (nodes != null) {
            nodes.clear();
        }
    }

    @Override
    public long viewToModel(final float x, final float y, final boolean[] hint, final boolean strict) {
        // An offset of -1 means there is no caret hint.
        return this.viewToModelFrom(-1L, x, y, hint, strict, false);
    }

    @Override
    public long viewToModelFrom(final long offset, final float x, final float y, final boolean[] hint, final boolean strict, final boolean byBounds) {
        if (this.hidden) {
            return -1L;
        }
        final float localX = x - this.originX;
        final float localY = y - this.originY;
        long result = this.hitMarkers(localX, localY, hint, strict, this.getAllShapes());
        if (result >= 0L) {
            return result;
        }
        ((DocumentPane)this.getComponent()).getEditor().getState().getTracker().setEnabled(false);
        float clampedY;
        float clampedX;
        // flags selects the orientation. 2 and the final else stack the layers vertically, so the
        // front layer is above spacingLeft and the back layer is below height - bottomEdge. 0 and
        // 1 place them side by side, with 1 swapping which layer sits left of left and which sits
        // right of width - leftGap.
        if (this.flags == 2) {
            if (offset == -1L) {
                final float frontHeight = (this.frontLayer == null) ? 0.0f : this.frontLayer.getHeight();
                final float backHeight = (this.backLayer == null) ? 0.0f : this.backLayer.getHeight();
                // This branch runs when the content is taller than the top and bottom bands minus
                // the back layer. In that case the layers are only hit outside the body band, or
                // inside their own bounds when byBounds is set.
                if (this.height > this.spacingLeft + this.bottomEdge - backHeight) {
                    if (this.mode == 2) {
                        // In mode 2 the front layer's hit band is shrunk by DPIAdjust(40), so a
                        // click just above spacingLeft still reaches the body.
                        if (this.frontLayer != null && (this.spacingLeft - UIConstants.DPIAdjust(40) > localY || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                            result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                            // Only a strictly positive hit wins here, so an object hit that
                            // returns offset 0 falls through to the layer's own text. The same
                            // holds for every hitObjects check below.
                            if (result > 0L) {
                                return result;
                            }
                            return this.frontLayer.viewToModel(localX, localY, hint, strict);
                        }
                    }
                    else if (this.frontLayer != null && (this.spacingLeft > localY || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                        if (result > 0L) {
                            return result;
                        }
                        return this.frontLayer.viewToModel(localX, localY, hint, strict);
                    }
                    if (this.backLayer != null && (localY > this.height - this.bottomEdge || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getObjects());
                        if (result > 0L) {
                            return result;
                        }
                        return this.backLayer.viewToModel(localX, localY, hint, strict);
                    }
                }
                else {
                    if (this.backLayer != null && localY > this.spacingLeft - frontHeight && localY < this.height - this.bottomEdge + backHeight) {
                        result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getObjects());
                        if (result > 0L) {
                            return result;
                        }
                        return this.backLayer.viewToModel(localX, localY, hint, strict);
                    }
                    if (this.mode == 2) {
                        if (this.frontLayer != null && byBounds && ((this.spacingLeft - UIConstants.DPIAdjust(40) > localY && localY > this.height - this.bottomEdge + backHeight) || this.frontLayer.containsPoint(localX, localY))) {
                            result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                            if (result > 0L) {
                                return result;
                            }
                            return this.frontLayer.viewToModel(localX, localY, hint, strict);
                        }
                    }
                    else if (this.frontLayer != null && ((byBounds && ((this.spacingLeft > localY && localY > this.height - this.bottomEdge + backHeight) || this.frontLayer.containsPoint(localX, localY))) || (!byBounds && localY < this.spacingLeft))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                        if (result > 0L) {
                            return result;
                        }
                        return this.frontLayer.viewToModel(localX, localY, hint, strict);
                    }
                    if (this.backLayer != null && ((byBounds && (localY < this.height - this.bottomEdge + backHeight || this.backLayer.containsPoint(localX, localY))) || (!byBounds && localY > this.spacingLeft))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getObjects());
                        if (result > 0L) {
                            return result;
                        }
                        return this.backLayer.viewToModel(localX, localY, hint, strict);
                    }
                }
            }
            // The point is clamped between the top of the front layer (or spacingLeft) and the
            // bottom of the back layer (or height - bottomEdge). For example, front y=10 and back
            // y=200 with span 30 clamp y to the range 10..230.
            clampedY = LayoutMath.clamp((this.frontLayer != null) ? this.frontLayer.getY() : this.spacingLeft, (this.backLayer != null) ? (this.backLayer.getY() + this.backLayer.getSpan((byte)1)) : (this.height - this.bottomEdge), localY);
            clampedX = LayoutMath.clamp(this.left, this.width - this.leftGap, localX);
        }
        else if (this.flags == 1) {
            if (offset == -1L) {
                if (this.backLayer != null && (this.left > localX || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getObjects());
                    if (result > 0L) {
                        return result;
                    }
                    return this.backLayer.viewToModel(localX, localY, hint, strict);
                }
                // This compares localY against a horizontal bound (width - leftGap), where the
                // matching tests in the flags 0 branch and in the x tests use localX.
                if (this.frontLayer != null && (localY > this.width - this.leftGap || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                    if (result > 0L) {
                        return result;
                    }
                    return this.frontLayer.viewToModel(localX, localY, hint, strict);
                }
            }
            clampedX = LayoutMath.clamp((this.backLayer != null) ? this.backLayer.getX() : this.left, (this.frontLayer != null) ? (this.frontLayer.getX() + this.frontLayer.getSpan((byte)0)) : (this.width - this.leftGap), localX);
            clampedY = LayoutMath.clamp(this.spacingLeft, this.height - this.bottomEdge, localY);
        }
        else if (this.flags == 0) {
            if (offset == -1L) {
                if (this.frontLayer != null && (this.left > localX || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                    if (result > 0L) {
                        return result;
                    }
                    return this.frontLayer.viewToModel(localX, localY, hint, strict);
                }
                if (this.backLayer != null && (localY > this.width - this.leftGap || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getObjects());
                    if (result > 0L) {
                        return result;
                    }
                    return this.backLayer.viewToModel(localX, localY, hint, strict);
                }
            }
            clampedX = LayoutMath.clamp((this.frontLayer != null) ? this.frontLayer.getX() : this.left, (this.backLayer != null) ? (this.backLayer.getX() + this.backLayer.getSpan((byte)0)) : (this.width - this.leftGap), localX);
            clampedY = LayoutMath.clamp(this.spacingLeft, this.height - this.bottomEdge, localY);
        }
        else {
            if (offset == -1L) {
                if (this.frontLayer != null && (this.spacingLeft > localY || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getObjects());
                    if (result > 0L) {
                        return result;
                    }
                    return this.frontLayer.viewToModel(localX, localY, hint, strict);
                }
                if (this.backLayer != null && (localY > this.height - this.bottomEdge || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getObjects());
                    if (result > 0L) {
                        return result;
                    }
                    return this.backLayer.viewToModel(localX, localY, hint, strict);
                }
            }
            clampedY = LayoutMath.clamp((this.frontLayer != null) ? this.frontLayer.getY() : this.spacingLeft, (this.backLayer != null) ? (this.backLayer.getY() + this.backLayer.getSpan((byte)1)) : (this.height - this.bottomEdge), localY);
            clampedX = LayoutMath.clamp(this.left, this.width - this.leftGap, localX);
        }
        // Floating objects in the layers and the body are tried before the text children, so an
        // object drawn over text takes the hit.
        result = this.locateInObjects(offset, localX, localY, hint, strict, byBounds);
        if (result >= 0L) {
            return result;
        }
        // With no offset hint the point is resolved only through the children. With a flagged
        // offset it is routed to the layer that owns that area, so the caret stays in the same
        // layer.
        if (offset == -1L) {
            return this.locateInChildren(-1L, localX, localY, clampedX, clampedY, hint, strict);
        }
        final long area = TextEditUtil.getAreaFlag(offset);
        if (this.frontLayer != null && area == 1152921504606846976L) {
            return this.frontLayer.viewToModel(localX, localY, hint, strict);
        }
        if (this.backLayer != null && area == 2305843009213693952L) {
            return this.backLayer.viewToModel(localX, localY, hint, strict);
        }
        return this.locateInChildren(offset, localX, localY, clampedX, clampedY, hint, strict);
    }

    private long locateInChildren(final long offset, final float x, final float y, final float clampedX, final float clampedY, final boolean[] hint, final boolean strict) {
        final Container2 container = this.getParentContainer();
        float testX = clampedX;
        float testY = clampedY;
        // When layers exist, or the parent container has type 47, the clamp uses only the body
        // bounds. This overrides the wider clamp computed by the caller.
        if (this.frontLayer != null || this.backLayer != null || (container != null && container.getType() == 47)) {
            testY = LayoutMath.clamp(this.spacingLeft, this.height - this.bottomEdge, y);
            testX = LayoutMath.clamp(this.left, this.width - this.leftGap, x);
        }
        LayoutNode layoutNode = this.getFirstChild();
        LayoutNode last = layoutNode;
        while (layoutNode != null) {
            if (layoutNode.containsPoint(testX, testY)) {
                break;
            }
            // When the body is compressed below its top and bottom bands and the point lies under
            // spacingLeft, the search stops early. layoutNode is then left on a child that does
            // not contain the point.
            if (this.height < this.spacingLeft + this.bottomEdge - ((this.frontLayer == null) ? 0.0f : this.frontLayer.getHeight()) && y > this.spacingLeft) {
                break;
            }
            last = layoutNode;
            layoutNode = layoutNode.getNext();
        }
        // No child contains the point. The code skips the rows that end above y, then takes the
        // last node sharing that row's top y. For example, children at y=0, 0, 20 with y=5 pick
        // the second one.
        if (layoutNode == null) {
            layoutNode = this.getFirstChild();
            while (layoutNode != null && layoutNode.getY() + layoutNode.getHeight() < y) {
                layoutNode = layoutNode.getNext();
            }
            // If every row ends above y, rowTop defaults to 0 and last is null, so the method
            // returns -1.
            final float rowTop = (layoutNode != null) ? layoutNode.getY() : 0.0f;
            last = layoutNode;
            while (layoutNode != null && layoutNode.getY() == rowTop) {
                last = layoutNode;
                layoutNode = layoutNode.getNext();
            }
            if (last != null) {
                return last.viewToModel(x, y, hint, strict);
            }
            return -1L;
        }
        else {
            // Only a LayoutBox can use the offset hint. Any other node, or a call with no hint,
            // resolves by coordinates alone.
            if (offset == -1L || !(layoutNode instanceof LayoutBox)) {
                return layoutNode.viewToModel(x, y, hint, strict);
            }
            return ((LayoutBox)layoutNode).viewToModelAt(offset, x, y, hint, strict);
        }
    }

    private long locateInObjects(final long offset, final float x, final float y, final boolean[] hint, final boolean strict, final boolean byBounds) {
        if (this.frontLayer != null && (offset == -1L || byBounds)) {
            final long hit = this.hitObjects(x, y, hint, strict, this.frontLayer.getObjects());
            if (hit > 0L) {
                return hit;
            }
        }
        if (this.backLayer != null && (offset == -1L || byBounds)) {
            final long hit = this.hitObjects(x, y, hint, strict, this.backLayer.getObjects());
            if (hit > 0L) {
                return hit;
            }
        }
        return this.hitObjects(x, y, hint, strict, this.children);
    }

    /**
     * Scans from the end of the list, so the topmost object (the one added last) is hit first.
     * Type 24 items take part only while they have an anchor, and layer type 49 is always skipped.
     */
    private long hitObjects(final float x, final float y, final boolean[] hint, final boolean strict, final List list) {
        if (list == null || list.size() < 1) {
            return -1L;
        }
        for (int i = list.size() - 1; i >= 0; --i) {
            final ItemNode itemNode = (ItemNode)list.get(i);
            if ((itemNode.getType() != 24 || ((FlowItem)itemNode).getAnchor() != null) && itemNode != null && itemNode.getLayerType() != 49) {
                final Rectangle2D.Float rect = itemNode.getBounds();
                float minX = rect.x;
                float minY = rect.y;
                float maxX = rect.width + rect.x;
                float maxY = rect.height + rect.y;
                final LevelMargins margins = itemNode.getMargins();
                if (margins != null) {
                    minX -= margins.getLevelLeft();
                    // Right and bottom margins are reduced by 0.5 and floored at 0. For example, a
                    // level-right margin of 2 widens the hit box by 1.5, while a left margin of 2
                    // widens it by the full 2.
                    maxX += Math.max(margins.getLevelRight() - 0.5f, 0.0f);
                    minY -= margins.getLevelUp();
                    maxY += Math.max(margins.getLevelDown() - 0.5f, 0.0f);
                }
                // Type 66 items get an extra 3 units of slack on every side.
                if (itemNode.getType() == 66) {
                    minX -= 3.0f;
                    minY -= 3.0f;
                    maxX += 3.0f;
                    maxY += 3.0f;
                }
                // The point is tested against min using mode 5 and against max using mode 1 of
                // LayoutMath.compare.
                if (LayoutMath.compare(x, minX, 5) && LayoutMath.compare(y, minY, 5) && LayoutMath.compare(x, maxX, 1) && LayoutMath.compare(y, maxY, 1)) {
                    long offsetX = 0L;
                    long offsetY = 0L;
                    // The item's coordinates are relative to its parent. Summing ancestor origins
                    // up to this node converts x and y into the item's space. The sums are
                    // accumulated as longs, so fractional origins are truncated.
                    for (LayoutNode parent = itemNode.getParent(); parent != null && parent != this; parent = parent.getParent()) {
                        offsetX += parent.getX();
                        offsetY += parent.getY();
                    }
                    final long hit = itemNode.viewToModel(x - offsetX, y - offsetY, hint, strict);
                    if (hit >= 0L) {
                        return hit;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * Ruler markers are hit-tested in this node's local space, again from last to first. Unlike
     * hitObjects, an offset of 0 counts as a hit here.
     */
    protected long hitMarkers(final float x, final float y, final boolean[] hint, final boolean strict, final List list) {
        if (list == null || list.size() < 1) {
            return -1L;
        }
        for (int i = list.size() - 1; i >= 0; --i) {
            final RulerIndentMarker rulerIndentMarker = (RulerIndentMarker)list.get(i);
            if (rulerIndentMarker != null) {
                final Bounds2 area = rulerIndentMarker.getArea();
                final float minX = area.getX();
                final float minY = area.getY();
                final float maxX = minX + area.getWidth();
                final float maxY = minY + area.getHeight();
                if (LayoutMath.compare(x, minX, 5) && LayoutMath.compare(y, minY, 5) && LayoutMath.compare(x, maxX, 1) && LayoutMath.compare(y, maxY, 1)) {
                    final long hit = rulerIndentMarker.viewToModel(x, y, hint, strict);
                    if (hit >= 0L) {
                        return hit;
                    }
                }
            }
        }
        return -1L;
    }

    /**
     * When clipToPage is set, the search is delegated to the band variant, and byLayer is ignored
     * there.
     */
    @Override
    public long nearestOffset(final float x, final float y, final boolean byLayer) {
        if (this.clipToPage) {
            return this.nearestOffsetInBand(x, y, false);
        }
        final boolean[] hint = { true };
        final float localX = x - this.originX;
        final float localY = y - this.originY;
        LayoutNode layer;
        if (byLayer) {
            // With byLayer, the node is split at its midpoint, and the half on that side chooses
            // the layer using the same orientation mapping as flags. If that layer is absent, the
            // result is -1.
            if (this.flags == 2) {
                layer = ((localY > this.height / 2.0f) ? this.backLayer : this.frontLayer);
            }
            else if (this.flags == 1) {
                layer = ((localX > this.width / 2.0f) ? this.frontLayer : this.backLayer);
            }
            else if (this.flags == 0) {
                layer = ((localX > this.width / 2.0f) ? this.backLayer : this.frontLayer);
            }
            else {
                layer = ((localY > this.height / 2.0f) ? this.frontLayer : this.backLayer);
            }
            if (layer != null) {
                return layer.viewToModel(localX, localY, hint, false);
            }
            return -1L;
        }
        else {
            final float clampedY = LayoutMath.clamp(this.spacingLeft, this.height - this.bottomEdge, localY);
            final float clampedX = LayoutMath.clamp(this.left, this.width - this.leftGap, localX);
            LayoutNode previous = null;
            for (LayoutNode child = this.getFirstChild(); child != null; child = child.getNext()) {
                if (child.containsPoint(clampedX, clampedY)) {
                    // The children here are assumed to be LayoutBox. A different node type would
                    // throw ClassCastException.
                    final long lineOffset = ((LayoutBox)child).lineOffsetAt(localX, localY, hint);
                    if (child.getNext() == null) {
                        final DocumentModel doc = this.getDocument();
                        final LayoutNode lastChild = child.getLastChild();
                        if (lastChild != null) {
                            // When the hit lands at or beyond the node's end offset and that
                            // position is not a cell end, the caret moves back to the start of the
                            // last line.
                            if (this.getEndOffset(doc) <= lineOffset && !TableHelper.isCellEnd(doc, lineOffset)) {
                                return lastChild.getStartOffset(doc);
                            }
                            // When the hit lands on a cell end inside a nested cell, the caret
                            // moves to the start of the run before the cell-end marker, so it
                            // never sits on the marker itself.
                            if (TableHelper.isCellEnd(doc, lineOffset) && TableHelper.isInCell(lastChild.getElement(), doc)) {
                                final LayoutNode inner = lastChild.getLastChild();
                                if (inner != null) {
                                    final LayoutNode innermost = inner.getLastChild();
                                    if (innermost != null && innermost.getStartOffset(doc) == lineOffset && innermost.getPrevious() != null) {
                                        return innermost.getPrevious().getStartOffset(doc);
                                    }
                                }
                            }
                        }
                    }
                    return lineOffset;
                }
                previous = child;
            }
            // If no child contains the clamped point, the last child decides the offset. With no
            // children at all, the result is -1.
            if (previous != null) {
                return ((LayoutBox)previous).lineOffsetAt(localX, localY, hint);
            }
            return -1L;
        }
    }

    public long nearestOffsetInBand(final float x, final float y, final boolean byLayer) {
        final boolean[] hint = { true };
        final float localX = x - this.originX;
        final float localY = y - this.originY;
        LayoutNode layer;
        if (byLayer) {
            if (this.flags == 2) {
                layer = ((localY > this.height / 2.0f) ? this.backLayer : this.frontLayer);
            }
            else if (this.flags == 1) {
                layer = ((localX > this.width / 2.0f) ? this.frontLayer : this.backLayer);
            }
            else if (this.flags == 0) {
                layer = ((localX > this.width / 2.0f) ? this.backLayer : this.frontLayer);
            }
            else {
                layer = ((localY > this.height / 2.0f) ? this.frontLayer : this.backLayer);
            }
            if (layer != null) {
                return layer.viewToModel(localX, localY, hint, false);
            }
            return -1L;
        }
        else {
            // The vertical clamp is limited to anchorPos below spacingLeft, instead of running to
            // height - bottomEdge.
            final float clampedY = LayoutMath.clamp(this.spacingLeft, this.spacingLeft + this.anchorPos, localY);
            final float clampedX = LayoutMath.clamp(this.left, this.width - this.leftGap, localX);
            LayoutNode previous = null;
            for (LayoutNode child = this.getFirstChild(); child != null; child = child.getNext()) {
                if (child.containsPoint(clampedX, clampedY)) {
                    final long lineOffset = ((LayoutBox)child).lineOffsetAt(localX, localY, hint);
                    if (child.getNext() == null) {
                        final DocumentModel doc = this.getDocument();
                        final LayoutNode lastChild = child.getLastChild();
                        if (lastChild != null) {
                            // In the band variant this check has no cell-end exclusion, unlike
                            // nearestOffset. Any hit at or past the end returns the start of the
                            // last line.
                            if (this.getEndOffset(doc) <= lineOffset) {
                                return lastChild.getStartOffset(doc);
                            }
                            if (!TableHelper.isCellEnd(doc, lineOffset) || !TableHelper.isInCell(lastChild.getElement(), doc)) {
                                return lineOffset;
                            }
                            final LayoutNode inner = lastChild.getLastChild();
                            if (inner != null) {
                                final LayoutNode innermost = inner.getLastChild();
                                if (innermost != null && innermost.getPrevious() != null && innermost.getStartOffset(doc) == lineOffset) {
                                    return innermost.getPrevious().getStartOffset(doc);
                                }
                            }
                        }
                    }
                    return lineOffset;
                }
                previous = child;
            }
            if (previous != null) {
                return ((LayoutBox)previous).lineOffsetAt(localX, localY, hint);
            }
            return -1L;
        }
    }
}
