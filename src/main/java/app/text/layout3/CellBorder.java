package app.text.layout3;
import app.editor.layout.PrintLayoutView;
import app.border2.TableHelper;
import app.doc.model.DocumentModel;
import app.doc.model.TextRun;
import app.geom.render.Bounds;
import app.geom.render.Bounds2;
import app.geom.render.Container2;
import app.geom.render.ElementMap;
import app.geom.render.GroupNode;
import app.geom.render.ItemNode;
import app.geom.render.LayoutNode;
import app.geom.render.LevelMargins;
import app.draw.pattern.BorderStroke;
import app.editor.input.DocumentPane;
import app.style2.TextEditUtil;
import app.text.run.BaseLayout;
import emo.ebeans.UIConstants;
import java.awt.geom.Rectangle2D;
import java.util.List;
import external.awt.print.graphics.PrintGraphics2D;
import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.attrs.RowSpanElement;
import app.text.run.DrawingDefaults;
import app.doc.model.CellRef;
import app.geom.render.LayoutParams;
import app.draw.pattern.PooledFrameBorder;
import app.graphics.device.DeviceGraphics2D;
import app.graphics.util.ClipHelper;
import app.text.editor.PageOverlay;
import app.text.fill.paint.TexturePainter;
import app.style2.AttrStyleManager;
import app.style2.WpDocument;
import app.text.view.frame.FrameDecorator;
import app.command.DocumentGuard;
import app.barcode.OleObjectEditor;
import app.barcode.ShapeLayoutUtil;
import app.text.view.tracking.LayoutTracker;
import game.commonkit.DlgUtility;
import game.commonkit.Environment;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontConfig;
import emo.commonkit.font.PooledGraphics;
import emo.dialog.texture.TextureFactory;
import emo.file.print.PageSetup;
import emo.file.print.Precision;
import emo.file.print.PrintController;
import emo.file.print.PrintSettings;
import emo.file.print.PrintState;
import emo.interfaces.graphics.ISolidObject;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import javax.swing.SwingUtilities;
import sun.java2d.SunGraphics2D;
import sun.print.PeekGraphics;
import app.text.run.CharStyle;
import app.editor.input.DocumentViewUtils;
import game.commonkit.ColorUtil;
import emo.commonkit.font.StrokeUtil;
import emo.doors.Document2;
import java.awt.Stroke;
import base.awt.print.device.PrinterGraphics;
import emo.interfaces.graphics.IShapeMediator;
import emo.interfaces.graphics.ShapeView;
import emo.interfaces.graphics.SolidContentInterface;
import emo.system.AppContext2;
import app.columns.ColumnModel;
import app.attrs.CellFormat;
import app.doc.util.CellUtil;
import g.x.b.OfdExporter;
import app.frame.layout.FrameCell;
import app.frame.layout.FrameItem;
import app.layout.flow.GeometryUtil;
import app.frame.layout.TextFrame;
import app.layout.pagestate.TextFlowEditor;
import app.layout.page.ShapeNode;
import app.model.layout.doc.DocumentSource;
import app.clipboard.ShapeMouseHandler;
import app.shape.edit.ShapeUtils;
import app.border2.CursorFinder;
import app.editor.input.SelectionUtil;
import app.text.content.ShapeContent;
import app.barcode.ShapeEditor;
import app.text.pos.PositionUtil;
import java.awt.geom.Point2D;
import java.util.LinkedList;
import ofd.export.graphics.canvas.OfdCanvas;
import app.text.run.FillStyle;
import app.draw.pattern.BorderStrokeFactory;
import app.shape.draw.ShapeUtil;
import app.view.text.caret.CaretState;
import app.model.layout.node.PaintParams;
import app.clipboard.ShapeEditView;
import app.shape.ShapeObject;
import app.shape.edit.AbsorbPointTool;
import app.shape.edit.BarcodeUtils;
import app.text.control.DocumentEditor;
import app.editor.input.TextContent;
import app.text.doc.TextStyleManager;
import app.doc.layout.DocumentHelper2;
import app.comment.nav.CommentSorter;
import app.textframe.TextFrameUtil;
import app.text.view.shape.TextShapeMediator;
import emo.commonkit.font.CompositeFontMetrics;
import emo.commonkit.font.FontUtils;
import emo.doors.DoorData;
import emo.ebeans.PaintGraphics;
import java.awt.Image;
import java.awt.Paint;
import app.draw.border.BorderCorner;
import app.style.WpCellStyle;
import app.text.run.ParaStyle;
import emo.commonkit.font.FamilyFont;
import emo.commonkit.font.FontNames;
import java.awt.Graphics;
import game.commonkit.CellAttributes;
import app.attrs.AttributeSet2;
import app.draw.pattern.FrameRenderer;
import app.style2.CellLookup;
import app.style2.SheetDisposer;
import app.text.run.DoorShape;
import app.text.run.ShapeAttributes;
import java.util.Iterator;
import app.shape.edit.AttLibUtil;
import java.util.Vector;
import app.contentcontrol.BorderPainter;
import app.editor.input.CaretPainter;
import app.frontlayer.FrontLayerObjectPainter;
import emo.interfaces.spreadsheet.SheetModel2;
import emo.interfaces.spreadsheet.SheetViewport;
import app.doc.shape.BorderUtil;

/**
 * Layout node for a cell-like region whose body children can be flanked by an optional front layer
 * and back layer. Offsets carrying the area flag 1L << 60 are routed to the front layer and those
 * carrying 1L << 61 to the back layer; all other offsets go to the body.
 */
// Layout of a cell: its children, the optional left and right border bands and the frame border.
/**
 * Cell layout box that owns its paragraph children plus three shape groups (front layer, back
 * layer, center shapes), measures its content width and paints background, pattern, border,
 * guides, shapes and text in a fixed back-to-front order.
 */
public class CellBorder extends BaseLayout implements GroupNode, Anchor {
    private float anchorPos;
    private float contentWidth;
	private boolean clipToPage;// 剪切到当前页面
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
    private int depth = 1;
    private List centerShapes;
    private static boolean copyNumberPending;
    private boolean dirty = false;
    private boolean autoSize = false;
    private static Anchor defaultHandler;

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
    public short getType() {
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
        return this.getChildAtOffset(offset, false);
    }

    /**
     * Returns null when the offset is flagged for a layer that is missing or that does not contain
     * the offset. Such an offset never falls back to the body.
     */
    @Override
    public LayoutNode getChildAtOffset(final long offset, final boolean strict) {
        // 1L << 60 对应前层，1L << 61 对应后层
        final long area = TextEditUtil.getTypeBits(offset);
        if (area == 1152921504606846976L) {
            if (this.frontLayer != null && this.frontLayer.containsOffset(offset, strict)) {
                return this.frontLayer;
            }
        }
        else {
            if (area != 2305843009213693952L) {
                return super.getChildAtOffset(offset, strict);
            }
            if (this.backLayer != null && this.backLayer.containsOffset(offset, strict)) {
                return this.backLayer;
            }
        }
        return null;
    }

    @Override
    public Bounds getCaretBounds(final long offset, final boolean bias, final Bounds bounds) {
        if (this.hidden) {
            return bounds;
        }
        final long area = TextEditUtil.getTypeBits(offset);
        Bounds result;
        if (area == 1152921504606846976L) {
            result = this.frontLayer.getCaretBounds(offset, bias, bounds);
            result.x += this.x;
            result.y += this.y;
        }
        else if (area == 2305843009213693952L) {
            result = this.backLayer.getCaretBounds(offset, bias, bounds);
            result.x += this.x;
            result.y += this.y;
        }
        else {
            result = super.getCaretBounds(offset, bias, bounds);
        }
        return result;
    }

    /**
     * 清空指定位置所在层（前层、后层或本身）的对象列表
     */
    public void clearObjects(final long screenPosition) {
        List nodes = null;
        if (screenPosition == 1152921504606846976L) {
            nodes = this.frontLayer != null ? this.frontLayer.getItems() : null;
        }
        else if (screenPosition == 2305843009213693952L) {
            nodes = this.backLayer != null ? this.backLayer.getItems() : null;
        }
        else {
            nodes = this.children;
        }
        if (nodes != null) {
            nodes.clear();
        }
    }

    @Override
    public long hitTest(final float x, final float y, final boolean[] hint, final boolean strict) {
        // An offset of -1 means there is no caret hint.
        return this.viewToModelFrom(-1L, x, y, hint, strict, false);
    }

    @Override
    public long viewToModelFrom(final long offset, final float x, final float y, final boolean[] hint, final boolean strict, final boolean byBounds) {
        if (this.hidden) {
            return -1L;
        }
        final float localX = x - this.x;
        final float localY = y - this.y;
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
                            result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                            // Only a strictly positive hit wins here, so an object hit that
                            // returns offset 0 falls through to the layer's own text. The same
                            // holds for every hitObjects check below.
                            if (result > 0L) {
                                return result;
                            }
                            return this.frontLayer.hitTest(localX, localY, hint, strict);
                        }
                    }
                    else if (this.frontLayer != null && (this.spacingLeft > localY || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                        if (result > 0L) {
                            return result;
                        }
                        return this.frontLayer.hitTest(localX, localY, hint, strict);
                    }
                    if (this.backLayer != null && (localY > this.height - this.bottomEdge || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getItems());
                        if (result > 0L) {
                            return result;
                        }
                        return this.backLayer.hitTest(localX, localY, hint, strict);
                    }
                }
                else {
                    if (this.backLayer != null && localY > this.spacingLeft - frontHeight && localY < this.height - this.bottomEdge + backHeight) {
                        result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getItems());
                        if (result > 0L) {
                            return result;
                        }
                        return this.backLayer.hitTest(localX, localY, hint, strict);
                    }
                    if (this.mode == 2) {
                        if (this.frontLayer != null && byBounds && ((this.spacingLeft - UIConstants.DPIAdjust(40) > localY && localY > this.height - this.bottomEdge + backHeight) || this.frontLayer.containsPoint(localX, localY))) {
                            result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                            if (result > 0L) {
                                return result;
                            }
                            return this.frontLayer.hitTest(localX, localY, hint, strict);
                        }
                    }
                    else if (this.frontLayer != null && ((byBounds && ((this.spacingLeft > localY && localY > this.height - this.bottomEdge + backHeight) || this.frontLayer.containsPoint(localX, localY))) || (!byBounds && localY < this.spacingLeft))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                        if (result > 0L) {
                            return result;
                        }
                        return this.frontLayer.hitTest(localX, localY, hint, strict);
                    }
                    if (this.backLayer != null && ((byBounds && (localY < this.height - this.bottomEdge + backHeight || this.backLayer.containsPoint(localX, localY))) || (!byBounds && localY > this.spacingLeft))) {
                        result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getItems());
                        if (result > 0L) {
                            return result;
                        }
                        return this.backLayer.hitTest(localX, localY, hint, strict);
                    }
                }
            }
            // The point is clamped between the top of the front layer (or spacingLeft) and the
            // bottom of the back layer (or height - bottomEdge). For example, front y=10 and back
            // y=200 with span 30 clamp y to the range 10..230.
            clampedY = LayoutUtils.clamp((this.frontLayer != null) ? this.frontLayer.getY() : this.spacingLeft, (this.backLayer != null) ? (this.backLayer.getY() + this.backLayer.getSpan((byte)1)) : (this.height - this.bottomEdge), localY);
            clampedX = LayoutUtils.clamp(this.left, this.width - this.leftGap, localX);
        }
        else if (this.flags == 1) {
            if (offset == -1L) {
                if (this.backLayer != null && (this.left > localX || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getItems());
                    if (result > 0L) {
                        return result;
                    }
                    return this.backLayer.hitTest(localX, localY, hint, strict);
                }
                // This compares localY against a horizontal bound (width - leftGap), where the
                // matching tests in the flags 0 branch and in the x tests use localX.
                if (this.frontLayer != null && (localY > this.width - this.leftGap || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                    if (result > 0L) {
                        return result;
                    }
                    return this.frontLayer.hitTest(localX, localY, hint, strict);
                }
            }
            clampedX = LayoutUtils.clamp((this.backLayer != null) ? this.backLayer.getX() : this.left, (this.frontLayer != null) ? (this.frontLayer.getX() + this.frontLayer.getSpan((byte)0)) : (this.width - this.leftGap), localX);
            clampedY = LayoutUtils.clamp(this.spacingLeft, this.height - this.bottomEdge, localY);
        }
        else if (this.flags == 0) {
            if (offset == -1L) {
                if (this.frontLayer != null && (this.left > localX || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                    if (result > 0L) {
                        return result;
                    }
                    return this.frontLayer.hitTest(localX, localY, hint, strict);
                }
                if (this.backLayer != null && (localY > this.width - this.leftGap || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getItems());
                    if (result > 0L) {
                        return result;
                    }
                    return this.backLayer.hitTest(localX, localY, hint, strict);
                }
            }
            clampedX = LayoutUtils.clamp((this.frontLayer != null) ? this.frontLayer.getX() : this.left, (this.backLayer != null) ? (this.backLayer.getX() + this.backLayer.getSpan((byte)0)) : (this.width - this.leftGap), localX);
            clampedY = LayoutUtils.clamp(this.spacingLeft, this.height - this.bottomEdge, localY);
        }
        else {
            if (offset == -1L) {
                if (this.frontLayer != null && (this.spacingLeft > localY || (byBounds && this.frontLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.frontLayer.getItems());
                    if (result > 0L) {
                        return result;
                    }
                    return this.frontLayer.hitTest(localX, localY, hint, strict);
                }
                if (this.backLayer != null && (localY > this.height - this.bottomEdge || (byBounds && this.backLayer.containsPoint(localX, localY)))) {
                    result = this.hitObjects(localX, localY, hint, strict, this.backLayer.getItems());
                    if (result > 0L) {
                        return result;
                    }
                    return this.backLayer.hitTest(localX, localY, hint, strict);
                }
            }
            clampedY = LayoutUtils.clamp((this.frontLayer != null) ? this.frontLayer.getY() : this.spacingLeft, (this.backLayer != null) ? (this.backLayer.getY() + this.backLayer.getSpan((byte)1)) : (this.height - this.bottomEdge), localY);
            clampedX = LayoutUtils.clamp(this.left, this.width - this.leftGap, localX);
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
        final long area = TextEditUtil.getTypeBits(offset);
        if (this.frontLayer != null && area == 1152921504606846976L) {
            return this.frontLayer.hitTest(localX, localY, hint, strict);
        }
        if (this.backLayer != null && area == 2305843009213693952L) {
            return this.backLayer.hitTest(localX, localY, hint, strict);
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
            testY = LayoutUtils.clamp(this.spacingLeft, this.height - this.bottomEdge, y);
            testX = LayoutUtils.clamp(this.left, this.width - this.leftGap, x);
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
                return last.hitTest(x, y, hint, strict);
            }
            return -1L;
        }
        else {
            // Only a LayoutBox can use the offset hint. Any other node, or a call with no hint,
            // resolves by coordinates alone.
            if (offset == -1L || !(layoutNode instanceof LayoutBox)) {
                return layoutNode.hitTest(x, y, hint, strict);
            }
            return ((LayoutBox)layoutNode).viewToModelAt(offset, x, y, hint, strict);
        }
    }

    private long locateInObjects(final long offset, final float x, final float y, final boolean[] hint, final boolean strict, final boolean byBounds) {
        if (this.frontLayer != null && (offset == -1L || byBounds)) {
            final long hit = this.hitObjects(x, y, hint, strict, this.frontLayer.getItems());
            if (hit > 0L) {
                return hit;
            }
        }
        if (this.backLayer != null && (offset == -1L || byBounds)) {
            final long hit = this.hitObjects(x, y, hint, strict, this.backLayer.getItems());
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
            if ((itemNode.getType() != 24 || ((FlowItem)itemNode).getAnchor() != null) && itemNode != null && itemNode.getType() != 49) {
                final Rectangle2D.Float rect = itemNode.getRect();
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
                // LayoutUtils.compareLengthsTwips, at twip resolution.
                if (LayoutUtils.compareLengthsTwips(x, minX, 5) && LayoutUtils.compareLengthsTwips(y, minY, 5) && LayoutUtils.compareLengthsTwips(x, maxX, 1) && LayoutUtils.compareLengthsTwips(y, maxY, 1)) {
                    long offsetX = 0L;
                    long offsetY = 0L;
                    // The item's coordinates are relative to its parent. Summing ancestor origins
                    // up to this node converts x and y into the item's space. The sums are
                    // accumulated as longs, so fractional origins are truncated.
                    for (LayoutNode parent = itemNode.getParent(); parent != null && parent != this; parent = parent.getParent()) {
                        offsetX += parent.getX();
                        offsetY += parent.getY();
                    }
                    final long hit = itemNode.hitTest(x - offsetX, y - offsetY, hint, strict);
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
                if (LayoutUtils.compareLengthsTwips(x, minX, 5) && LayoutUtils.compareLengthsTwips(y, minY, 5) && LayoutUtils.compareLengthsTwips(x, maxX, 1) && LayoutUtils.compareLengthsTwips(y, maxY, 1)) {
                    final long hit = rulerIndentMarker.hitTest(x, y, hint, strict);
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
        final float localX = x - this.x;
        final float localY = y - this.y;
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
                return layer.hitTest(localX, localY, hint, false);
            }
            return -1L;
        }
        else {
            final float clampedY = LayoutUtils.clamp(this.spacingLeft, this.height - this.bottomEdge, localY);
            final float clampedX = LayoutUtils.clamp(this.left, this.width - this.leftGap, localX);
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
                            if (this.getEndOffset(doc) <= lineOffset && !TableHelper.isCellEnd(lineOffset, doc)) {
                                return lastChild.getStartOffset(doc);
                            }
                            // When the hit lands on a cell end inside a nested cell, the caret
                            // moves to the start of the run before the cell-end marker, so it
                            // never sits on the marker itself.
                            if (TableHelper.isCellEnd(lineOffset, doc) && TableHelper.isInCell(lastChild.getAnchorInfo(), doc)) {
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
        final float localX = x - this.x;
        final float localY = y - this.y;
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
                return layer.hitTest(localX, localY, hint, false);
            }
            return -1L;
        }
        else {
            // The vertical clamp is limited to anchorPos below spacingLeft, instead of running to
            // height - bottomEdge.
            final float clampedY = LayoutUtils.clamp(this.spacingLeft, this.spacingLeft + this.anchorPos, localY);
            final float clampedX = LayoutUtils.clamp(this.left, this.width - this.leftGap, localX);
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
                            if (!TableHelper.isCellEnd(lineOffset, doc) || !TableHelper.isInCell(lastChild.getAnchorInfo(), doc)) {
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

    private boolean simpleRouting;

    private boolean linked;

    private static boolean copyLabelPending;

    private void applyPageClip(FontConfig fontConfig, DocumentModel documentModel, PrintSettings printSettings, float scaleFactor) {
        Rectangle rectangle = null;
        PrintController printController = ((TextEditor) getActiveEditor()).getDocument().getPrintController();
        if (printSettings == null) {
            printSettings = defaultPrintPage(printController);
        }
        if (!printSettings.getShowProgress()) {
            return;
        }
        TextRun textRun = getAnchorInfo();
        // Slot 0 of the run's extras caches a four-item list: printer name, width value, height
        // value and print-area rectangle, in that order; the indexes read below depend on that
        // order.
        ArrayList arrayList = (ArrayList) ((RowSpanElement) textRun).getExtra(0);
        AttrStyleManager cellAttributeStyle = ((AttrStyleManager) documentModel.getStyleManager());
        CellRef cellRef = textRun.getCellRef();
        int orientation = cellAttributeStyle.getOrientation(cellAttributeStyle.getSectionAttr(cellRef));
        // The names are crossed: textDirection holds the height value and heightValue holds the
        // width value, and every comparison below relies on that.
        float textDirection = getHeightValue();
        float heightValue = getWidthValue();
        if (arrayList != null) {
            Object str = arrayList.get(0);
            Float f2 = (Float) arrayList.get(1);
            Float f3 = (Float) arrayList.get(2);
            LayoutNode parent = getParent();
            String str2 = "";
            if (parent != null && (parent instanceof PrintLayoutView)) {
                str2 = ((PrintLayoutView) parent).getPrinterName();
            }
            // reuse the cached print area while printer and page size are unchanged
            if (str2 != null && str2.equals(str) && f2 != null && f2.floatValue() == heightValue && f3 != null && f3.floatValue() == textDirection) {
                rectangle = (Rectangle) arrayList.get(3);
            } else {
                int scalePercent = printSettings.getScalePercent();
                // Viewer and reader modes always lay out at 100% whatever scale the print settings
                // hold.
                if (Environment.isViewerMode() || Environment.isReaderMode()) {
                    scalePercent = 100;
                }
                // An area is computed only at 100% scale; at any other scale the rectangle stays
                // null and no page clip is applied.
                if (scalePercent == 100) {
                    cellAttributeStyle.updatePageSize(cellAttributeStyle.getOutlinePattern(cellRef));
                    double g2 = DlgUtility.pixelToPoint(heightValue);
                    double g3 = DlgUtility.pixelToPoint(textDirection);
                    double d2 = g2;
                    double d3 = g3;
                    // For orientation 0 the width and height are swapped before the paper lookup,
                    // so the paper is always matched in the orientation the section declares.
                    if (orientation == 0) {
                        d2 = g3;
                        d3 = g2;
                    }
                    String sizeNameForPaper = PageSetup.findPaperNameBySize(d2, d3);
                    String obj = null;
                    if (sizeNameForPaper != null) {
                        obj = PageSetup.hasPaperName(sizeNameForPaper) ? sizeNameForPaper : null;
                    }
                    int i2 = PageSetup.findPaperIdBySize(d2, d3);
                    // Paper sizes go in as hundredths of an inch, so a page 8.5 inches wide is
                    // passed as 850; the cast truncates any fraction.
                    rectangle = printController.computePrintArea((int) (Precision.toInch(d2) * 100.0d), (int) (Precision.toInch(d3) * 100.0d), orientation, i2, obj, scalePercent, true);
                    // With no computed area, the whole page in points is used so a clip is still
                    // set.
                    if (rectangle == null) {
                        rectangle = new Rectangle(0, 0, (int) DlgUtility.pixelToPoint(heightValue), (int) DlgUtility.pixelToPoint(textDirection));
                    }
                    // The cached list is refilled in place in the same four-slot order and stored
                    // back on the run.
                    arrayList.clear();
                    arrayList.add(str2);
                    arrayList.add(new Float(heightValue));
                    arrayList.add(new Float(textDirection));
                    arrayList.add(rectangle);
                    ((RowSpanElement) textRun).setExtra(0, arrayList);
                }
            }
        } else {
            int scalePercent = printSettings.getScalePercent();
            if (Environment.isViewerMode() || Environment.isReaderMode()) {
                scalePercent = 100;
            }
            if (scalePercent == 100) {
                cellAttributeStyle.updatePageSize(cellAttributeStyle.getOutlinePattern(cellRef));
                double g2 = DlgUtility.pixelToPoint(heightValue);
                double g3 = DlgUtility.pixelToPoint(textDirection);
                double d2 = g2;
                double d3 = g3;
                if (orientation == 0) {
                    d2 = g3;
                    d3 = g2;
                }
                String sizeNameForPaper2 = PageSetup.findPaperNameBySize(d2, d3);
                String obj2 = null;
                if (sizeNameForPaper2 != null) {
                    obj2 = PageSetup.hasPaperName(sizeNameForPaper2) ? sizeNameForPaper2 : null;
                }
                int i3 = PageSetup.findPaperIdBySize(d2, d3);
                rectangle = printController.computePrintArea((int) (Precision.toInch(d2) * 100.0d), (int) (Precision.toInch(d3) * 100.0d), orientation, i3, obj2, scalePercent, true);
                if (rectangle == null) {
                    rectangle = new Rectangle(0, 0, (int) DlgUtility.pixelToPoint(heightValue), (int) DlgUtility.pixelToPoint(textDirection));
                }
                ArrayList arrayList2 = new ArrayList();
                // A new cache stores the controller's printer name, while later calls compare it
                // with the parent's printer name; the first lookup after this may therefore
                // recompute.
                arrayList2.add(PrintController.getPrinterName());
                arrayList2.add(new Float(heightValue));
                arrayList2.add(new Float(textDirection));
                arrayList2.add(rectangle);
                ((RowSpanElement) textRun).setExtra(0, arrayList2);
            }
        }
        if (rectangle != null) {
            Rectangle clipBounds = fontConfig.getClipBounds();
            Rectangle rectangle2;
            // For device type 1 the print area is used as is, only turned to match the page's
            // orientation before intersecting with the current clip.
            if (fontConfig.getGraphics2D().getDeviceConfiguration().getDevice().getType() == 1) {
                int i4 = rectangle.width;
                int i5 = rectangle.height;
                // turn the print area to the page's orientation
                if ((i4 < i5 && heightValue > textDirection) || (i4 > i5 && heightValue < textDirection)) {
                    i4 = rectangle.height;
                    i5 = rectangle.width;
                }
                rectangle2 = SwingUtilities.computeIntersection(rectangle.x, rectangle.y, i4, i5, clipBounds);
            } else {
                float f4 = rectangle.width;
                float f5 = rectangle.x;
                float f6 = rectangle.height;
                short[] jG = cellAttributeStyle.getOutlinePattern(cellRef);
                float nI = cellAttributeStyle.getPageWidth(jG);
                float nK = cellAttributeStyle.getPageHeight(jG);
                // When the page has comment objects, or the section's page width differs from the
                // laid-out width by more than one pixel, the area starts at x = 1 point and is at
                // least as wide as both widths.
                if ((this.commentObjects != null && this.commentObjects.size() > 0) || Math.abs((nI * DlgUtility.POINT_TO_PIXEL) - heightValue) > 1.0f) {
                    f5 = 1.0f;
                    f4 = Math.max(nI, heightValue / DlgUtility.POINT_TO_PIXEL);
                }
                // Width and height are swapped when their ratio disagrees with the page's; equal
                // sides also swap, which leaves a square unchanged.
                if ((f4 <= f6 && heightValue >= textDirection) || (f4 >= f6 && heightValue <= textDirection)) {
                    float f7 = f4;
                    f4 = f6;
                    f6 = f7;
                }
                // On OS 1 the area is never smaller than the section's page size.
                if (UIConstants.OS == 1) {
                    if (f4 < nI) {
                        f4 = nI;
                    }
                    if (f6 < nK) {
                        f6 = nK;
                    }
                }
                // Point values go back to device units and are then scaled, so at scale 2 a
                // 100-unit edge becomes 200 before intersecting with the clip.
                rectangle2 = SwingUtilities.computeIntersection((int) (DlgUtility.toPixels(f5) * scaleFactor), (int) (DlgUtility.toPixels(rectangle.y) * scaleFactor), (int) (DlgUtility.toPixels(f4) * scaleFactor), (int) (DlgUtility.toPixels(f6) * scaleFactor), clipBounds);
            }
            fontConfig.setClip(rectangle2);
        }
    }

    protected PrintSettings defaultPrintPage(PrintController printController) {
        return printController.getSettingsFor(1);
    }

    @Override
    public void printPage(FontConfig fontConfig, LayoutParams layoutParams, float mx, float my, float scf, PrintSettings pageSetting) {
        int i;
        // An index of -1 marks a page that must not be printed.
        if (this.index == -1) {
            return;
        }
        // On OS 1 only the listed graphics types print; any other graphics makes this method a
        // no-op there.
        if (UIConstants.OS != 1 || (fontConfig.getGraphics2D() instanceof PrintGraphics2D) || (fontConfig.getGraphics2D() instanceof DeviceGraphics2D) || (fontConfig.getGraphics2D() instanceof SunGraphics2D)) {
            int i2 = 0;
            TextEditor textEditor = (TextEditor) getActiveEditor();
            fontConfig.applyStyle(getCellStyle());
            AffineTransform transform = fontConfig.getTransform();
            Rectangle clipBounds = fontConfig.getClipBounds();
            Color color = fontConfig.getColor();
            fontConfig.translate((int) mx, (int) my);// 发生了变换
            // The clip is two pixels wider and taller than the scaled page so edge borders are not
            // cut off.
            fontConfig.clipRect(0, 0, (int) (this.width * scf) + 2, (int) (this.height * scf) + 2);
            DocumentModel documentModel = getDocument();
            paintPage(fontConfig, documentModel, layoutParams, true, scf);
            // PrintState.pageSize holds this page's size only while it prints and is cleared at
            // the end.
            PrintState.pageSize = new float[]{width, height};
            if (this.pageIndex == 0) {
                LayoutNode parent = getParent();
                DocumentModel d2 = null;
                if (parent instanceof PrintLayoutView) {
                    d2 = ((PrintLayoutView) parent).getSubDocument();
                }
                if (d2 != null && d2.isCopyNumbered()) {
                    // the copy label is drawn on every second call only
                    if (!copyLabelPending) {
                        copyLabelPending = true;
                    } else {
                        // The copy index advances each time a label is drawn; the shown number
                        // adds the copy offset, so index 2 with offset 5 prints as 8.
                        int c52 = d2.getCopyIndex() + 1;
                        int i3 = c52 + d2.getCopyOffset();
                        Point cc = d2.getCopyLabelLocation();
                        d2.setCopyIndex(c52);
                        if (cc == null) {
                            // With no stored location the label goes at 10,10 on the page.
                            i = 10;
                            i2 = 10;
                        } else {
                            // A stored location is turned to device units by the unit scale and
                            // the page scale.
                            i = (int) (cc.x * LayoutPainter.unitScale * scf);
                            i2 = (int) (cc.y * LayoutPainter.unitScale * scf);
                        }
                        String str = "第" + i3 + "份";
                        Font font = fontConfig.getFont();
                        // The label font is 10 points times the scale and the previous font is put
                        // back right after.
                        fontConfig.setFont(FontCache.getPointFont(DrawingDefaults.fontFamily, 0, 10.0f * scf));
                        fontConfig.drawString(str, i, i2);
                        fontConfig.setFont(font);
                        copyLabelPending = false;
                    }
                }
            }
            Shape clip = fontConfig.getClip();
            int bB = getParaHeight(documentModel);
            AttrStyleManager attrStyleManager = (AttrStyleManager) documentModel.getStyleManager();
            TextRun r2 = getAnchorInfo();
            int nk = attrStyleManager.getOrientation(attrStyleManager.getSectionAttr(r2));
            byte colorDepth = pageSetting.getColorDepth();
            // Orientation 1 is printed as 0 when the color depth is 2, 6 or 8.
            if (nk == 1 && (colorDepth == 2 || colorDepth == 6 || colorDepth == 8)) {
                nk = 0;
            }
            fontConfig.setOrientation(nk);
            Color aM = ((WpDocument) documentModel).getViewSettings().getHighlightColor();
            // A border that is not in front is drawn before the layers and content; one in front
            // is drawn last, below.
            if (this.border == null || ((PooledFrameBorder) this.border).inFront) {
            } else {
                drawCellContent(fontConfig, layoutParams, this.left, this.top, this.width, this.height, scf, clip);
            }
            if (!(this.frontLayer == null || !this.frontLayer.isVisibleFlag())) {
                // Clipping is turned on only around the layer drawing and only where the helper
                // asks for it.
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(true);
                }
                List aG = this.frontLayer.getClippedShapes();
                if (aG != null && aG.size() > 0) {
                    // Clipped shapes are drawn in two passes, one before and one after the layer,
                    // flagged true then false; both passes must stay around the layer.
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, true, aG);
                }
                this.frontLayer.paint(fontConfig, layoutParams, 0.0f, 0.0f, scf);
                this.frontLayer.paintShapes(fontConfig, mx, my, scf, bB, aM);
                if (aG != null && aG.size() > 0) {
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, false, aG);
                }
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(false);
                }
            }
            if (!(this.backLayer == null || !this.backLayer.isVisibleFlag())) {
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(true);
                }
                List aG2 = this.backLayer.getClippedShapes();
                if (aG2 != null && aG2.size() > 0) {
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, true, aG2);
                }
                this.backLayer.paint(fontConfig, layoutParams, 0.0f, 0.0f, scf);
                this.backLayer.paintShapes(fontConfig, mx, my, scf, bB, aM);
                if (aG2 != null && aG2.size() > 0) {
                    drawClippedShapes(fontConfig, documentModel, layoutParams, scf, true, false, aG2);
                }
                if (ClipHelper.needsClip(fontConfig)) {
                    fontConfig.setClipping(false);
                }
            }
            drawRulerMarks(fontConfig, scf);
            if (this.children != null && this.children.size() > 0) {
                drawClippedShapes(fontConfig, documentModel, layoutParams, scf, false, true, this.children);
            }
            LayoutNode firstChild = getFirstChild();
            Rectangle bounds = clip.getBounds();
            while (firstChild != null) {
                // Children outside the clip bounds are skipped; their offsets and sizes are scaled
                // before the test.
                if (bounds.intersects(((float) firstChild.getOrigin((byte) 0)) * scf, ((float) firstChild.getOrigin((byte) 1)) * scf, ((float) firstChild.getExtent((byte) 0)) * scf, ((float) firstChild.getExtent((byte) 1)) * scf)) {
                    firstChild.paint(fontConfig, layoutParams, 0.0f, 0.0f, scf);
                    ((LayoutBox) firstChild).paintHighlight(fontConfig, mx, my, scf, bB, aM);
                }
                firstChild = firstChild.getNext();
            }
            if (this.children != null && this.children.size() > 0) {
                drawClippedShapes(fontConfig, documentModel, layoutParams, scf, false, false, this.children);
            }
            if (this.border == null || !((PooledFrameBorder) this.border).inFront) {
            } else {
                drawCellContent(fontConfig, layoutParams, this.left, this.top, this.width, this.height, scf, clip);
            }
            // Comment marks and comment shapes print only in comment mode 2.
            if (pageSetting != null && pageSetting.getCommentMode() == 2) {
                drawCommentMarks(fontConfig, layoutParams, mx, my, documentModel, scf, false, false, false);
                if (this.frontLayer != null) {
                    List aW2 = this.frontLayer.getCommentShapes();
                    if (aW2 != null && aW2.size() > 0) {
                        PageLayout3.getInstance().paintItems(fontConfig, layoutParams, mx, my, scf, aW2, documentModel, false);
                    }
                }
                if (this.backLayer != null) {
                    List aW3 = this.backLayer.getCommentShapes();
                    if (aW3 != null && aW3.size() > 0) {
                        PageLayout3.getInstance().paintItems(fontConfig, layoutParams, mx, my, scf, aW3, documentModel, false);
                    }
                }
                if (this.centerShapes != null && this.centerShapes.size() > 0) {
                    PageLayout3.getInstance().paintItems(fontConfig, layoutParams, mx, my, scf, this.centerShapes, documentModel, false);
                }
            }
            // Transform, color and clip are restored here so later pages start from the caller's
            // state.
            fontConfig.drawRect(0, 0, 0, 0);
            fontConfig.setTransform(transform);
            fontConfig.setColor(color);
            fontConfig.setClip(clipBounds);
            Graphics2D a2 = fontConfig.getGraphics2D();
            // A page is the first one when its start offset is the document start.
            boolean z2 = getStartOffset(documentModel) == LayoutUtils.getDocumentStart(documentModel);
            if (a2 instanceof PeekGraphics) {
                // the first page may use its own paper tray
                int nM = z2 ? attrStyleManager.getFirstPageTray(r2) : attrStyleManager.getOtherPageTray(r2);
                // Tray 0 leaves the printer's default source as it is.
                if (nM != 0) {
                    PrintController textPainter = textEditor.getTextPainter().getPrintController();
                    int printDialog = 0;
                    textPainter.setDefaultSource(textPainter.getPrinterIndex(), (short) nM);
                }
            }
            PrintState.pageSize = null;
        }
    }

    @Override
    public void paint(FontConfig fontConfig, LayoutParams layoutParams, float tx, float ty, float scf) {
        paintPage(fontConfig, layoutParams, tx, ty, scf, false);
    }

    @Override
    public void paintPage(FontConfig graphics, LayoutParams layoutParams, float tx, float ty, float scf, boolean z2) {
        graphics.applyStyle(getCellStyle());
        // Simple routing hands the whole cell to paintContent and skips everything below.
        if (simpleRouting) {
            paintContent(graphics, layoutParams, tx, ty, scf, z2, linked);
        } else {
            DocumentModel docModel = getDocument();
            if (docModel == null) {
                return;
            }
            AffineTransform transform = graphics.getTransform();
            Shape clip = graphics.getClip();
            graphics.translate((int) (this.left * scf), (int) (this.top * scf));
            graphics.clipRect(0, 0, (int) (this.width * scf) + 2, (int) (this.height * scf) + 2);
            fillPageBackground(graphics, docModel, scf);
            // A cell with no children and no layers stops after its background, unless it has no
            // parent or its parent is of kind 47; transform and clip are put back before
            // returning.
            if (getFirstChild() == null && this.frontLayer == null && this.backLayer == null && getParent() != null && getParent().kind() != 47) {
                graphics.setTransform(transform);
                graphics.setClip(clip);
                return;
            }
            //获取TextEditor对象
            TextEditor textEditor = (TextEditor) getActiveEditor();
            if (graphics instanceof PooledGraphics) {
                // Only pooled graphics get the page clip, with the controller's default print
                // settings.
                applyPageClip(graphics, docModel, null, scf);
            }
            paintPage(graphics, docModel, layoutParams, false, scf);
            //绘制表格网格线
            drawGridLines(graphics, scf, docModel);
            //绘制批注分隔线
            drawSeparator(graphics, scf, docModel, textEditor, getState());
            drawPageBorder(graphics, docModel, scf);
            int selBorderType = 0;
            Shape clipShape = null;
            if (this.border == null || ((PooledFrameBorder) this.border).inFront) {
            } else {
                // The clip is taken after clipping is set, and the same shape later bounds the
                // child test and the front border.
                graphics.setClipping(!z2);
                // 绘制单元格的内容
                drawCellContent(graphics, layoutParams, this.left, this.top, this.width, this.height, scf, clipShape = graphics.getClip());
            }
            int nParaHeight = getParaHeight(docModel);
            Color market = ((WpDocument) docModel).getViewSettings().getHighlightColor();
            if (!(graphics instanceof PooledGraphics)) {
                // Non-pooled graphics clip unless z2 is set.
                graphics.setClipping(!z2);// 裁剪
            }
            try {
                if (this.frontLayer != null) {
                    List frontShapes = this.frontLayer.getClippedShapes();
                    if (frontShapes != null && frontShapes.size() > 0) {
                        // 画着最前面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, true, frontShapes);
                    }
                    Color cl = null;
                    if (!(textEditor == null || !(textEditor instanceof DocumentPane) || !((DocumentPane) textEditor).isHighlightMode())) {
                        cl = ((DocumentPane) textEditor).getSelectionLayer().getColor(this.frontLayer);
                    }
                    // With z2 a layer is drawn even when hidden; otherwise only visible layers are
                    // drawn, and they also get a border.
                    if (z2) {
                        if (cl != null) {
                            // In highlight mode a layer with a highlight color is filled with a
                            // texture instead of its content.
                            TexturePaint o = TextureFactory.createTexture(selBorderType, null, cl, true);
                            TexturePainter.fill(graphics, this.frontLayer.getX(), this.frontLayer.getY(), this.frontLayer.getWidth(), this.frontLayer.getHeight(), scf, o);
                            // Only the front layer gets the marker after its fill.
                            DocumentGuard.paintMarker(graphics, this.frontLayer.getX(), this.frontLayer.getY(), scf, 0);
                        } else {
                            this.frontLayer.paint(graphics, layoutParams, 0.0f, 0.0f, scf);
                            this.frontLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                        }
                    } else {
                        if (this.frontLayer.isVisibleFlag()) {
                            if (cl != null) {
                                TexturePaint o = TextureFactory.createTexture(selBorderType, null, cl, true);
                                TexturePainter.fill(graphics, this.frontLayer.getX(), this.frontLayer.getY(), this.frontLayer.getWidth(), this.frontLayer.getHeight(), scf, o);
                                DocumentGuard.paintMarker(graphics, this.frontLayer.getX(), this.frontLayer.getY(), scf, 0);
                            } else {
                                this.frontLayer.paint(graphics, layoutParams, 0.0f, 0.0f, scf);
                                LayoutPainter.paintBorder(graphics, this.frontLayer, this.frontLayer.getX(), this.frontLayer.getY(), this.frontLayer.getWidth(), this.frontLayer.getHeight(), scf, true);
                                this.frontLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                            }
                        }
                    }
                    if ((frontShapes != null) && (frontShapes.size() > 0)) {
                        // 画着最前面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, false, frontShapes);
                    }
                }
                if (this.backLayer != null) {
                    List backShapes2 = this.backLayer.getClippedShapes();
                    if (backShapes2 != null && backShapes2.size() > 0) {
                        // 画着最后面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, true, backShapes2);
                    }
                    Color cl2 = null;
                    if (!(textEditor == null || !(textEditor instanceof DocumentPane) || !((DocumentPane) textEditor).isHighlightMode())) {
                        cl2 = ((DocumentPane) textEditor).getSelectionLayer().getColor(this.backLayer);
                    }
                    if (z2) {
                        if (cl2 != null) {
                            TexturePaint o2 = TextureFactory.createTexture(selBorderType, null, cl2, true);
                            TexturePainter.fill(graphics, this.backLayer.getX(), this.backLayer.getY(), this.backLayer.getWidth(), this.backLayer.getHeight(), scf, o2);
                        } else {
                            this.backLayer.paint(graphics, layoutParams, 0.0f, 0.0f, scf);
                            this.backLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                        }
                    } else {
                        if (this.backLayer.isVisibleFlag()) {
                            if (cl2 != null) {
                                TexturePaint o2 = TextureFactory.createTexture(selBorderType, null, cl2, true);
                                TexturePainter.fill(graphics, this.backLayer.getX(), this.backLayer.getY(), this.backLayer.getWidth(), this.backLayer.getHeight(), scf, o2);
                            } else {
                                this.backLayer.paint(graphics, layoutParams, 0.0f, 0.0f, scf);
                                LayoutPainter.paintBorder(graphics, this.backLayer, this.backLayer.getX(), this.backLayer.getY(), this.backLayer.getWidth(), this.backLayer.getHeight(), scf, true);
                                this.backLayer.paintShapes(graphics, tx, ty, scf, nParaHeight, market);
                            }
                        }
                    }
                    if ((backShapes2 != null) && (backShapes2.size() > 0)) {
                        // 画着最后面的剪切对像(不考虑组合)
                        drawClippedShapes(graphics, docModel, layoutParams, scf, true, false, backShapes2);
                    }
                }
                LayoutTracker.record(this, scf);
                // Clipping follows z2 from here on.
                graphics.setClipping(z2);
                // 绘制单元格尺寸标记
                drawRulerMarks(graphics, scf);
                boolean painted = true;// 布局内容未绘制完成时不画
                if (getParent() != null) {
                    // Content is drawn only when the parent's layout info is missing or complete.
                    painted = ((AttrBox) getParent()).layoutInfo != null ? ((AttrBox) getParent()).layoutInfo.complete : true;
                }
                if (painted) {
                    if (this.children != null && this.children.size() > 0) {
                        drawClippedShapes(graphics, docModel, layoutParams, scf, false, true, this.children);
                    }
                    //绘制单元格内容
                    LayoutNode subNode = getFirstChild();
                    // Without a clip taken earlier, the current clip bounds the child test.
                    if (clipShape == null) {
                        clipShape = graphics.getClip();
                    }
                    Rectangle r = clipShape.getBounds();
                    while (subNode != null) {
                        if (r.intersects(((float) subNode.getOrigin((byte) 0)) * scf, ((float) subNode.getOrigin((byte) 1)) * scf, ((float) subNode.getExtent((byte) 0)) * scf, ((float) subNode.getExtent((byte) 1)) * scf)) {
                            subNode.paint(graphics, layoutParams, 0, 0, scf);
                            LayoutBox box = (LayoutBox) subNode;
                            box.paintHighlight(graphics, tx, ty, scf, nParaHeight, market);
                        }
                        subNode = subNode.getNext();
                    }
                    // 绘制单元格边框
                    LayoutPainter.paintBorder(graphics, this, 0, 0, 0, 0, scf, true);
                    if (this.children != null && this.children.size() > 0) {
                        drawClippedShapes(graphics, docModel, layoutParams, scf, false, false, this.children);
                    }
                    if (this.border == null || !((PooledFrameBorder) this.border).inFront) {
                    } else {
                        drawCellContent(graphics, layoutParams, this.left, this.top, this.width, this.height, scf, clipShape);
                    }
                    drawCaption(graphics, docModel);
                }
                OleObjectEditor activeView = (OleObjectEditor) textEditor.getViewport().getView();
                ISolidObject shape = activeView.getEditObject();
                // A drag outline is drawn only for a selected, non-type-3 object in an editable
                // document.
                if (shape != null && shape.isSelected() && docModel.isEditable()) {
                    if ((!graphics.isPrinting()) || ((textEditor.getController().getEditState().mode != 0) && (!EditorHelper.isPasteMode(textEditor.getController())))) {
                        if (shape.getObjectType() != 3) {
                            long op = docModel.getPosition(shape.getPositionID());
                            // outline only objects anchored inside this cell
                            if ((op >= getStartOffset(docModel)
                                    && op < getEndOffset(docModel))) {
                                ShapeLayoutUtil.paintDragOutline(activeView, graphics, shape, scf, scf, null);
                            }
                        }
                    }
                }
                // 绘制批注标记
                drawCommentMarks(graphics, layoutParams, tx, ty, docModel, scf, true, z2, painted);
                // 绘制批注图形
                if (this.frontLayer != null) {
                    List frontShapes2 = this.frontLayer.getCommentShapes();
                    if (frontShapes2 != null && frontShapes2.size() > 0) {
                        PageLayout3.getInstance().paintItems(graphics, layoutParams, tx, ty, scf, frontShapes2, docModel, z2);
                    }
                }
                if (this.backLayer != null) {
                    List backShapes = this.backLayer.getCommentShapes();
                    if (backShapes != null && backShapes.size() > 0) {
                        PageLayout3.getInstance().paintItems(graphics, layoutParams, tx, ty, scf, backShapes, docModel, z2);
                    }
                }
                if (this.centerShapes != null && this.centerShapes.size() > 0) {
                    PageLayout3.getInstance().paintItems(graphics, layoutParams, tx, ty, scf, this.centerShapes, docModel, z2);
                }
                graphics.setClipping(false);
                // Header and footer labels are drawn only when z2 is set.
                if (z2) {
                    if (this.frontLayer != null) {
                        if (clipShape == null) {
                            clipShape = graphics.getClip();
                        }
                        drawHeaderFooterLabel(graphics, docModel, layoutParams, this.frontLayer, scf, true, clipShape);
                    }
                    if (this.backLayer != null) {
                        if (clipShape == null) {
                            clipShape = graphics.getClip();
                        }
                        drawHeaderFooterLabel(graphics, docModel, layoutParams, this.backLayer, scf, false, clipShape);
                    }
                }
                PageOverlay overlay = (PageOverlay) EditorHelper.getPageOverlay(textEditor);
                if (overlay != null) {
                    overlay.paintOverlay(graphics, scf, this);
                }
                FrameDecorator.paint(graphics, docModel, textEditor, this, tx, ty, scf);
            } catch (Exception e2) {
            } finally {
                graphics.setTransform(transform);
                graphics.setClip(clip);
            }
        }
    }

    /**
     * Get the current render state from the page layout view.
     */
    public CharStyle getState() {
        return ((PageLayoutView) getView()).renderState;
    }

    /**
     * Returns the grid mode of the document; mode 3 resolves to 1 or 2,
     * alternating by index.
     */
    public int resolveStyle(DocumentModel doc) {
        AttrStyleManager styles = (AttrStyleManager) doc.getStyleManager();
        int docType = doc.getDocType();
        // Document types 1 and 3 never get a grid.
        if (docType == 1 || docType == 3) {
            return 0;
        }
        // A mode of 0 disables the grid. Modes 1 and 2 are returned unchanged.
        int style = ((WpDocument) doc).getGridSettings().getMode();
        if (style == 0) {
            return 0;
        }
        if (style == 3) {
            // For mode 3, only cells in a table alternate. Odd indexes get 2 and even ones get 1,
            // and any non-table cell gets 1.
            boolean isSpreadsheet = styles.isInTable((CellRef) doc) || styles.getTableKind((CellRef) doc) == 1;
            if (isSpreadsheet && (getIndex() % 2 == 1)) {
                style = 2;
            } else {
                style = 1;
            }
        }
        return style;
    }

    /**
     * Draw the light gray grid lines. The text flow decides which spacing
     * runs along which axis.
     */
    protected void drawGridLines(FontConfig g, float scale,
                                  DocumentModel doc) {
        if (attrs == null) return;
        int[] merged = (int[]) ((RowSpanElement) attrs).getExtra(1);
        // A cell with nonzero ruler marks skips the gray grid; drawRulerMarks handles that cell
        // instead.
        if (merged != null && merged[0] != 0) return;

        // Owners of object type 47 never get grid lines.
        if (this.getParent() != null && this.getParent().getType() == 47) {
            return;
        }

        CharStyle rs = ((PageLayoutView) getView()).renderState;

        // Check grid-line visibility flags from document settings
        boolean hGridVisible = false;
        boolean vGridVisible = false;
        Document2 docSvr = doc.getAppContext().getDocument();
        // Each direction is shown only when the view setting is on and its line count is positive.
        if (docSvr != null && docSvr.getWtDocument().getViewSettings().isGridVisible()) {
            hGridVisible = rs.alignment > 0;
            vGridVisible = rs.verticalAlign > 0;
        }
        // A nonzero baseline, or no visible direction, suppresses the grid entirely.
        if (rs.baseline != 0 || (!hGridVisible && !vGridVisible)) return;

        byte textFlow = (byte) doc.getEditor().getWritingMode(
                (RowSpanElement) attrs);

        float startX = 0, startY = 0, endX, endY;
        float spacingX = 0, spacingY = 0;

        // The insets narrow the grid only when justified; otherwise they are zero.
        float leftEdge   = this.spacingLeft;
        float rightEdge  = this.bottomEdge;
        float topEdge    = this.left;
        float bottomEdge = this.leftGap;
        if (!rs.justified) {
            leftEdge   = 0;
            rightEdge  = 0;
            topEdge    = 0;
            bottomEdge = 0;
        }
        switch (textFlow) {
            case 0:
            case 4:
            {
                if (hGridVisible) {
                    spacingY = rs.firstLineIndent * rs.alignment;
                    startY = rs.justified ? leftEdge : rs.letterSpacing;
                    // This snaps startY onto the grid so that it is the first line at or below
                    // leftEdge. For example, with startY 13, leftEdge 0 and spacing 5, pos steps
                    // 8, 3, -2 and startY becomes 3.
                    if (startY >= leftEdge) {
                        float pos = startY - spacingY;
                        while (pos >= leftEdge) pos -= spacingY;
                        startY = pos + spacingY;
                    } else {
                        startY += spacingY;
                        while (startY < leftEdge) startY += spacingY;
                    }
                }
                if (vGridVisible) {
                    spacingX = rs.rightIndent * rs.verticalAlign;
                    startX = rs.justified ? topEdge : rs.wordSpacing;
                    // This snaps startX onto the grid in the same way, so it is the first line at
                    // or after topEdge.
                    if (startX >= topEdge) {
                        float pos = startX - spacingX;
                        while (pos >= topEdge) pos -= spacingX;
                        startX = pos + spacingX;
                    } else {
                        startX += spacingX;
                        while (startX < topEdge) startX += spacingX;
                    }
                }
                break;
            }
            case 1:
            case 3:
            case 5:
            {
                // spacingX is set here even when hGridVisible is false. The vertical pass then
                // tests it against the 4.5 pixel threshold.
                spacingX = rs.firstLineIndent * rs.alignment;
                if (hGridVisible) {
                    // In flows 1, 3 and 5 the start is measured back from the right side of the
                    // cell, not from the left inset.
                    startX = rs.justified ? getWidth() - bottomEdge : getWidth() - rs.wordSpacing;
                    if (startX >= topEdge) {
                        float pos = startX - spacingX;
                        while (pos >= topEdge) pos -= spacingX;
                        startX = pos + spacingX;
                    } else {
                        startX += spacingX;
                        while (startX < topEdge) startX += spacingX;
                    }
                }
                if (vGridVisible) {
                    spacingY = rs.rightIndent * rs.verticalAlign;
                    startY = rs.justified ? leftEdge : rs.letterSpacing;
                    if (startY >= leftEdge) {
                        float pos = startY - spacingY;
                        while (pos >= leftEdge) pos -= spacingY;
                        startY = pos + spacingY;
                    } else {
                        startY += spacingY;
                        while (startY < leftEdge) startY += spacingY;
                    }
                }
                break;
            }
            case 2:
            case 7:
            {
                if (hGridVisible) {
                    spacingX = rs.firstLineIndent * rs.alignment;
                    startX = rs.justified ? topEdge : rs.wordSpacing;
                    if (startX >= topEdge) {
                        float pos = startX - spacingX;
                        while (pos >= topEdge) pos -= spacingX;
                        startX = pos + spacingX;
                    } else {
                        startX += spacingX;
                        while (startX < topEdge) startX += spacingX;
                    }
                }
                if (vGridVisible) {
                    spacingY = rs.rightIndent * rs.verticalAlign;
                    // In flows 2 and 7 the start is measured up from the bottom of the cell, not
                    // from the top inset.
                    startY = rs.justified ? getHeight() - rightEdge : getHeight() - rs.letterSpacing;
                    if (startY >= leftEdge) {
                        float pos = startY - spacingY;
                        while (pos >= leftEdge) pos -= spacingY;
                        startY = pos + spacingY;
                    } else {
                        startY += spacingY;
                        while (startY < leftEdge) startY += spacingY;
                    }
                }
                break;
            }
            default:
                break;
        }

        Color oldColor = g.getColor();
        g.setColor(Color.LIGHT_GRAY);

        endX = getWidth() - bottomEdge;
        // With clipToPage the grid ends at anchorPos past the top inset instead of at the cell
        // bottom.
        endY = this.clipToPage
                ? (leftEdge + this.anchorPos)
                : (getHeight() - rightEdge);

        // Horizontal lines are drawn only when their on-screen spacing is over 4 pixels, so
        // zoomed-out views are not flooded with lines. A spacing of zero also skips the loop.
        if (spacingY * scale > 4.0) {
            // The +1 and -2 keep each line inside the inset box in device pixels.
            int ix = (int) (topEdge * scale) + 1;
            int ex = (int) (endX * scale) - 2;
            int py = (int) (startY * scale);
            Rectangle cr = g.getClipBounds();
            // Lines above the clip top are stepped over without drawing. The loop stops at the
            // clip bottom, so only lines in the visible band are drawn.
            while (startY <= endY) {
                if (py <= cr.y) {
                    startY += spacingY;
                    py = (int) (startY * scale);
                } else if (py >= cr.y + cr.height) {
                    break;
                } else {
                    g.drawLine(ix, py, ex, py);
                    startY += spacingY;
                    py = (int) (startY * scale);
                }
            }
        }
        // The threshold is 4.5 pixels here but 4 for horizontal lines, so at the boundary zoom
        // only one direction may draw.
        if (spacingX * scale >= 4.5) {
            int px = (int) (startX * scale);
            int iy = (int) (leftEdge * scale) + 1;
            int ey = (int) (endY * scale) - 2;
            Rectangle cr = g.getClipBounds();
            while (startX <= endX) {
                if (px <= cr.x) {
                    startX += spacingX;
                    px = (int) (startX * scale);
                } else if (px >= cr.x + cr.width) {
                    break;
                } else {
                    g.drawLine(px, iy, px, ey);
                    startX += spacingX;
                    px = (int) (startX * scale);
                }
            }
        }
        // The previous color is restored so that the caller's painting is not tinted gray.
        g.setColor(oldColor);
    }

    /**
     * Draw ruler marks for a table cell.
     *
     * @param g     the graphics context
     * @param scale the current zoom scale
     */
    private void drawRulerMarks(FontConfig g, float scale) {
        int[] extraMarks = (int[]) ((RowSpanElement) attrs).getExtra(1);
        if (extraMarks == null || extraMarks[0] == 0) return;

        // 获取基本数据
        int m0 = extraMarks[0]; // marksflag: 1=框标记, 2=轴线标记
        int m1 = extraMarks[1]; // marksnum

        Color markColor;
        // This sentinel value selects the window font color instead of an RGB conversion.
        if (extraMarks[2] == -2147483647) {
            markColor = UIConstants.WINDOW_FONTCOLOR;
        } else {
            markColor = ColorUtil.getColor(extraMarks[2]);
        }
        int drawStyle = extraMarks[3];

        Color oldColor = g.getColor();
        g.setColor(markColor);

        // 保存原始Stroke
        Stroke oldStroke = g.getStroke();
        // When the default-font check passes, the stroke width scales with zoom and is never below
        // 1 pixel. Otherwise it is fixed at 1.
        g.setStroke(StrokeUtil.createStroke(0, DocumentViewUtils.shouldUseDefaultFont(g, this)
                ? Math.max(Math.round(1.0F * scale), 1) : 1, null));

        int i0, i1;
        float x0 = this.left * scale, y0 = this.spacingLeft * scale;
        float x1 = (this.width - this.leftGap) * scale, y1 = (this.height - this.bottomEdge) * scale;
        float startX, startY, endX, endY;
        float step1, step2;

        // 判断是否垂直文本流方向
        boolean isVertFlow = (this.direction == 0 || this.direction == 1);

        if (m0 == 1) {
            // 1. 框标记
            // 绘制外框
            g.drawRect((int)x0, (int)y0, (int)(x1-x0+ 0.5), (int)(y1-y0+ 0.5));

            // 根据标记数量设置细分
            int step1Num, step2Num;
            // The m1 values 2 and 4 both give 20 by 20. Any other unlisted value gives 20 by 25.
            if (m1 == 0) {
                step1Num = 10;
                step2Num = 20;
            } else if (m1 == 1) {
                step1Num = 15;
                step2Num = 20;
            } else if (m1 != 2 && m1 != 4) {
                step1Num = 20;
                step2Num = 25;
            } else {
                step1Num = 20;
                step2Num = 20;
            }
            step1 = isVertFlow ? ((y1 - y0) / step1Num) : ((x1 - x0) / step1Num);
            step2 = isVertFlow ? ((x1 - x0) / step2Num) : ((y1 - y0) / step2Num);

            // mm is the gap trimmed from each side of a row so that rows are separated. For
            // example, with a height of 200 over 10 rows and a width of 100 over 20 columns, step1
            // is 20 and step2 is 5, so mm is 7.5.
            float mm = 0f;
            if(step2 < step1){
                mm = (step1 - step2) / 2;
            }
            // 保证刻度最小线程宽度
            if(mm < 2 * scale){
                mm = 2 * scale;
            }
            // 起始位置根据方向调整
            startX = isVertFlow ? x0 : y0;
            startY = isVertFlow ? y0 : x0;
            endX = isVertFlow ? x1 : y1;

            Rectangle cr = g.getClipBounds();

            float clipStart = isVertFlow ? cr.y : cr.x;
            float clipEnd = isVertFlow ? (cr.y + cr.height) : (cr.x + cr.width);

            for (i0 = 0; i0 < step1Num; i0++, startY += step1) {
                // 在裁剪范围内才绘制
                float currentY = startY;
                // A row whose top line would fall past the clip end stops the loop. A row that
                // ends before the clip start is skipped.
                if (currentY + mm > clipEnd) break;
                if (currentY + step1 - mm < clipStart) continue;

                if (isVertFlow) {
                    // 垂直文本：画两条线，然后在两线之间画网格线
                    g.drawLine((int)startX, (int)(currentY + mm), (int)endX, (int)(currentY + mm));
                    g.drawLine((int)startX, (int)(currentY + step1 - mm), (int)endX, (int)(currentY + step1 - mm));

                    // 在两条线之间画中间刻度
                    float gridX = startX + step2;
                    // The inner ticks start at index 1, so the outer frame supplies the first and
                    // last dividers.
                    for(i1 = 1; i1 < step2Num; i1++, gridX += step2){
                        g.drawLine((int)gridX, (int)(currentY + mm), (int)gridX, (int)(currentY + step1 - mm));
                    }
                } else {
                    // 水平文本：画两条线
                    g.drawLine((int)(currentY + mm), (int)startX, (int)(currentY + mm), (int)endX);
                    g.drawLine((int)(currentY + step1 - mm), (int)startX, (int)(currentY + step1 - mm), (int)endX);

                    // 在两条线之间画中间刻度
                    float gridY = startX + step2;
                    for(i1 = 1; i1 < step2Num; i1++, gridY += step2){
                        g.drawLine((int)(currentY + mm), (int)gridY, (int)(currentY + step1 - mm), (int)gridY);
                    }
                }
            }
        }
        else if (m0 == 2) {
            // 2. 轴线标记
            int step1Num;
            if (m1 == 0) {
                step1Num = 10;
            } else if (m1 == 1) {
                step1Num = 15;
            } else if (m1 == 2) {
                step1Num = 20;
            } else {
                step1Num = 24;
            }

            // 起始线位置根据方向调整
            float lineStart = isVertFlow ? x0 : y0;
            float lineEnd = isVertFlow ? x1 : y1;

            if (isVertFlow) {
                // 垂直文本：上下两边各画两条水平线
                g.drawLine((int)lineStart, (int)y0, (int)lineEnd, (int)y0);
                // Each side gets a second rule 5*scale outside the cell: above the top and below
                // the bottom, or left and right of the sides.
                g.drawLine((int)lineStart, (int)(y0 - 5 * scale), (int)lineEnd, (int)(y0 - 5 * scale));
                g.drawLine((int) lineStart, (int) (y1), (int) lineEnd, (int) (y1));
                g.drawLine((int) lineStart, (int) (y1 + 5 * scale), (int) lineEnd, (int) (y1 + 5 * scale));
            } else {
                // 水平文本：左右两边各画两条垂直线
                g.drawLine((int)x0, (int)lineStart, (int)x0, (int)lineEnd);
                g.drawLine((int)(x0 - 5 * scale), (int)lineStart, (int)(x0 - 5 * scale), (int)lineEnd);
                g.drawLine((int) (x1), (int) lineStart, (int) (x1), (int) lineEnd);
                g.drawLine((int) (x1 + 5 * scale), (int) lineStart, (int) (x1 + 5 * scale), (int) lineEnd);
            }

            // 计算每个标记的位置
            step1 = isVertFlow ? ((y1 - y0) / step1Num) : ((x1 - x0) / step1Num);
            // The first mark sits one step in, and the loop runs to step1Num-1, so the cell edges
            // get no mark.
            float markPos = (isVertFlow ? y0 : x0) + step1;

            Rectangle clipRect = g.getClipBounds();
            float clipStart = isVertFlow ? clipRect.y : clipRect.x;
            float clipEnd = isVertFlow ? (clipRect.y + clipRect.height) : (clipRect.x + clipRect.width);

            // drawStyle 0 draws one line per mark. Any other value draws a pair spaced mmStart on
            // either side.
            if (drawStyle == 0) {
                // 每个标记画一条线
                for (i0 = 1; i0 < step1Num; i0++, markPos += step1)
                {
                    if (markPos < clipStart) {
                        continue;
                    }
                    if (markPos > clipEnd) {
                        break;  // 超出裁剪区域，直接退出
                    }

                    if (isVertFlow) {
                        g.drawLine((int)lineStart, (int)markPos, (int)lineEnd, (int)markPos);
                    } else {
                        g.drawLine((int)markPos, (int)lineStart, (int)markPos, (int)lineEnd);
                    }
                }
            } else {
                // 每个标记画两条线
                float mmStart = DocumentViewUtils.shouldUseDefaultFont(g, this)
                        ? Math.max(Math.round(2 * scale), 2) : 2;
                for (i0 = 1; i0 < step1Num; i0++, markPos += step1)
                {
                    // 在裁剪范围内才绘制
                    if (markPos - mmStart > clipEnd) break;
                    if (markPos + mmStart < clipStart) continue;

                    if (isVertFlow) {
                        // 垂直文本：画水平短线
                        g.drawLine((int)x0, (int)(markPos - mmStart), (int)x1, (int)(markPos - mmStart));
                        g.drawLine((int)x0, (int)(markPos + mmStart), (int)x1, (int)(markPos + mmStart));
                    } else {
                        // 水平文本：画垂直短线
                        g.drawLine((int) (markPos - mmStart), (int) y0, (int) (markPos - mmStart), (int) y1);
                        g.drawLine((int) (markPos + mmStart), (int) y0, (int) (markPos + mmStart), (int) y1);
                    }
                }
            }
        }
        else if (m0 == 3)
        {
            // 3. 五等分线标记
            endX = x1;
            endY = y1;

            int step1Num;
            // Mode 3 always divides the cell width, whatever the flow direction.
            if(m1 == 0)
                step1Num = 12;
            else
                step1Num = 18;

            step1 = (endX - x0) / step1Num;
            startX = x0 + step1;
            startY = y0;

            Rectangle cr = g.getClipBounds();
            float clipStart = cr.x;
            float clipEnd = cr.x + cr.width;

            // startX is the right edge of each division, so the clip checks test the division's
            // span.
            for(i0 = 1; i0 <= step1Num; i0++, startX += step1)
            {
                if (startX < clipStart) continue;
                if (startX - step1 > clipEnd) break;

                // Five lines are drawn per division, clustered near its middle. For example, with
                // step1 20 the centre is 9.8 before the right edge, and the lines sit at offsets
                // -5.2, -2.6, 0, 2.6 and 5.2 from it.
                float firstMove = startX - step1 * 0.49f;
                float secondMove = step1 * 0.26f;
                g.drawLine((int)(firstMove - secondMove), (int)startY, (int)(firstMove - secondMove), (int)endY);
                g.drawLine((int)(firstMove + secondMove), (int)startY, (int)(firstMove + secondMove), (int)endY);
                g.drawLine((int)(firstMove - secondMove / 2f), (int)startY, (int)(firstMove - secondMove / 2f), (int)endY);
                g.drawLine((int)(firstMove + secondMove / 2f), (int)startY, (int)(firstMove + secondMove / 2f), (int)endY);
                g.drawLine((int)firstMove, (int)startY, (int)firstMove, (int)endY);
            }
        }

        // 恢复原始Stroke
        g.setStroke(oldStroke);
        // Both stroke and color are restored, so later painting with the shared context is
        // unaffected.
        g.setColor(oldColor);
    }

	private float baseHeight;

	private boolean layoutReversed;

	private int level;

	private static GroupLayoutItem currentGroup;

	/**
	 * 绘制剪切组合内部的对象
	 * 
	 * @param graphics
	 *            绘制环境
	 * @param doc
	 *            文档模型
	 * @param dc
	 *            设备环境
	 * @param scale
	 *            缩放比例
	 * @param drawB
	 *            绘制前是否先准备单元
	 * @param reversed
	 *            true反序，false正序
	 * @param cellList
	 *            排布的单元列表
	 */
	private void drawClippedShapes(FontConfig graphics, DocumentModel doc,
			LayoutParams dc, float scale, boolean drawB, boolean reversed,
			List cellList) {
		TextEditor host = (TextEditor) getComponent();
		if (host == null) {
			return;
		}
		NestedLayout nestedLayout = null;
		Rectangle clip = graphics.getClipBounds();
		/** 被选中对象个数 */
		int selectedNum = 0;
		ShapeView sView = ((ShapeEditor) host.getShapeEditor()).getView();
		// 在绘制所有的对象之后才绘制被选中的对象的编辑框信息
		ItemNode shape_selected = null;
		// 是否需要修改裁剪范围的标识
		boolean changeClip = true;
		// 修改裁剪范围的区域
		float clipX = Math.max(clip.x, 1);
		// The clip is kept inside the scaled view, inset by at least one device pixel on the right
		// and bottom, and never starts left of or above 1.
		float clipW = Math.min(clip.x + clip.width, viewWidth * scale
				- Math.max(scale, 1.0F)) - clipX;
		float clipY = Math.max(clip.y, 1);
		float clipH = Math.min(clip.y + clip.height, viewHeight * scale
				- Math.max(scale, 1.0F)) - clipY;
		// When clipping to the page and the clip reaches the anchor line, the bottom is pulled up
		// by at least 4 px, or by the scale if that is larger.
		if (clipToPage && clipH + clipY >= anchorPos * scale) {
			clipH -= Math.max(scale, 4.0F);
		}
		if (!AppContext2.silentMode
				&& ((ShapeMouseHandler) host.getMarker().getMouseHandler())
						.selection.getCurrent() != null) {
			ShapeUtils.refreshSelection(host.getMainControl(),
					((ShapeMouseHandler) host.getMarker()
							.getMouseHandler()).selection, null, null);
		}
		boolean isMobilePreview = false;
		boolean drawWatermarks = true;
		if (graphics.isPreview()) {
			LayoutNode layout = getParent();
			if (layout != null && layout.getType() == 10) {
				isMobilePreview = !(((Container2) layout).getViewInfo().viewKind != 2
						&& ((Container2) layout).getViewInfo().viewKind != 1);
			}
		}
		// 记录第一次设置的裁剪范围
		Shape temp = null;
		// 文本框的显示范围及其起止位置，用于裁剪链入其中的智能图形和图表
		List<Rectangle> polygonBox = new LinkedList<>();
		List<Long> minPos = new LinkedList<>();
		List<Long> maxPos = new LinkedList<>();
		for (int idx = 0; idx < cellList.size(); idx++) {
			ItemNode cell = (ItemNode) cellList.get(idx);
			if (cell != null) {
				long pos = cell.getStartOffset(doc);
				boolean inTable = TableHelper.hasTableAt(doc, pos);
				if (!inTable && SelectionUtil.getMark(pos) == 0
						&& !(getStartOffset(doc) <= pos && getEndOffset(doc) > pos))
					continue;

				AppContext2 appContext = host.getMainControl();
				IShapeMediator shapeMediator = appContext.getShapeMediator();
				boolean isPictureClip = shapeMediator != null
						&& shapeMediator.getView() != null ? shapeMediator
						.getView().isPictureClip() : false;
				ISolidObject obj = (ISolidObject) cell.getData();
				if (obj != null && !drawWatermarks
						&& obj.getWaterMarkStringByPointer() != null)
					continue;

				// 智能图形的裁剪范围取视口范围
				if (obj != null && obj.isJalsaLio() && !isMobilePreview
						&& !(graphics.getDelegate() instanceof PrinterGraphics)
						&& !(graphics instanceof PooledGraphics)
						&& !appContext.doubleEditing) {
					Rectangle showSize = shapeMediator != null ? shapeMediator
							.getViewPortSize() : null;
					Rectangle rec = SwingUtilities.computeIntersection(
							(int) (getX() * scale),
							(int) (getY() * scale),
							(int) (getWidth() * scale),
							(int) (getHeight() * scale), showSize);

					// The intersection is made relative to this group's scaled origin and clamped
					// at 0, so the smart-art clip uses the same local space as the other clips.
					rec.x = rec.x - (int) (getX() * scale) > 0 ? rec.x
							- (int) (getX() * scale) : 0;
					rec.y = rec.y - (int) (getY() * scale) > 0 ? rec.y
							- (int) (getY() * scale) : 0;

					clip = rec;
					clipX = Math.max(clip.x, 1);
					clipW = Math.min(clip.x + clip.width, viewWidth * scale
							- Math.max(scale, 1.0F)) - clipX;
					clipY = Math.max(clip.y, 1);
					clipH = Math.min(clip.y + clip.height, viewHeight * scale
							- Math.max(scale, 1.0F)) - clipY;
				}

				// 裁剪的区域需要改变
				if (changeClip && clip != null) {
					graphics.setClip((int) clipX, (int) clipY, (int) clipW,
							(int) clipH);
					temp = graphics.getClip();
					changeClip = false;
				}
				graphics.setClip(temp == null ? clip : temp);
				// During double editing a direct child is clipped to its own box, grown by 1 px on
				// each side.
				if (appContext.doubleEditing && cell.getParent() == this) {
					graphics.setClip((int) cell.getX() - 1,
							(int) cell.getY() - 1,
							(int) cell.getWidth() + 2,
							(int) cell.getHeight() + 2);
				}
				LevelMargins lm = cell.getMargins();
				byte type = lm != null ? lm.getLayoutType() : (byte) -1;
				CellFormat cellFormat = doc.getEditor();
				app.geom.render.CellRef cellPos = null;
				if (inTable
						&& LayoutUtils.getItem(host, pos, false).getType() == 4) {
					ShapeNode shape_ = TableHelper.getTableAt(pos, doc);
					TextFlowEditor t = shape_ != null ? CursorFinder
							.findCursor(shape_, host) : null;
					cellPos = t != null ? CursorFinder.findCell(t, pos, false)
							: null;
					// If the cell is not found in the innermost flow, the search walks outward
					// through parent flows until a cell is found or the top is reached.
					while (cellPos == null && t != null
							&& t.getParentFlow() != null) {
						t = (TextFlowEditor) t.getParentFlow();
						cellPos = CursorFinder.findCell(t, pos, false);
					}
				}
				if (cellFormat.getLevel((DocumentSource) doc) >= 15
						&& cell.getType() == 26
						&& type >= 0
						&& type != 4
						&& type != 5
						&& inTable) {
					if (!ShapeUtils.isPrinting(graphics)
							&& (obj.getObjectType() == 0
									|| obj.getObjectType() == 22 || obj
									.getObjectType() == 17)) {
						long relationPos = ShapeLayoutUtil.getPositionOf(doc, obj);
						TextFrame tf = (TextFrame) GeometryUtil.findFrame(host,
								relationPos, false);
						if (cellPos != null && tf != null) {
							int row = cellPos.getCursor().getRow();
							int column = cellPos.getCursor().getColumn();
							FrameCell textItem = (FrameCell) tf.getRow(row)
									.getCell(column);
							if (cellPos.getCursor().getState() == 0
									&& textItem != null
									&& textItem.getContent() instanceof LayoutElement) {
								Point2D.Float llastPoi = host.getCaret()
										.getLastPoint();
								Bounds rBounds = TableHelper.getCellBounds(host,
										new Bounds(), true, llastPoi,
										relationPos);
								GroupLayoutItem group = LayoutUtils.getGroup(
										host, relationPos);
								if (rBounds != null && group != null) {
									Rectangle rect_ = new Rectangle(0, 0, 0, 0);
									// The cell bounds are shifted by the group's scaled origin so
									// the clip lines up with the group's local drawing space.
									rect_.setRect(rBounds.x - group.getX()
											* scale, rBounds.y - group.getY()
											* scale, rBounds.width,
											rBounds.height);
									graphics.clip(clip.createIntersection(rect_));
								}
							}
						}
					} else {
						int rows = cellPos != null ? (int) cellPos.getHeight() : 0;
						int cols = cellPos != null ? (int) cellPos.getWidth() : 0;
						LayoutNode node = cellPos != null ? cellPos.getContent()
								: null;
						if (node != null && node.getType() == 3) {
							Shape clip_ = ((LayoutElement) node).getClipShape();
							AffineTransform t_ = ((LayoutElement) node)
									.getClipTransform();
							AffineTransform t__ = graphics.getTransform();
							((LayoutElement) node).getClipStart();
							((LayoutElement) node).getClipEnd();

							if (clip_ != null
									&& (!(graphics instanceof PooledGraphics)
											|| (Object) graphics.getDelegate() instanceof SunGraphics2D
											|| OfdExporter.isOfdGraphics(graphics) || doc
											.getSettings().isExporting())) {
								if (obj.getObjectType() == 1) {
									Rectangle bounds = clip_.getBounds();
									// The clip bounds are moved by the difference between the
									// current translation and the one recorded with the clip, so
									// they line up under the current transform.
									bounds.x = (int) (bounds.x - (t__
											.getTranslateX() - t_
											.getTranslateX()));
									bounds.y = (int) (bounds.y - (t__
											.getTranslateY() - t_
											.getTranslateY()));
									graphics.setClip(bounds);
								} else {
									Rectangle r_ = clip_.getBounds();
									if (OfdExporter.isOfdGraphics(graphics)) {
										r_.x = (int) (r_.x - (t__
												.getTranslateX() - t_
												.getTranslateX()));
										r_.y = (int) (r_.y - (t__
												.getTranslateY() - t_
												.getTranslateY()));
									}
									// Rows feed the height and cols feed the width. When these are
									// zero, the fallback swaps the clip's width and height as the
									// code stands.
									int height = rows != 0 ? (int) (rows * scale)
											: r_.width;
									int width = cols != 0 ? (int) (cols * scale)
											: r_.height;
									graphics.clipRect(r_.x, r_.y, width, height);
								}
							}
						}
					}
				}
				// Frame boxes are recorded with their offset range. Later smart art or charts
				// linked into a frame can then be clipped to the box found by the search below.
				if (cell instanceof FrameLayoutBox) {
					int textCurX = (int) (cell.getX() + getSpacingRight());
					int textCurY = (int) (cell.getY() + getSpacingLeft());
					polygonBox.add(new Rectangle((int) (textCurX * scale),
							(int) (textCurY * scale),
							(int) (cell.getWidth() * scale),
							(int) (cell.getHeight() * scale)));
					minPos.add(cell.getStartOffset(doc));
					maxPos.add(cell.getEndOffset(doc));
				}

				boolean isCut = false;
				if (cell instanceof ShapeGroupItem
						&& (((ShapeGroupItem) cell).getData().isJalsaLio() || ((ShapeGroupItem) cell)
								.getData().isChartType())) {
					// 二分查找链入此图形的文本框
					long position = cell.getEndOffset(doc);
					int minIndex = 0;
					int maxIndex = maxPos.size() - 1;
					while (minIndex <= maxIndex) {
						int mid = (minIndex + maxIndex) / 2;
						if (maxPos.get(mid) >= position) {
							maxIndex = mid - 1;
							// Binary search for the first entry whose end offset is at or after
							// this object's end offset. It relies on maxPos being ascending, which
							// holds because frame boxes are appended in cell list order.
							continue;
						}
						minIndex = mid + 1;
					}
					// minIndex lands in 0..maxPos.size(). With ends [10, 20, 30] and position 15
					// it is 1. It only counts as a hit if that box's range [minPos, maxPos)
					// contains the position; otherwise the object is not clipped to any text box.
					int end = minIndex;
					if (end > -1 && end < maxPos.size()
							&& minPos.get(end) <= position
							&& maxPos.get(end) > position) {
						isCut = true;
						graphics.clip(polygonBox.get(end));
					}
				}
				if (lm == null) {
					if (!reversed) {
						cell.applyFormat(host, graphics, dc, scale);
					}
				} else if (cell.getType() != 49) {
					// When reversed is false this draws every item whose layout type is not 4;
					// when reversed is true it draws only type 4. The two passes together cover
					// each item once.
					if (reversed ^ lm.getLayoutType() != 4) {
						if (drawB) {
							FlowUtil.prepareDraw(this, cell, null, scale, true);
						}
						cell.applyFormat(host, graphics, dc, scale);
					}
				} else {
					if (obj.isSelected()) {
						shape_selected = cell;
						selectedNum++;
					}
					// Seal objects (type 20000 and up) are drawn only in the reversed pass. Any
					// other object is drawn in the pass matching its type-4 status. In addition it
					// needs picture clip mode, or a type other than 6, or a forward pass on an
					// unanchored cell.
					if (obj.getObjectType() >= 20000 && obj.isSeal() ? reversed
							: !(reversed ^ type == 4)
									&& (isPictureClip || type != 6 || !reversed
											&& !cell.isAnchored())) {
						long region = PositionUtil.getRegion(cell
								.getStartOffset(doc));
						boolean specialRegion = region == 2305843009213693952L
								|| region == 1152921504606846976L;
						if (drawB) {
							ISolidObject data = (ISolidObject) cell.getData();
							if (data != null && data.getObjectType() == 22) {
								ISolidObject[] objects = data.getObjects();
								if (objects != null) {
									int length = objects.length;
									for (int i = 0; i < length; i++) {
										if (objects[i] != null) {
											SolidContentInterface content = objects[i]
													.getDataByPointer();
											if (content instanceof ShapeContent) {
												LayoutNode layout = ((ShapeContent) content)
														.getLayout();
												if (layout != null
														&& layout.getType() == 18) {
													nestedLayout = (NestedLayout) layout;
													nestedLayout.setClipOwner(this);
												}
											}
										}
									}
								}
							} else {
								LayoutNode layout = cell.getContent();
								if (layout != null && layout.getType() == 18) {
									nestedLayout = (NestedLayout) layout;
									nestedLayout.setClipOwner(this);
								}
							}
							if (specialRegion) {
								FlowUtil.prepareDraw(this, cell, null, scale,
										true);
							}
						}
						// 左右两侧额外占用的宽度
						float[] margins = new float[2];
						if (obj.isComposite()) {
							ISolidObject[] directChild = obj.getDirectChild();
							if (directChild != null) {
								// For a composite, each side takes the largest margin over all
								// direct children, so the widest child decides the extra width.
								for (int i = 0; i < directChild.length; i++) {
									SolidContentInterface content = directChild[i]
											.getDataByPointer();
									if (content instanceof ShapeContent) {
										float[] childMargins = ((ShapeContent) content)
												.getMargins();
										margins[0] = Math.max(margins[0],
												childMargins[0]);
										margins[1] = Math.max(margins[1],
												childMargins[1]);
									}
								}
							}
						} else {
							SolidContentInterface content = obj
									.getDataByPointer();
							if (content instanceof ShapeContent) {
								margins = ((ShapeContent) content).getMargins();
							}
						}
						Rectangle2D.Float showBounds = obj.getShowBounds();
						if ((sView.isDndDragging() || sView.isDraging())
								&& obj.getTempObject() != null) {
							showBounds = obj.getTempObject().getShowBounds();
						}
						Rectangle2D.Float widened = null;
						// Child margins widen the bounds horizontally only. For example x=100,
						// width=50 with margins {5, 8} gives x=95, width=63.
						if (margins[0] != 0.0F || margins[1] != 0.0F) {
							widened = new Rectangle2D.Float(showBounds.x,
									showBounds.y, showBounds.width,
									showBounds.height);
							widened.x -= margins[0];
							widened.width += margins[0] + margins[1];
						}
						Rectangle2D.Float objectBound = widened != null ? widened
								: showBounds;
						Rectangle2D.Float picBounds = null;
						if (isPictureClip) {
							picBounds = shapeMediator.getPicObj().getShowBounds();
						}
						// 判断裁剪区域与图形对象范围是否相交
						boolean isInterSect = !(cell.getParent() == this
								&& !objectBound.intersects(clipX / scale,
										clipY / scale, clipW / scale, clipH
												/ scale) && (!isPictureClip || !picBounds
								.intersects(clipX / scale, clipY / scale,
										clipW / scale, clipH / scale)));
						if (isInterSect || appContext.doubleEditing) {
							if (type != 6 && !ShapeUtils.isActiveInView(sView, obj)
									|| SelectionUtil.canShowSelection(host)) {
								if (obj.isChartType() && !isCut) {
									Rectangle2D clipRect = null;
									if (appContext.editorType == 0) {
										AppContext2 chartEditor = (AppContext2) appContext
												.getAttribute("mainChartEditor");
										IShapeMediator childSM = chartEditor == null ? null
												: chartEditor.getShapeMediator();
										if (childSM != null) {
											clipRect = (Rectangle2D) ShapeUtils
													.getChartClip(host, obj,
															childSM.getViewPortSize());
										}
									} else {
										clipRect = (Rectangle2D) ShapeUtils
												.getChartClip(host, obj,
														shapeMediator
																.getViewPortSize());
									}
									ColumnModel column = CellUtil.getColumns(host);
									float[] solidSpace = column == null ? null
											: column.getSpaces();
									// With more than one column and the object outside a table,
									// the chart is clipped at the first column spacing plus its
									// position. Direction 0 limits the width; any other direction
									// limits the height.
									if (!inTable && solidSpace != null
											&& solidSpace.length > 1) {
										int clumns = column.getDirection();
										int spaceleft = DlgUtility
												.toPixels(solidSpace[0]);
										if (clumns == 0) {
											graphics.setClip(clipRect
													.createIntersection(new Rectangle(
															0,
															0,
															(int) ((spaceleft + obj
																	.getX()) * scale),
															(int) clipRect
																	.getHeight())));
										} else {
											graphics.setClip(clipRect
													.createIntersection(new Rectangle(
															0,
															0,
															(int) clipRect
																	.getWidth(),
															(int) ((spaceleft + obj
																	.getY()) * scale))));
										}
									}
									if (inTable
											&& cellPos != null
											&& (!(graphics instanceof PooledGraphics) || !(graphics
													.getDelegate() instanceof PrinterGraphics))) {
										LayoutUtils.getItem(host, pos, false);
										int height = (int) cellPos.getHeight();
										int width = (int) cellPos.getWidth();
										int x = (int) cellPos.getX();
										int y = (int) cellPos.getY();
										cellPos.getContent();
										// 累加到本对象为止的各级父节点偏移
										for (LayoutNode parent = cellPos
												.getParent(); !(parent instanceof CellBorder); parent = parent
												.getParent()) {
											x = (int) (x + parent.getX());
											y = (int) (y + parent.getY());
										}
										clip = new Rectangle((int) (x * scale),
												(int) (y * scale),
												(int) (width * scale),
												(int) (height * scale));
										graphics.setClip(clipRect
												.createIntersection(clip));
									}
								}
								cell.applyFormat(host, graphics, dc, scale);
							} else {
								Rectangle2D.Float origRectangle = new Rectangle2D.Float();
								ShapeLayoutUtil.getOriginalBounds(obj,
										origRectangle);
								Rectangle2D.Float post2 = cell.getRect();
								float orig_x = (post2.x - origRectangle.x)
										* scale;
								float orig_y = (post2.y - origRectangle.y)
										* scale;
								boolean move = isMobilePreview
										&& cell instanceof FrameItem;

								LayoutNode p = cell.getParent();
								// For items nested below another kind of parent, the offsets
								// accumulated along the way are added. If the walk runs out of
								// parents before reaching this group or one of its type, the item
								// is skipped.
								if (p != this && p.getType() != getType()) {
									// 递归向上获得被替换节点距离
									float orig_x_ = 0.0F;
									float orig_y_ = 0.0F;
									for (; p != null && p != this
											&& p.getType() != getType()
											&& (!move || p.getType() != 8); p = p
											.getParent()) {
										orig_x_ += p.getX();
										orig_y_ += p.getY();
									}
									if (p == null) {
										continue;
									}
									// 获得位置上原来的锁定点的相对偏移
									float curA = cell.getX();
									float curB = cell.getY();
									float orgA = cell.getOffsetX(false);
									float orgB = cell.getOffsetY(false);
									// The translation is corrected only when the drift from the
									// original anchor point is at least one whole unit on either
									// axis.
									if ((int) Math.abs(orig_x_ + curA - orgA) > 0
											|| (int) Math.abs(orig_y_ + curB
													- orgB) > 0) {
										float z = orig_x_ + (curA - orgA);
										float z2 = orig_y_ + (curB - orgB);
										orig_x += z * scale;
										orig_y += z2 * scale;
									}
								}
								AffineTransform orig_transform = null;
								// The translation is undone right after drawing so later cells
								// keep the shared transform. In mobile preview, frame items are
								// not translated.
								if (!move && (orig_x != 0.0F || orig_y != 0.0F)) {
									orig_transform = graphics.getTransform();
									graphics.translate(orig_x, orig_y);
								}
								cell.applyFormat(host, graphics, dc, scale);
								if (orig_transform != null) {
									graphics.setTransform(orig_transform);
								}
							}
						}
					}
				}
			}
		}
		// The clip owner is cleared once all cells are drawn. Only the last nested layout that was
		// found is reset here.
		if (nestedLayout != null) {
			nestedLayout.setClipOwner(null);
		}
		// The saved page clip is restored before overlays, so temporary objects and selection
		// frames are not limited by the last cell's clip.
		graphics.setClip(temp == null ? clip : temp);

		// 画布中子对象的临时对象（拖动中）单独绘制
		boolean tempDrawn = false;
		ISolidObject selectShape = shape_selected != null ? (ISolidObject) shape_selected
				.getData() : null;
		// Temporary drag copies of canvas children are drawn here. Once any is drawn, the
		// selection frames are skipped.
		if (selectShape != null && selectShape.isCanvasObject()) {
			ISolidObject children[] = selectShape.getDirectChild();
			if (children != null) {
				for (int i = 0, length = children.length; i < length; i++) {
					if (children[i].getTempObject() != null) {
						ShapeUtils.drawTempObject(sView, graphics,
								children[i].getTempObject(), scale, scale, null);
						tempDrawn = true;
					}
				}
			}
		}
		// 最后绘制被选中对象的选中框
		if (!reversed
				&& (!graphics.isPreview()
						|| graphics.isPreview()
						&& host.getMainControl().getViewSettings().mode != 0
						&& !EditorHelper.isReadOnly(host.getMainControl()) && !isMobilePreview)
				&& SelectionUtil.canShowSelection(host)
				&& !tempDrawn) {
			drawPageObjects(graphics, doc, scale, cellList, selectedNum, host,
					sView, shape_selected);
		}
		graphics.setClip(clip);
	}

	private boolean marked = false;

	protected void drawPageObjects(FontConfig g2d, DocumentModel doc,
								   float zoom, List objs, int mode, TextEditor editor, ShapeView sv, ItemNode item) {
		long pos0, pos1;
		if (mode != 1) {
			for (int i = 0; i < objs.size(); i++) {
				ItemNode item1 = (ItemNode) objs.get(i);
				if (item1 != null && item1.getType() == 49 && item1.getIndex() >= 0) {// 非编辑状态下，被选中的自选图形绘制状选
					ISolidObject so = (ISolidObject) item1.getData();
					if (so != null && so.isSelected()) {
						ShapeLayoutUtil.paintDragOutline(sv, g2d, so, zoom,
								zoom, null);
					}
				} else if (item1 != null && item1.getKind() == 66 &&
						!item1.isMarked()) {// 绘制文本框选择边框
					((FrameLayoutBox) item1).paintSelection(g2d, zoom);
					if (TextFrameUtil.isCaretInFrame(editor, item1) &&
							!((ShapeMouseHandler) editor.getMarker()).getObjectHandler().isActive()) {
						pos1 = item1.getRangeEnd(doc);// 非编辑状态下文本框绘状编辑符
						long chr = doc.getCharAt(pos1 - 1);
						if (pos1 < chr) {
							LayoutNode nood1 = LayoutUtils.findItemAt(editor,
									pos1, false);
							float x = 0;
							while (nood1 != null && nood1.getType() == 66) {
								nood1 = nood1.getNext();
							}
							if (nood1 == null) {
								x = ShapeLayoutUtil.iconNormal.getIconWidth() / zoom;
								nood1 = item1;
							}
							float dx = 0f;
							float dy = 0f;
							LayoutNode node = item1.getParent();
							while (node != null && node != this && node.getType() != this.getType()) {
								dx += node.getX();
								dy += node.getY();
								node = node.getParent();
							}
							dx = dx * zoom;
							dy = dy * zoom;
							g2d.translate(dx, dy);
							ShapeLayoutUtil.paintEditIcon(editor,
									g2d,
									new Point2D.Float(nood1.getX() + x - 20,
											nood1.getY()), item1.getMargins().isAnchorLock());
							if (dx != 0 || dy != 0) {
								g2d.translate(-dx, -dy);
							}
						}
					}
				}
			}
		} else {
			if (item.getIndex() >= 0 &&
					(((ISolidObject) item.getData()).getObjectType() != 3 || ((ISolidObject) item.getData()).isTempObject())) {
				CaretState caret = editor.getCaret();
				pos0 = caret.getDot();
				if (EditorHelper.getStyleIndex(pos0) == 1 ||
						EditorHelper.getStyleIndex(pos0) == 2) {
					Point2D.Float pt = caret.getPoint();
					Anchor anchor = LayoutUtils.findNodeAtPoint(editor, pt.x / zoom, pt.y / zoom);
					if (anchor.getPageIndex() == pageIndex) {
						ShapeLayoutUtil.paintDragOutline(sv, g2d, (ISolidObject) item.getData(), zoom, zoom, null);
						if (defaultHandler == null || defaultHandler != anchor) {
							editor.repaint();
							defaultHandler = anchor;
						}
					}

				} else {
					ShapeLayoutUtil.paintDragOutline(sv, g2d, (ISolidObject) item.getData(), zoom, zoom, null);
				}
			}

		}
		if (mode == 1 && item.getIndex() >= 0) {
			ISolidObject obj = (ISolidObject) item.getData();
			LayoutParams p0 = obj.getLayoutByPointer();
			pos0 = doc.mapOffset(p0.getPositionID());
			if (obj.getPrintMode() == 1 && obj.getLayoutType() != 6 &&
					!((TextShapeMediator) editor.getShapeMediator()).isLocked()) {// 绘制编辑标识小图标
				Point2D pt = null;
				float dx = 0f, dy = 0f;
				LayoutNode node = item.getParent();
				if (node != null && node != this &&
						node.getType() != this.getType()) {
					while (node != null && node != this) {
						dx += node.getX();
						dy += node.getY();
						if (node.getType() == this.getType()) {
							break;
						}
						node = node.getParent();
					}
				}
				dx = dx * zoom;
				dy = dy * zoom;
				g2d.translate(dx, dy);
				pt = FlowUtil.getFlowPosition(editor, item.getParent(), p0, pos0);
				if (pt.getX() < 0) {
					pt.setLocation(ShapeLayoutUtil.iconNormal.getIconWidth(),
							pt.getY());
				}
				ShapeLayoutUtil.paintEditIcon(editor, g2d, pt, p0.isAnchorLock());
				if (dx != 0 || dy != 0) {
					g2d.translate(-dx, -dy);
				}
			}

			// 绘制图形选择控制点
			ISolidObject selected = ((ShapeEditView) sv).getEditObject();
			ISolidObject editObj =
					BarcodeUtils.isBarcode(selected) != null ? selected : null;
			if (editObj != null) {
				ShapeUtils.drawEditObject(sv, g2d, editObj, zoom, zoom,
						null, true);
			}
			if (ShapeUtils.isMainControlSelected(
					sv.getMediator().getMainControl(), obj)) {
				ShapeUtils.drawObjectFrame(sv, g2d, obj, zoom,
						zoom, null);
			}
			ShapeUtils.drawObjectOverlay(sv, g2d, obj, zoom,
					zoom, null);
			IShapeMediator med = ((TextEditor) getComponent()).getShapeMediator();
			if (sv != null && sv.isDrawAbsorb()) {
				AbsorbPointTool.drawObjectAbsorbPoints(g2d, med.getSelectedObjects(0), zoom, zoom, null, 0);
				if (mode == 1) {
					AbsorbPointTool.drawSelectedAbsorbPoint(g2d, med, zoom, zoom, null, 0);
				}
			}
		}


	}

	private void drawCommentMarks(FontConfig g2d, PaintParams params,
								  float x, float y, DocumentModel doc, float zoom,
								  boolean firstFlag, boolean pass,
								  boolean framePass) {
		List objs = this.getComments();
		if (objs == null || objs.size() == 0) {
			return;
		}
		TextEditor editor = (TextEditor) this.getComponent();
		DocumentPane pane = (DocumentPane) EditorHelper.getParentDocView(editor);
		boolean isEnable = true;
		if (pane != null && !pane.isEditable() ||
				editor.getTextPainter() != null &&
						editor.getTextPainter().hasUndo()) {
			isEnable = false;
		}
		if (!isEnable) {
			return;
		}
		TextStyleManager sm = (TextStyleManager) doc.getStyleManager();
		int type = doc.getViewMode();
		if (type == 1 || type == 3) {
			// 这两种视图模式下不绘制批注
			return;
		}
		int cnt = objs.size();
		Rectangle rect = g2d.getClipBounds();
		CommentSorter cav =
				(CommentSorter) doc.getHandler(3);
		Color defC = g2d.getColor();
		cav.getAuthorColor(((WpDocument) doc).getRevisionTracker().getRevisionSettings()[8]);
		boolean fm = g2d.isXorMode();
		for (int i = 0; i < cnt; i++) {
			ShapeObject item = (ShapeObject) objs.get(i);

			int author = item.getWpCommentAuthor();
			if (!((WpDocument) doc).getRevisionTracker().isAuthorVisible(author)) {
				// 该作者批注不显示
				continue;
			}
			TextContent data = (TextContent) item.getDataByPointer();
			if (data != null) {
				long start = doc.getPosition(item.getWpCommentStart());
				long end = doc.getPosition(item.getWpCommentEnd());
				long docStart = DocumentViewUtils.getStartPosition(doc, start);
				// 去掉末尾的终止符
				boolean isLast = (end - 1) > docStart &&
						doc.getCharAt(end - 1) == '\u0007';
				while (isLast) {
					end = end - 1;
					isLast = (end - 1) > docStart &&
							doc.getCharAt(end - 1) == '\u0007';
				}
				if (this.getFirstChild() instanceof LayoutBox &&
						this.getFirstChild().getNext() != null) {
					// 该 PageLayout 不是最后段，则取消段落标记
					end = end - 1;
				}
				if (start < 0 || end < 0) {
					continue;
				}
				if (start > end) {
					start = end;
				}
				if (firstFlag) {
					long attrBit = TextEditUtil.getTypeBits(start);
					boolean inHeaderFooter = attrBit == 1152921504606846976L ||
							attrBit == 2305843009213693952L;
					if (!inHeaderFooter && !framePass) {
						continue;
					}
					g2d.setXorMode(inHeaderFooter ^ pass);
				}
				Color commentColor = cav.getAuthorColor(author);
				int dsl = cav.getMarkerStyle();
				boolean changing = data.isEditing();
				if (((WpDocument) doc).getDocSettings().getAlignmentMode() != 1) {
					// 绘制批注的引导线
					g2d.setColor(commentColor);
					if (cav.isCommentVisible()) {
						DocumentHelper2.drawDottedConnector(type, changing, dsl, commentColor, g2d,
								start, end, editor, this, x, y, zoom);
					}
					DocumentHelper2.drawConnectorLine(type, changing, dsl, item, g2d,
							start, end, editor, this, x, y, zoom);
					// 绘制批注
					if (rect.intersects(item.getX() * zoom, item.getY() * zoom,
							item.getWidth() * zoom, item.getHeight() * zoom)) {
						cav.paintComment(item, g2d, start, start, editor, this, x,
								y, zoom, ShapeUtils.isOffscreen(g2d));
					}
				}
				g2d.setXorMode(fm);
			}
		}
		g2d.setColor(defC);
	}

	// 绘制页眉、页脚标记
	private void drawHeaderFooterLabel(FontConfig g2d, DocumentModel doc, PaintParams para,
									   ItemBand head, float zoom, boolean isPage, Shape clip) {
		// ================================================
		// 绘制标记的矩形框
		// ================================================
		int border = 3;
		float thick = DlgUtility.POINT_TO_PIXEL;
		if (borderPen == null) {
			borderPen = BorderStrokeFactory.createStroke(border, Color.black, thick);
		}
		BorderStroke pen = borderPen;

		TextEditor editor = (TextEditor) this.getComponent();
		if (editor != null && editor instanceof DocumentEditor &&
				((DocumentEditor) editor).isImeActive() &&
				((DocumentEditor) editor).getImeHandler().isFlagged(head)) {
			if (highlightPen == null) {
				highlightPen = BorderStrokeFactory.createStroke(2,
						DocumentGuard.guardColor,
						DocumentGuard.guardStyle);
			}
			pen = highlightPen;
		}

		if (highlightPen == null) {
			g2d.setXORMode(Color.white);
		}
		float px = head.getX() - 1f;
		float py = head.getY() - 1f;
		float pw = head.getWidth() + 1f;
		float ph = head.getHeight() + 1f;
		long bit = TextEditUtil.getTypeBits(head.getRangeStart(doc));
		// 标记离页面边缘太近时移入页面
		if (bit == 1152921504606846976L
				&& this.pageHeight - head.getY() < 30) {
			py = this.pageHeight - 30f / zoom;
		}

		if (bit == 2305843009213693952L &&
				head.getY() < 30) {
			py = 30f / zoom;
		}

		pen.setPosition(0);
		pen.drawStroke(g2d, px, py, pw, ph, zoom, clip);
		pen.drawStroke(g2d, px, py + ph, pw, ph, zoom, clip);
		pen.setPosition(1);
		pen.drawStroke(g2d, px, py, pw, ph, zoom, clip);
		pen.drawStroke(g2d, px + pw, py, pw, ph, zoom, clip);
		// ================================================
		// 确定当前节，用于显示节号及“与上一节相同”
		// ================================================
		long start = 0;
		LayoutNode first = this.getFirstChild();
		if (first != null) {
			LayoutNode child = first.getFirstChild();
			if (child == null) {
				child = this.getPrevious();
				if (child != null) {
					child = child.getFirstChild();
					if (child != null) {
						child = child.getFirstChild();
					}
				}
			}
			if (child != null) {
				start = child.getRangeStart(doc);
			} else {
				start = this.pageLayout.getPageCode(doc);
			}
		} else {
			start = this.pageLayout.getPageCode(doc);
		}
		int pageIdx = doc.getPageIndex(start);
		TextStyleManager sm = (TextStyleManager) doc.getStyleManager();
		// 是否首页不同
		boolean firstPageDiffers = sm.isLocked2(this.pageLayout.getPageStyle());
		// 是否奇偶页不同
		boolean oddEvenDiffers = sm.isHidden2((CellRef) doc);
		TextRun run = head.getAnchorInfo();
		StringBuffer text = new StringBuffer();
		int runID = 0;
		boolean same = false;
		if (isPage) {// 页眉
			if (firstPageDiffers && run ==
					TextEditUtil.getRunBeforeLevel2(doc, this.pageLayout)) {
				text.append("首页页眉");
				runID = 2;
			} else if (oddEvenDiffers) {
				if (run ==
						TextEditUtil.getRunBeforeLevel0(doc, this.pageLayout)) {
					text.append("偶数页页眉");
					runID = 0;
				} else {
					text.append("奇数页页眉");
					runID = 1;
				}
			} else {
				text.append("页眉");
				runID = 1;
			}
			same = TextEditUtil.checkRunStyle(doc, pageIdx, runID, 102);
		} else {// 页脚
			if (firstPageDiffers && run ==
					TextEditUtil.getRunAfterLevel2(doc, this.pageLayout)) {
				text.append("首页页脚");
				runID = 2;
			} else if (oddEvenDiffers) {
				if (run ==
						TextEditUtil.getRunAfterLevel0(doc, this.pageLayout)) {
					text.append("偶数页页脚");
					runID = 0;
				} else {
					text.append("奇数页页脚");
					runID = 1;
				}
			} else {
				text.append("页脚");
				runID = 1;
			}
			same = TextEditUtil.checkRunStyle(doc, pageIdx, runID, 103);
		}

		DoorData doorData = doc.getDocument();
		if (doorData != null && doorData.size() == 265537) {
			text.append("     ");
			try {
				text.append(doorData.getBinder().getContent()
						.getSegment((byte) 0, pageIdx).getText());
			} catch (Exception e) {
				g2d.setPaintMode();
			}
		} else if (doc.getPageCount() > 1) {
			text.append(' ');
			String se = "- 第 \u0001 节 -";
			int pos = se.indexOf((char) 0x01);
			if (pos > 0) {
				text.append(se.substring(0, pos));
			}
			text.append(Integer.toString(pageIdx + 1));
			if (pos + 1 < se.length()) {
				text.append(se.substring(pos + 1, se.length()));
			}
			text.append(' ');
		}
		int len = text.length();
		char[] data = new char[len];
		text.getChars(0, len, data, 0);
		// ================================================
		float x = 0, y = 0;
		Color color = g2d.getColor();
		Font font = g2d.getFont();

		Font defFont = DrawingDefaults.labelFont;
		CompositeFontMetrics cachedFontInfo = DrawingDefaults.baseFont;
		// ================================================
		// 绘制标记的文本
		// ================================================
		short texType = head.getAlignmentValue();
		float ty = 5;
		float tx = 10;
		int hor;
		int ver;

		if (texType == 1) {
			if (LayoutUtils.isRightToLeft()) {
				hor = 3;
				ver = 1;
				x = px + (pw + ty + cachedFontInfo.getHeight());
				y = py + (ph - tx);
			} else {
				hor = 2;
				ver = 1;
				x = px + (pw + ty + cachedFontInfo.getHeight());
				y = py + tx;
			}
		} else if (texType == 0) {
			if (LayoutUtils.isRightToLeft()) {
				hor = 2;
				ver = 51;
				x = px - ty;
				y = py + tx;
			} else {
				hor = 3;
				ver = 51;
				x = px - ty;
				y = py + (ph - tx);
			}
		} else {
			if (LayoutUtils.isRightToLeft()) {
				hor = 1;
				ver = 0;
				x = px + (pw - tx);
				y = py - ty;
			} else {
				hor = 0;
				ver = 0;
				x = px + tx;
				y = py - ty;
			}

		}

		g2d.setColor(Color.black);
		g2d.applyFont(defFont, FillStyle.DEFAULT);

		if (LayoutUtils.isRightToLeft()) {
			FontUtils.reverse(data, 0, data.length, 0);
		}

		int lineCnt = FontUtils.getLineCount(0, 25);
		LayoutUtils.drawStringRun(data, data.length, x * zoom, y * zoom, g2d,
				cachedFontInfo, null, 0, 0, (short) hor, (byte) ver,
				false, 0, lineCnt,
				1f);

		if (same) {
			data = "与上一节相同".toCharArray();
			if (LayoutUtils.isRightToLeft()) {
				FontUtils.reverse(data, 0, data.length, 0);
			}
			float w = LayoutUtils.measureString(null, data, 0, data.length,
					cachedFontInfo,
					FillStyle.DEFAULT, doc, null, null, null, 0f,
					null, 0, false, (byte) ver, (short) hor, 0, Float.MAX_VALUE, 0,
					(byte) 0, false, 0, true);
			if (texType == 1) {
				if (LayoutUtils.isRightToLeft()) {
					y = y + (w + 2 * tx - ph);
				} else {
					y = y + (ph - w - 2 * tx);
				}
			} else if (texType == 0) {
				if (LayoutUtils.isRightToLeft()) {
					y = y + (ph - w - 2 * tx);
				} else {
					y = y - (ph - w - 2 * tx);
				}
			} else {
				if (LayoutUtils.isRightToLeft()) {
					x = x + (w + 2 * tx - pw);
				} else {
					x = x + (pw - w - 2 * tx);
				}
			}
			LayoutUtils.drawStringRun(data, data.length, x * zoom,
					y * zoom, g2d, cachedFontInfo, null, 0, 0, (short) hor,
					(byte) ver,
					false, 0, lineCnt,
					1f);
		}
		g2d.setPaintMode();
		g2d.setFont(font);
		g2d.setColor(color);
	}

	private void fillPageBackground(FontConfig g2d, DocumentModel doc, float zoom) {
		Color temp = g2d.getColor();
		Container2 box = this.getLayoutContainer();
		CharStyle prop = null;
		if (box != null) {
			prop = box.getStyle();
		}
		if (prop != null && prop.baseline != 2) {
			TextEditor editor = (TextEditor) this.getComponent();
			if (prop.baseline == 1 ||
					!editor.getConfig().getSettings().isGridVisible()) {
				g2d.setColor(UIConstants.WINDOW_BACKCOLOR);
			} else {
				g2d.setColor(editor.getConfig().getSettings().getGridColor());//网格颜色
			}
			g2d.fillRect(0, 0, (int) (pageWidth * zoom), (int) (pageHeight * zoom));
		}
		g2d.setColor(temp);
	}

	private void drawPageBorder(FontConfig g2d, DocumentModel doc, float zoom) {
		Color temp = g2d.getColor();
		Container2 box = this.getLayoutContainer();
		CharStyle prop = null;
		if (box != null) {
			prop = box.getStyle();
		}
		if (prop != null && prop.baseline != 2) {
			TextEditor editor = (TextEditor) this.getComponent();
			int showBorder = editor.getConfig().pageBorderVisible ? 1 : 2;
			if (showBorder == 1) {
				g2d.setColor(PaintGraphics.pageBorderColor);
				g2d.drawRect(0, 0,
						(int) (pageWidth * zoom - 1),
						(int) (pageHeight * zoom - 1));
			} else {
				g2d.setColor(Color.black);
				g2d.drawRect(0, 0, (int) (pageWidth * zoom - 1),
						(int) (pageHeight * zoom - 1));
				g2d.fillRect(2, (int) (pageHeight * zoom),
						(int) (pageWidth * zoom), 2);
				g2d.fillRect((int) (pageWidth * zoom), 2, 2,
						(int) (pageHeight * zoom));
			}
		}
		g2d.setColor(temp);
	}

	public void paintPage(FontConfig g2d, DocumentModel doc, PaintParams para,
						  boolean isFidler, float zoom) {
		Color temp = g2d.getColor();
		Paint fillColor = null;
		Image fillImage = null;
		int patternStyle = 0;
		Container2 box = this.getLayoutContainer();
		CharStyle prop = null;
		if (box != null) {
			prop = box.getStyle();
			int fillType = box.getPatternMode();
			patternStyle = box.getPatternType();
			if (patternStyle == 3 && fillType == 3) {
				fillImage = box.getTileImage();
			} else {
				fillColor = box.getFillPaint();
			}
		}
		if ((fillImage != null || fillColor != null) && prop != null && prop.backFill && !ShapeUtil.isExporting()) {
			int split = 0;
			boolean isEd = PageLayout3.isShowable((TextEditor) getComponent(), doc, getState());
			if (split == 0 && isEd) {
				// 双页时只填充其中一侧
				int tabAlign = ((WpDocument) doc).getRevisionTracker().getWidthValue();
				float cw = PageLayout3.computeAvailableWidth(doc, getRangeStart(doc), this, tabAlign);
				if (((WpDocument) doc).getRevisionTracker().getMarginValue() == 1) {
					LayoutUtils.fillPatternArea(g2d, 0, 0, pageWidth - cw, pageHeight, zoom, box, fillColor, fillImage, patternStyle, isFidler);
				} else {
					LayoutUtils.fillPatternArea(g2d, cw, 0, pageWidth - cw, pageHeight, zoom, box, fillColor, fillImage, patternStyle, isFidler);
				}
			} else {
				LayoutUtils.fillPatternArea(g2d, 0, 0, pageWidth, pageHeight, zoom, box, fillColor, fillImage, patternStyle, isFidler);
			}
		}

		if (prop != null &&
				prop.baseline != 2 &&
				prop.useDefaultSize) {
			if (index == -1) {
				g2d.setColor(temp);
				return;
			}
			//游标或边框等在OFD中不需要导出。
			if (!OfdExporter.isOfdGraphics(g2d) &&
					!(g2d instanceof FontConfig && g2d.getTarget() instanceof OfdCanvas) &&
					!(g2d instanceof PooledGraphics)) {
				drawBorderLines(g2d, zoom);
			}
		}

		g2d.setColor(temp);
	}

    private boolean collapsed;

    protected void drawBorderLines(Graphics g, float scale) {
        if (AppContext2.hideGuides) {
            return;
        }
        Color color = g.getColor();
        g.setColor(Color.lightGray);
        final int CROP_MARKER_LENGTH = UIConstants.DPIAdjust(24);
        getDocument().getEditor().getBorderType(getTextRun());
        int useStoredGaps = 0;
        // useStoredGaps is always 0, so the top and bottom offsets are always measured from the
        // cell format, never taken from spacingLeft or bottomEdge.
        float y = useStoredGaps != 0 ? spacingLeft : measureTopWidth();
        // Each corner gets an L-shaped crop mark CROP_MARKER_LENGTH pixels long. A mark is drawn
        // only where both the vertical and the horizontal inset are positive.
        if (y > 0.0F && left > 0.0F) {
            g.drawLine(
                    (int) (left * scale),
                    (int) ((y - CROP_MARKER_LENGTH) * scale),
                    (int) (left * scale),
                    (int) (y * scale));
            g.drawLine(
                    (int) ((left - CROP_MARKER_LENGTH) * scale),
                    (int) (y * scale),
                    (int) (left * scale),
                    (int) (y * scale));
        }
        if (y > 0.0F && leftGap > 0.0F) {
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) ((y - CROP_MARKER_LENGTH) * scale),
                    (int) ((width - leftGap) * scale),
                    (int) (y * scale));
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) (y * scale),
                    (int) ((width - leftGap + CROP_MARKER_LENGTH) * scale),
                    (int) (y * scale));
        }
        float bh = useStoredGaps != 0 ? bottomEdge : measureBottomWidth();
        if (bh > 0.0F && left > 0.0F) {
            g.drawLine(
                    (int) (left * scale),
                    (int) ((height - bh) * scale),
                    (int) (left * scale),
                    (int) ((height - bh + CROP_MARKER_LENGTH) * scale));
            g.drawLine(
                    (int) ((left - CROP_MARKER_LENGTH) * scale),
                    (int) ((height - bh) * scale),
                    (int) (left * scale),
                    (int) ((height - bh) * scale));
        }
        if (bh > 0.0F && leftGap > 0.0F) {
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) ((height - bh) * scale),
                    (int) ((width - leftGap) * scale),
                    (int) ((height - bh + CROP_MARKER_LENGTH) * scale));
            g.drawLine(
                    (int) ((width - leftGap) * scale),
                    (int) ((height - bh) * scale),
                    (int) ((width - leftGap + CROP_MARKER_LENGTH) * scale),
                    (int) ((height - bh) * scale));
        }
        // Restores the caller's colour, because the Graphics object is shared.
        g.setColor(color);
    }

    protected void drawSeparator(Graphics g, float scale, DocumentModel doc, TextEditor editor, CharStyle charStyle) {
        if (0 != 0) {
            return;
        }
        if (!PageLayout3.isShowable(editor, doc, charStyle)) {
            return;
        }
        int rowAlign = ((WpDocument) doc).getRevisionTracker().getWidthValue();
        // The separator is drawn at the available width. It is measured from the right edge when
        // the page direction is 1, otherwise from the left edge.
        float maxWidth = PageLayout3.computeAvailableWidth(doc, getStartOffset(doc), this, rowAlign);
        Color color = g.getColor();
        g.setColor(Color.lightGray);
        if (((WpDocument) doc).getRevisionTracker().getMarginValue() == 1) {
            g.drawLine((int) ((width - maxWidth) * scale), 0,
                    (int) ((width - maxWidth) * scale), (int) (height * scale));
        } else {
            g.drawLine((int) (maxWidth * scale), 0, (int) (maxWidth * scale), (int) (height * scale));
        }
        g.setColor(color);
    }

    private float measureBottomWidth() {
        DocumentModel doc = getDocument();
        TextRun run = getTextRun();
        if (run == null) {
            return 0.0F;
        }
        CellRef cellRef = run.getCellRef();
        CellFormat cellAttr = doc.getEditor();
        // Border widths are in points and are converted to pixels here. With no text run the width
        // is 0, so no bottom marks are drawn.
        return cellAttr.getBottomWidth(cellAttr.getBorderData(cellRef)) * DlgUtility.POINT_TO_PIXEL;
    }

    private float measureTopWidth() {
        DocumentModel doc = getDocument();
        TextRun run = getTextRun();
        if (run == null) {
            return 0.0F;
        }
        CellRef cellRef = run.getCellRef();
        CellFormat cellAttr = doc.getEditor();
        short[] borderData = cellAttr.getBorderData(cellRef);
        float topWidth = cellAttr.getTopWidth(borderData);
        // For direction 1 the top margin is added to the top border width, so the marks sit below
        // the margin.
        if (cellAttr.getDirection((CellRef) doc) == 1) {
            topWidth += cellAttr.getTopMargin(borderData);
        }
        return topWidth * DlgUtility.POINT_TO_PIXEL;
    }

    private void drawCaption(FontConfig font, DocumentModel doc) {
        Container2 caption = getParent();
        // 47 is the type of a caption container
        if (caption != null && caption.getType() == 47) {
            Color oldColor = font.getColor();
            font.setColor(Color.black);
            // The caption is drawn at 9 points in the default font, centred on the cell width,
            // with its baseline 15 pixels from the top. The previous font colour is restored
            // afterwards, but the font is not.
            String label = ((CaptionNode) caption).getCaptionText(depth, index);
            float top = 15.0F;
            float x = width / 2.0F;
            FamilyFont f = FontCache.getFamilyFont(FontNames.PRIMARY_ASIAN_FONT, 0, 9.0F * DlgUtility.POINT_TO_PIXEL);
            x -= FontCache.getFamilyMetrics(f).stringWidth(label) / 2.0F;
            font.setFont(f);
            font.drawString(label, x, top);
            font.setColor(oldColor);
        }
    }

    @Override
    public void updateFrame(ParaStyle paraAttr, boolean isHeader) {
        // With no background style the frame is cleared, so drawCellContent draws nothing.
        WpCellStyle style = paraAttr.background;
        if (style == null) {
            frame = null;
        } else {
            BorderStroke lineLeft = null;
            BorderStroke lineRight = null;
            BorderStroke lineTop = null;
            BorderStroke lineBottom = null;
            BorderCorner lineLT = null;
            BorderCorner lineLB = null;
            BorderCorner lineRT = null;
            BorderCorner lineRB = null;
            if (style.leftLine != null) {
                lineLeft = BorderStrokeFactory.create(style.leftType, style.leftScale, style.leftWeight);
            }
            // Types 212 and 213 are swapped for the right and bottom sides. This writes back into
            // the shared style object, so every call flips them again.
            if (style.rightLine != null) {
                // the right side uses the mirrored dash pattern
                if (style.rightType == 212) {
                    style.rightType = 213;
                } else if (style.rightType == 213) {
                    style.rightType = 212;
                }
                lineRight = BorderStrokeFactory.create(style.rightType, style.rightScale, style.rightWeight);
            }
            if (style.topLine != null) {
                lineTop = BorderStrokeFactory.create(style.topType, style.topScale, style.topWeight);
                if (lineTop != null) {
                    lineTop.setStyle(1);
                }
            }
            if (style.bottomLine != null) {
                if (style.bottomType == 212) {
                    style.bottomType = 213;
                } else if (style.bottomType == 213) {
                    style.bottomType = 212;
                }
                lineBottom = BorderStrokeFactory.create(style.bottomType, style.bottomScale, style.bottomWeight);
                if (lineBottom != null) {
                    lineBottom.setStyle(1);
                }
            }
            // Each corner joins the two strokes that meet there. A side without a line passes
            // null.
            lineLT = BorderStrokeFactory.createCorner(null, lineLeft, lineTop, null);
            lineLB = BorderStrokeFactory.createCorner(null, null, lineBottom, lineLeft);
            lineRT = BorderStrokeFactory.createCorner(lineTop, lineRight, null, null);
            lineRB = BorderStrokeFactory.createCorner(lineBottom, null, null, lineRight);
            // A style limited to header cells or to body cells gets no frame in the other kind of
            // cell. If both flags are set, or neither is, the frame is always kept.
            if ((style.headerOnly && !style.bodyOnly && !isHeader) || (style.bodyOnly && !style.headerOnly && isHeader)) {
                frame = null;
            } else {
                // A missing top or bottom line uses -0.5 in place of its distance. A missing left
                // or right line uses 0.
                float topSize = lineTop != null ? style.topDistance : -0.5f;
                float bottomSize = lineBottom != null ? style.bottomDistance : -0.5f;
                float leftSize = lineLeft != null ? style.leftDistance : 0f;
                float rightSize = lineRight != null ? style.rightDistance : 0f;
                frame = new PooledFrameBorder(
                        lineTop, lineLeft, lineBottom, lineRight,
                        style.distanceMode, style.topDistance, style.leftDistance, style.bottomDistance, style.rightDistance,
                        style.fillColor, style.fillPattern, style.patternColor,
                        style.shadowed, style.shadowColor);
                ((PooledFrameBorder) frame).setDistances(style.distanceMode, topSize,
                        leftSize, bottomSize, rightSize);
                ((PooledFrameBorder) frame).setCorners(lineLT, lineLB, lineRB, lineRT);
                ((PooledFrameBorder) frame).setInsets(0.0F, -1.0F, -1.0F, 0.0F);
                ((PooledFrameBorder) frame).offsetZ = LayoutUtils.computeIndent(getDocument(), null,
                        paraAttr.firstIndent, paraAttr.bottom, paraAttr.right, (TextEditor) getView());
            }
        }
    }

    protected void drawCellContent(FontConfig g, LayoutParams constraint, float offsetX, float offsetY, float width, float height, float scale, Shape clip) {
        if (frame != null) {
            PooledFrameBorder border = (PooledFrameBorder) frame;
            float x;
            float y;
            float w;
            float h;
            // With side 0 the frame wraps the content area inside the four margins and grows
            // outward by each border's distance and line size.
            if (border.side == 0) {
                x = left - border.left - border.getLeftSize();
                y = spacingLeft - border.top - border.getTopSize();
                w = width - left - leftGap + border.left + border.right + border.getLeftSize() + border.getRightSize();
                h = height - spacingLeft - bottomEdge + border.top + border.bottom + border.getTopSize() + border.getBottomSize();
                // An active right band stretches the frame down to that band's bottom edge. An
                // active left band stretches it up to that band's top edge. h is updated before y
                // so that the old y is still used for the extra height.
                if (border.leftVisible && backLayer != null && backLayer.isVisibleFlag()) {
                    h = backLayer.getY() + backLayer.getHeight() - y + border.bottom + border.getBottomSize();
                }
                if (border.rightVisible && frontLayer != null && frontLayer.isVisibleFlag()) {
                    h += y - frontLayer.getY() + border.top + border.getTopSize();
                    y = frontLayer.getY() - border.top - border.getTopSize();
                }
            } else {
                // Otherwise the frame is inset from the whole cell. offsetZ shifts x only when the
                // page direction is 0, but it always reduces the width.
                int direction = ((WpDocument) getDocument()).getRevisionTracker().getMarginValue();
                x = border.left + (direction == 0 ? border.offsetZ : 0.0F);
                y = border.top;
                w = width - border.offsetZ - border.left - border.right - (border.stretch ? border.getRightSize() : 0.0F);
                h = height - border.top - border.bottom - (border.stretch ? border.getBottomSize() : 0.0F);
            }
            border.paintFrame(g, x, y, w, h, scale, clip);
        }
    }

    @Override
    public float getLeftBorderExtent() {
        // The left border extent comes from the front band and the right one from the back band. A
        // missing band gives 0.
        if (frontLayer != null) {
            return frontLayer.getExtent((byte) 1);
        }
        return 0.0F;
    }

    @Override
    public float getRightBorderExtent() {
        if (backLayer != null) {
            return backLayer.getExtent((byte) 1);
        }
        return 0.0F;
    }

    public float getLeftBorderOffset() {
        if (frontLayer != null) {
            return frontLayer.getExtent((byte) 0);
        }
        return 0.0F;
    }

    public float getRightBorderOffset() {
        if (backLayer != null) {
            return backLayer.getExtent((byte) 0);
        }
        return 0.0F;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }

    public void setLeftBorder(ItemBand border) {
        frontLayer = border;
    }

    @Override
    public ItemBand getLeftBorder() {
        return frontLayer;
    }

    public boolean hasLeftBorder() {
        return frontLayer != null ? frontLayer.isVisibleFlag() : false;
    }

    public boolean hasRightBorder() {
        return backLayer != null ? backLayer.isVisibleFlag() : false;
    }

    public void setRightBorder(ItemBand border) {
        backLayer = border;
    }

    @Override
    public ItemBand getRightBorder() {
        return backLayer;
    }

    @Override
    public boolean contains(long pos, boolean correct) {
        // Picks where to search from the part flag of pos: the left band, the right band, or
        // otherwise the chain of children from the first child. Only that chain is walked, so the
        // first hit returns true and an empty chain returns false.
        LayoutNode child = null;
        long partId = TextEditUtil.getTypeBits(pos);
        // the part flag tells whether the position lies in the left or the right border band
        if (partId == 1152921504606846976L) {
            child = frontLayer;
        } else if (partId == 2305843009213693952L) {
            child = backLayer;
        } else {
            child = getFirstChild();
        }
        while (child != null) {
            if (child.contains(pos, correct)) {
                return true;
            }
            child = child.getNext();
        }
        return false;
    }

    @Override
    public long findInBorders(long pos, boolean points, boolean[] correct, byte dir, float x, float y, boolean isPre, boolean isNext) {
        long fr;
        if (pos == -1L) {
            fr = backLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
        } else {
            fr = frontLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
        }
        return fr;
    }

    @Override
    public long findPosition(long pos, boolean points, boolean[] correct, byte dir, float x, float y, boolean isPre, boolean isNext) {
        // A negative position means entering the cell from outside. The probe point is moved to
        // the edge it comes in from: y is set to the height for direction 0, to 0 for directions 2
        // and 4, x is set to 0 for direction 1, and x is set to the width for any other direction.
        // Then the nearest position is resolved there.
        if (pos < 0L) {
            if (dir == 0) {
                y = height;
            } else if (dir != 2 && dir != 4) {
                if (dir == 1) {
                    x = 0.0F;
                } else {
                    x = width;
                }
            } else {
                y = 0.0F;
            }
            return resolveEdgePosition(-1L, x, y, 0.0F, 0.0F, correct, dir == 4);
        }
        long code = TextEditUtil.getTypeBits(pos);
        long r = -1L;
        // A position in the left band is searched there first. A result of -2 is passed on to the
        // right band, so it can continue from the left band's far edge.
        if (code == 1152921504606846976L) {
            long fr = frontLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
            if (fr == -2L) {
                fr = backLayer.findPosition(fr, points, correct, dir, x, y, isPre, isNext);
            }
            return fr;
        }
        if (code == 2305843009213693952L) {
            // Right-band positions fall back the other way. A result of -1 from the right band is
            // handed to the left band.
            long fr = backLayer.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
            if (fr == -1L) {
                fr = frontLayer.findPosition(fr, points, correct, dir, x, y, isPre, isNext);
            }
            return fr;
        }
        // Directions 0, 2 and 4 always search along the flow. Directions 1 and 3 search across it
        // unless mode is 2 or 3, in which case they search along it too. Any other direction
        // returns -1.
        switch (dir) {
            case 0:
            case 2:
            case 4:
                r = findInFlow(pos, points, correct, dir, x, y, isPre, isNext);
                break;
            case 1:
            case 3:
                if (mode != 2 && mode != 3) {
                    r = findAcrossFlow(pos, points, correct, dir, x, y, isPre, isNext);
                    break;
                }
                r = findInFlow(pos, points, correct, dir, x, y, isPre, isNext);
                break;
            default:
                break;
        }
        return r;
    }

    @Override
    public long findInFlow(long pos, boolean points, boolean[] correct, byte dir, float x, float y, boolean isPre, boolean isNext) {
        // Only the first child that contains pos is searched. A negative result from it makes the
        // search go on in a neighbouring child that covers the probe point. The search runs
        // forward when the result is -2 and backward for any other negative result. If no child
        // contains pos, the result is -1.
        long fr = -1L;
        LayoutNode child = getFirstChild();
        while (child != null) {
            if (child.contains(pos, points)) {
                fr = child.findPosition(pos, points, correct, dir, x, y, isPre, isNext);
                LayoutNode next = null;
                if (fr < 0L && (next = findNeighbor(child, fr == -2L, x, y)) != null) {
                    fr = next.findPosition(fr, points, correct, dir, x, y, isPre, isNext);
                }
                break;
            }
            child = child.getNext();
        }
        return fr;
    }

    /**
     * Walks siblings from source, going forward when isWest is true and backward otherwise. It
     * skips siblings that share source's text run and returns the first one whose span on the flow
     * axis covers the target. For example, a sibling starting at 10 with an extent of 20 covers
     * targets from 10 to 30, inclusive at both ends.
     */
    private LayoutNode findNeighbor(LayoutNode source, boolean isWest, float x, float y) {
        if (isWest && source.getNext() == null && !isWest && source.getPrevious() == null) {
            return null;
        }
        TextRun run = source.getTextRun();
        int axis;
        float target;
        // For modes 0 and 1 the span is measured on axis 0 against x. For every other mode it is
        // measured on axis 1 against y.
        if (mode != 0 && mode != 1) {
            axis = 1;
            target = y;
        } else {
            axis = 0;
            target = x;
        }
        LayoutNode sibling = isWest ? source.getNext() : source.getPrevious();
        while (sibling != null) {
            if (sibling.getTextRun() != run) {
                float start = sibling.getStart((byte) axis);
                float end = sibling.getExtent((byte) axis) + start;
                if (start <= target && target <= end) {
                    return sibling;
                }
            }
            sibling = isWest ? sibling.getNext() : sibling.getPrevious();
        }
        return null;
    }

    @Override
    public long getFirstPosition() {
        // Returns the start offset of the first grandchild, or -1 when there is no first child or
        // that child has no children.
        LayoutNode row = getFirstChild();
        if (row != null) {
            LayoutNode cell = row.getFirstChild();
            if (cell != null) {
                return cell.getStartOffset(getDocument());
            }
        }
        return -1L;
    }

    @Override
    public void setMargins(float left, float leftGap, float topGap, float bottomGap) {
        this.left = left;
        this.leftGap = leftGap;
        spacingLeft = topGap;
        bottomEdge = bottomGap;
    }

    public void setStyleIndex(short index) {
        this.flags = index;
    }

    public short getStyleIndex() {
        return flags;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Each length is converted from the old factor to the new one. For example, left 30 at factor
     * 1.5 becomes 40 at factor 2.0. A factor of 0 gives infinity or NaN.
     */
    private void rescale(float factor, float newfactor) {
        left = left / factor * newfactor;
        leftGap = leftGap / factor * newfactor;
        spacingLeft = spacingLeft / factor * newfactor;
        bottomEdge = bottomEdge / factor * newfactor;
        width = width / factor * newfactor;
        height = height / factor * newfactor;
        anchorPos = anchorPos / factor * newfactor;
    }

	private static Anchor sharedAnchor;

	public boolean loadLayout(DocumentModel documentModel, PageLayoutView pageLayoutView, int i, Object[][] objects) {
		DoorData layoutData = documentModel.getDocument();
		ShapeAttributes attr = (ShapeAttributes) CellLookup.getValueAt(layoutData, 84, i);
		if (objects != null) {
			attr = (ShapeAttributes) objects[0][i];
		}
		textRun = (TextRun) CellLookup.getValueAt(layoutData, 101, attr.getZOrder());
		shapeType = attr.getShapeType();
		left = attr.getShiftX();
		leftGap = attr.getRotation();
		spacingLeft = attr.getShiftY();
		bottomEdge = attr.getScaleY();
		opacity = attr.getOpacity();
		lineWidth = attr.getLineWidth();
		anchorPos = attr.getMiterLimit();
		DoorShape[] groups = attr.getChildGroups();
		int j = 0;
		int k = attr.getSortIndex();
		boolean bl = false, bl1 = false;
		if (k >= 0) {
			ShapeAttributes attr1 = (ShapeAttributes) CellLookup.getValueAt(layoutData, 88, groups[k]
					.getColumnNumber());
			if (objects != null) {
				attr1 = (ShapeAttributes) objects[4][groups[k].getColumnNumber()];
			}
			TextRun xRun = (TextRun) CellLookup.getValueAt(layoutData, 102, attr1.getZOrder());
			frontLayer = (ItemBand) pageLayoutView.auxStore.get(xRun, documentModel);
			ItemBand frontBox1 = frontLayer;
			// A cached band is reused only when its shape points at the same column; otherwise a
			// new band is built, and it is stored in the shared cache only when none was cached
			// for this run.
			if (frontLayer == null || frontLayer.getShape().getColumnNumber() != groups[k].getColumnNumber()) {
				frontLayer = new ItemBand();
				frontLayer.setParent(this);
				frontLayer.init(documentModel, attr1, groups[k], this, pageLayoutView.hasCustomScale, pageLayoutView.pointScale,
						102, textRun);
				if (frontBox1 == null)
					pageLayoutView.auxStore.put(xRun, frontLayer, documentModel);
				bl = true;
			}
			// j counts the group slots used by the front and back bands, so the loop below starts
			// after them.
			j++;
		}
		
		int l = attr.getGroupId();
		if (l >= 0) {
			ShapeAttributes attr2 = (ShapeAttributes) CellLookup.getValueAt(layoutData, 89, groups[l]
					.getColumnNumber());
			if (objects != null) {
				attr2 = (ShapeAttributes) objects[5][groups[l].getColumnNumber()];
			}
			TextRun xRun = (TextRun) CellLookup.getValueAt(layoutData, 103, attr2.getZOrder());
			backLayer = (ItemBand) pageLayoutView.auxStore.get(xRun, documentModel);
			ItemBand frontBox1 = backLayer;
			if (backLayer == null || backLayer.getShape().getColumnNumber() != groups[l].getColumnNumber()) {
				backLayer = new ItemBand();
				backLayer.setParent(this);
				backLayer.init(documentModel, attr2, groups[l], this, pageLayoutView.hasCustomScale, pageLayoutView.pointScale,
						103, textRun);
				if (frontBox1 == null)
					pageLayoutView.auxStore.put(xRun, backLayer, documentModel);
				bl1 = true;
			}
			j++;
		}
		int i1 = groups.length;
		LayoutNode layoutNode2 = null;
		// Leading groups with style index -1 become a linked chain of LayoutBox children; the
		// chain stops at the first other style or at missing attributes.
		while (j < i1 && groups[j].getStyleIndex() == -1) {
			ShapeAttributes attr3 = (ShapeAttributes) CellLookup.getValueAt(layoutData, 85,
					groups[j].getColumnNumber());
			if (objects != null)
				attr3 = (ShapeAttributes) objects[1][groups[j].getColumnNumber()];
			if (attr3 == null)
				break;
			LayoutBox layoutBox = new LayoutBox();
			layoutBox.setParent(this);
			layoutBox.initFrom(documentModel, pageLayoutView, this, 101, attr3, groups[j], objects);
			if (layoutNode2 != null) {
				layoutBox.setPrevious(layoutNode2);
				layoutNode2.setNext(layoutBox);
			} else {
				setFirstChild(layoutBox);
			}
			layoutNode2 = layoutBox;
			j++;
		}
		DoorData data2 = documentModel.getLayoutData();
		// Factor that turns shape coordinates from points into pixels at the view's scale.
		float f = DlgUtility.POINT_TO_PIXEL / pageLayoutView.pointScale;

		// Remaining groups are embedded objects; a null entry ends the scan.
		for (int k1 = j; k1 < i1; ++k1) {
			DoorShape sh = groups[k1];
			if (sh == null)
				break;
			if (sh.getStyleIndex() != 5 && sh.getStyleIndex() != 11) {
				// comment and revision objects
				if (sh.getStyleIndex() == 9 || sh.getStyleIndex() == 10) {
					if (commentObjects == null)
						commentObjects = new ArrayList<>();
					int cnum = sh.getColumnNumber();
					ISolidObject obj = (ISolidObject) CellLookup.getValueAt(data2, sh.getStyleIndex() == 9 ? 65 : 62, cnum);
					if (obj != null) {
						documentModel.getStyleManager().getDepth(documentModel.getCharacterAttributes(getStartOffset(documentModel)));
						if (0 != 0) {
							obj.setTextAttLib(CellAttributes.resolveTextAttLib(obj.getShareAttLib(), obj.getTextAttRow(),
									obj.getTextAttLib(), 7));
							AttributeSet2 set = new AttributeSet2();
							documentModel.getStyleManager().fillAttributes(set, 7);
							documentModel.applyAttributes(((TextContent) obj.getDataByPointer()).getFirstRun().getStartPosition(documentModel), 1L, set);
						}
						commentObjects.add(obj);
						obj.setXY(sh.getLeft() * f, sh.getTop() * f);
						if (objects != null) {
							obj.setSize(sh.getWidth(), sh.getHeight());
						}
					}
				}
			} else {
				int cnum = sh.getColumnNumber();
				int type = 49;
				ISolidObject obj = (ISolidObject) CellLookup.getValueAt(data2, type, cnum);
				if (obj != null) {
					LevelMargins layout = obj.getLayoutByPointer();
					if (layout != null) {
						long posType = TextEditUtil.getTypeBits(documentModel.getPosition(layout.getPositionID()));
						List targets;
						// objects anchored in front of or behind the text go to the matching band
						if (posType == 1152921504606846976L && frontLayer != null) {
							targets = frontLayer.getItems();
							if (targets == null) {
								targets = new ArrayList<>();
								frontLayer.setItems(targets);
							} else if (frontLayer.findItem(obj) != null) {
								continue;
							}
						} else if (posType == 2305843009213693952L && backLayer != null) {
							targets = backLayer.getItems();
							if (targets == null) {
								targets = new ArrayList<>();
								backLayer.setItems(targets);
							} else if (backLayer.findItem(obj) != null) {
								continue;
							}
						} else {
							if (children == null)
								children = new ArrayList<>();
							targets = children;
						}
						ItemNode layoutObj = HandleFactory.buildHandle(obj, sh.getStyleIndex() == 5 ? this : null);
						layoutObj.setType(type);
						layoutObj.setRowIndex(cnum);
						if (layoutObj.getType() == 49)
							layoutObj.setHidden(!LayoutUtils.hasFlag(obj, 10));
						if (targets != null) {
							float x = sh.getLeft() * f;
							float y = sh.getTop() * f;
							if (obj.isGroup()) {
								// A group object lying left of or above half a pixel aborts the
								// whole load with false, leaving fields set so far in place.
								if (x < 0.5)
									return false;
								if (y < 0.5)
									return false;
							}
							obj.setFcNeedBool(false);
							Rectangle2D rect = obj.getShowBounds(3);
							// The stored offset is the shape position minus the object's
							// visible-bounds origin, plus its location point when present. For
							// example, x 100 with bounds x 4 and point x 2 gives px 98.
							float px = (float) (x - rect.getX());
							float py = (float) (y - rect.getY());
							Point2D point = obj.getLocationPoint();
							if (point != null) {
								px = (float) (px + point.getX());
								py = (float) (py + point.getY());
							}
							// Only style index 5 objects are added to the target list; style 11
							// objects still get a position and coordinate state but are not kept
							// here.
							if (sh.getStyleIndex() == 5)
								targets.add(layoutObj);
							
							layoutObj.setPosition(new Point2D.Float(px, py));
							layout.setCoordinateState((byte) 2);
						}
					}
				}
			}
		}
		
		index = attr.getTag();
		flagged = attr.isVisible();
		
		if (pageLayoutView.hasCustomScale)
			rescale(pageLayoutView.pointScale, DlgUtility.POINT_TO_PIXEL);
		
		AttrStyleManager styleManager = (AttrStyleManager) documentModel.getStyleManager();	
		// A zero opacity or line width means it was not set, so both are recomputed from the
		// outline pattern in pixels, with opacity raised by the computed offset.
		if (opacity == 0f || lineWidth == 0f) {
			short[] pattern = styleManager.getOutlinePattern(textRun.getCellRef());
			opacity = styleManager.getPageWidth(pattern) * DlgUtility.POINT_TO_PIXEL;
			lineWidth = styleManager.getPageHeight(pattern) * DlgUtility.POINT_TO_PIXEL;
			float xh = styleManager.getLeftMargin(pattern) * DlgUtility.POINT_TO_PIXEL;
			float ch = styleManager.getRightMargin(pattern) * DlgUtility.POINT_TO_PIXEL;
			float off = LayoutUtils.computeOffset(documentModel, null, opacity, xh, ch,
					(TextEditor) getComponent());
			opacity += off;
		}

		byte depth = (byte) styleManager.getDepth(textRun.getCellRef());
		byte height = (byte) styleManager.getHeight(textRun.getCellRef());
		
		// flags is 1 for depth 1 or 3, 0 for depth 2, and 2 otherwise, including when height or
		// depth is 0 or depth is 4.
		if (height != 0 && depth != 0 && depth != 4) {
			if (depth == 1 || depth == 3) {
				flags = 1;
			} else if (depth == 2) {
				flags = 0;
			} else
				flags = 2;
		} else {
			flags = 2;
		}
		
		// Only bands created during this load take the alignment; reused bands keep theirs.
		if (bl) {
			frontLayer.alignValue = height == 0 ? (byte) 0 : depth;
		}
		if (bl1) {
			backLayer.alignValue = height == 0 ? (byte) 0 : depth;
		}

		ParaStyle para = null;
		CellRef ref = textRun.getCellRef();
		
		if (styleManager.getFontName2(ref) != null 
				|| styleManager.getFontFamily(ref) != null 
				|| styleManager.getFontStyle(ref) != null
				|| styleManager.getFontVariant(ref) != null) {
			if(para == null)
				para = new ParaStyle();
			if(para.background == null)
				para.background = new app.format2.CellStyle();
			
			para.background.asciiFont = styleManager.getFontName2(ref);
			para.background.eastAsiaFont = styleManager.getFontFamily(ref);
			para.background.csFont = styleManager.getFontStyle(ref);
			para.background.hAnsiFont = styleManager.getFontVariant(ref);
			
			if(para.background.asciiFont != null) {
				para.background.asciiValue = styleManager.getValue205(para.background.asciiFont);
				para.background.asciiColor = styleManager.getColor204(para.background.asciiFont);
				if(para.background.asciiColor == null)
					para.background.asciiColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.asciiSize = styleManager.getPercent203(para.background.asciiFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			if(para.background.eastAsiaFont != null) {
				para.background.eastAsiaValue = styleManager.getValue205(para.background.eastAsiaFont);
				para.background.eastAsiaColor = styleManager.getColor204(para.background.eastAsiaFont);
				if(para.background.eastAsiaColor == null)
					para.background.eastAsiaColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.eastAsiaSize = styleManager.getPercent203(para.background.eastAsiaFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			if(para.background.csFont != null) {
				para.background.csValue = styleManager.getValue205(para.background.csFont);
				para.background.csColor = styleManager.getColor204(para.background.csFont);
				if(para.background.csColor == null)
					para.background.csColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.csSize = styleManager.getPercent203(para.background.csFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			if(para.background.hAnsiFont != null) {
				para.background.hAnsiValue = styleManager.getValue205(para.background.hAnsiFont);
				para.background.hAnsiColor = styleManager.getColor204(para.background.hAnsiFont);
				if(para.background.hAnsiColor == null)
					para.background.hAnsiColor = UIConstants.WINDOW_FONTCOLOR;
				para.background.hAnsiSize = styleManager.getPercent203(para.background.hAnsiFont) * DlgUtility.POINT_TO_PIXEL;
			}
			
			short[] info = styleManager.getChildRecordOf(ref);
			if(info != null) {
				para.background.pageCount = styleManager.getPageCount(info);
				para.background.minHeight = styleManager.getMinHeight(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.maxWidth = styleManager.getMaxWidth(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.rowHeight = styleManager.getRowHeight(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.columnWidth = styleManager.getColumnWidth(info, false) * DlgUtility.POINT_TO_PIXEL;
				para.background.locked = styleManager.isLocked2(info);
				para.background.hidden = styleManager.isHidden(info);
				para.background.wrapped = styleManager.isWrapped2(info);
				para.background.editable = styleManager.isEditable(info);
			}
			para.background.visible = styleManager.isVisible((CellRef) documentModel);
			para.background.merged = styleManager.isMerged((CellRef) documentModel);
			para.background.frozen = styleManager.isFrozen((CellRef) documentModel);

			// Values 1 to 3 of attribute 386 discard the background style, but the paragraph style
			// is still applied.
			if(styleManager.getValue386(ref) == 1 
					|| styleManager.getValue386(ref) == 2
					|| styleManager.getValue386(ref) == 3) {
				para.background = null;
			}
			
			applyParaStyle(para, getStartOffset(documentModel) == textRun.getStartPosition(documentModel));
		}

		if(styleManager.getAttrValueOf(ref, -386) != 0 
				&& ((RowSpanElement)textRun).getExtra(1) == null) {
			if(para == null)
				para = new ParaStyle();
			styleManager.readCharProps(textRun, para);
			CellRange.applyTo(this, para, pageLayoutView.renderState);
		}
		
		// Items of a band owned by this layout are taken out of normal flow, iterating backwards
		// so removal does not shift unvisited indices.
		if (frontLayer != null && frontLayer.getItems() != null && frontLayer.getParent() == this) {
			List list = frontLayer.getItems();
			for(int number = list.size() - 1; number >= 0; number --)
				FlowUtil.removeFromLayout(this, (ItemNode) list.get(number));
		}
		if (backLayer != null && (backLayer.getItems() != null) && (backLayer.getParent() == this)) {
			List list = backLayer.getItems();
			for(int number = list.size() - 1; number >= 0; number --)
				FlowUtil.removeFromLayout(this, (ItemNode) list.get(number));
		}

		return true;
	}

	@Override
	public FrameRenderer getDrawStyle() {
		return drawStyle;
	}

	@Override
	public boolean isSelected() {
		return flagged;
	}

	@Override
	public void setSelected(boolean select) {
		flagged = select;
	}

	@Override
	public float getSpacingBottom() {
		return leftGap;
	}

	@Override
	public float getSpacingRight() {
		return left;
	}

	@Override
	public float getSpacingLeft() {
		return spacingLeft;
	}

	@Override
	public float getSpacingTop() {
		return bottomEdge;
	}

	@Override
	public float getSpacingFor(byte where) {
		return 0.0F;
	}

	public void addChild(ItemNode child) {
        if(children == null)
            children = new ArrayList<>();
        children.add(child);
    }

	@Override
	public List getLinkedIds() {
		return collectIds(new ArrayList<>());
	}

	@Override
	public List collectIds(List list) {
		try {
			if (list != null) {
				// The supplied list is cleared first and reused as the result.
				list.clear();
				TextEditor editor = (TextEditor) getComponent();
				// While editing, ids come from the front and back bands; otherwise from type 49
				// children with a non-negative index. Any exception returns the list as filled so
				// far.
				if (editor != null && editor.isEditing()) {
					if (frontLayer != null && frontLayer.hasItems())
						frontLayer.collectIds(list, this);
					if (backLayer != null && backLayer.hasItems())
						backLayer.collectIds(list, this);
				} else if (children != null) {
					int size = children.size();
					for (int i = 0; i < size; i++) {
						ItemNode item = children.get(i);
						if (item != null && item.getType() == 49) {
							int j = item.getRowIndex();
							if (j >= 0)
								list.add(Integer.valueOf(j));
						}
					}
					return list;
				}
			}
		} catch (Exception ee) {
		}
		return list;
	}

	@Override
	public List getComments() {
		return commentObjects;
	}

	@Override
	public void setComments(List comments) {
		this.commentObjects = comments;
	}

	@Override
	public List collectItems(DocumentModel documentModel, DoorData destLayout) {
		ArrayList list = new ArrayList<>();
		collectInto(documentModel, destLayout, list, children);
		if (frontLayer != null) {
			collectInto(documentModel, destLayout, list, frontLayer.getItems());
		}
		if (backLayer != null) {
			collectInto(documentModel, destLayout, list, backLayer.getItems());
		}
		return list;
	}

	private void collectInto(DocumentModel documentModel, DoorData destLayout, List target, List boxes) {
		if (boxes != null) {
			for (ItemNode item : (List<ItemNode>) boxes) {
				DoorShape shape = new DoorShape();
				int type = item.getType();
				LayoutNode parent = item.getParent();
				// Items with no parent are left out of the result.
				if (parent == null)
					continue;
				// An item counts as directly owned when its parent is this layout or the same
				// kind; owned objects get style 5, others 11, and non-object items -2.
				boolean isObj = parent == this || parent.kind() == kind();
				if (type == 49 && item.getRowIndex() >= 0) {
					int number = item.getRowIndex();
					ISolidObject obj = (ISolidObject) CellLookup.getValueAt(destLayout, type, number);

					if (obj == null)
						continue;
					
					Rectangle2D rect = obj.getShowBounds();
					shape.setBounds((float)rect.getX(), (float)rect.getY(), obj.getWidth(), obj.getHeight());
					shape.setColumnNumber(number);
					shape.setStyleIndex(isObj ? (short) 5 : (short) 11);
				} else {
					shape.setStyleIndex((short) -2);
				}
				target.add(shape);
			}
		}
	}

	public DoorShape buildCommentInfo(DocumentModel doc, DoorData data, int nth) {
		DoorShape shape = new DoorShape();
		// nth must be a valid index into the comment list, which must already exist.
		ISolidObject cmt = (ISolidObject) commentObjects.get(nth);
		
		// A revision type of -1 marks a comment, stored in table 65; others are revisions in table
		// 62.
		int type = (cmt.getWpCommentResvionType() == -1 ? 65 : 62);
		
		shape.setBounds(cmt.getX(), cmt.getY(), cmt.getWidth(), cmt
				.getHeight());
		int column = 0;
		// Searches by identity from the end; if the object is not found the column stays 0.
		for (int count = CellLookup.getItemCount(data, type) - 1; count >= 0; count--) {
			if (CellLookup.getValueAt(data, type, count) == cmt) {
				column = count;
				break;
			}
		}
		shape.setColumnNumber(column);
		shape.setStyleIndex((type == 65 ? (short) 9 : (short) 10));
		return shape;
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean containsRange(DocumentModel doc, long from, long to) {
		// A SheetDisposer model is replaced by the editor's own document before positions are
		// compared.
		if (doc instanceof SheetDisposer) {
			doc = ((TextEditor) getComponent()).getDocument();
		}
		List operate = null;
		long type = TextEditUtil.getTypeBits(from);
		
		// The type bits of from pick the list: front-band positions edit the front band's items,
		// back-band positions the back band's, anything else the plain children.
		if (type == 1152921504606846976L) {
			if (frontLayer != null)
				operate = frontLayer.getItems();
		} else if (type == 2305843009213693952L) {
			if (backLayer != null)
				operate = backLayer.getItems();
		} else {
			operate = children;
		}
		if (operate == null)
			return false;
		boolean xVal = false;
		Iterator iter_1 = operate.iterator();
		while (iter_1.hasNext()) {
			ItemNode item = (ItemNode) iter_1.next();
			if (item == null) {
				iter_1.remove();
				xVal = true;
				continue;
			}
			if (!item.isValidFor(doc)) {
				xVal = xVal ? true : (item.getMark() != 0);
				// Items whose isValidFor fails are dropped even outside [from, to); the result
				// turns true only if a removed item had nonzero flags, or a null entry was found.
				iter_1.remove();
				continue;
			}
			long position = item.getStartOffset(doc);

			// The range is half-open: an item starting exactly at to is kept, one starting at from
			// is removed.
			if (position >= from && position < to) {
				xVal = xVal ? true : (item.getMark() != 0);
				iter_1.remove();
			}
		}

		// drop invalid items from the front and back bands as well
		type = 1152921504606846976L;
		// Walks the front band, then the back band, then stops when type reaches 0; this pass
		// removes only null or invalid items and ignores the range.
		while (type != 0) {
			if (type == 1152921504606846976L) {
				if (frontLayer != null)
					operate = frontLayer.getItems();
				else
					operate = null;
			} else {
				if (backLayer != null)
					operate = backLayer.getItems();
				else
					operate = null;
			}
			if (operate != null) {
				iter_1 = operate.iterator();

				while (iter_1.hasNext()) {
					ItemNode item = (ItemNode) iter_1.next();
					if (item == null) {
						iter_1.remove();
						xVal = true;
						continue;
					}
					if (!item.isValidFor(doc)) {
						xVal = xVal ? true : (item.getMark() != 0);
						iter_1.remove();
					}
				}
			}
			if (type == 1152921504606846976L)
				type = 2305843009213693952L;
			else
				type = 0;
		}
		
		return xVal;
	}

	@Override
	public void clearAll() {
		if (children != null)
			children.clear();
		if (frontLayer != null) {
			// Without a container the bands are cleared outright; inside one, a band is cleared
			// only when this layout is its parent and still holds it, so shared bands survive.
			if (getContainer() == null)
				frontLayer.clear();
			else {
				CellBorder top = (CellBorder) frontLayer.getParent();
				if (top == this && top.getFrontBand() == frontLayer) {
					frontLayer.clear();
				}
			}
		}
		if (backLayer != null) {
			if (getContainer() == null)
				backLayer.clear();
			else {
				CellBorder top = (CellBorder) backLayer.getParent();
				if (top == this && top.getBackBand() == backLayer) {
					backLayer.clear();
				}
			}
		}
	}

	private boolean show = false;

	@Override
	public void arrangeItems(boolean force) {
		boolean setXY = false;
		Vector v = null;
		if (children != null) {
			TextEditor tm = (TextEditor) getComponent();
			DocumentModel doc = tm.getDocument();
			ShapeEditor sm = (ShapeEditor) tm.getShapeEditor();
            Container2 container = getContainer();
            if(container instanceof PrintLayoutView && ((PageLayoutView)container).renderState.viewType == 2){
            	doc = ((PrintLayoutView)container).getSubDocument();
            	sm = (ShapeEditor)tm.getShapeEditorFor(doc);
            }
			FlowUtil.sortItems(children, sm);
			Iterator it = children.iterator();

			while (it.hasNext()) {
				ItemNode item = (ItemNode) it.next();
				LayoutNode handlerItem = item.getParent();
				int type = handlerItem == null ? -1 : handlerItem.getType();
				LevelMargins mzm = item.getMargins();
			    // For an item whose parent has type 66, the parent chain counts on an axis only
			    // when that axis's align-to value is 3 (horizontal) or 2 (vertical). Every other
			    // parent type always counts on both axes.
			    boolean msHor  =type==66 && mzm.getHorAlignTo()!=3?false:true;
			    boolean msVer=type==66 && mzm.getVerAlignTo()!=2?false:true;
				if (handlerItem != null && handlerItem != this && type != this.getType()) {

					if (item.getType() == 49) {
						float fx = 0f;
						float fy = 0f;
						// Sums positions from the parent up to the first node of this node's own
						// type. If the walk runs off the tree (null), the item is skipped.
						while (handlerItem != null && handlerItem != this) {
							if(msHor)
							fx += handlerItem.getX();
							if(msVer)
							fy += handlerItem.getY();
							if (handlerItem.getType() == this.getType())
								break;
							handlerItem = handlerItem.getParent();
						}
						if (handlerItem == null)
							continue;
						if (item.getZOrder() >= 0) {


							Point2D p = item.getPoint();
							float mx = item.getX();
							float my = item.getY();
							float rx = item.getOffsetX(false);
							float ry = item.getOffsetY(false);
							// The int cast drops gaps under one unit, so a shift is only applied
							// when the parent-chain sum plus the local position differs from the
							// absolute position by at least 1. For example, fx 10, mx 5 and rx 12
							// give dx 3, and the offset grows by 3.
							if (((int) Math.abs(fx + mx - rx) > 0) || ((int) Math.abs(fy + my - ry) > 0)) {
								float dx = fx + (mx - rx);
								float dy = fy + (my - ry);

								Point2D np = null;
								if (p == null) {
									np = new Point2D.Float(dx, dy);
								} else {
									np = new Point2D.Double(p.getX() + dx, p.getY() + dy);
								}

								item.setPoint(np);

								ShapeEditor ctrl = (ShapeEditor) getDocument().getHandler(2);
								ShapeView sv = ctrl.getView();
								ISolidObject po2 = (ISolidObject)item.getData();
								if(sv.getAppType() == 1&& po2!=null){
			        				if(po2.isSelected()&& !sv.isPCChange()){
			        					ISolidObject po = ctrl.getPicObj();
			        					if(po!=null)
			        						po.setXY(po.getX()+item.getOffsetX(false)-rx, po.getY()+item.getOffsetY(false)-ry);
			        				}
			        			}
							}
							// Coordinate state 2 is set even when no shift was needed, so the item
							// counts as handled for this pass.
							item.getMargins().setCoordinateState((byte) 2);
						}
					}

				}

				if (item.getType() == 49) {
					item.setVisible(!SolidObjectUtil.isKind(((ISolidObject) item.getData()), 10));
					if (v == null) {
						v = new Vector();
						setXY = true;
					}
					v.add((ISolidObject) item.getData());
				}

				long type2 = TextEditUtil.getTypeBits(item.getStartOffset(doc));
				// only items of the foreground or background layer move into a band
				if (type2 != 1152921504606846976L  && type2 != 2305843009213693952L )
					 continue;
				ItemBand band = null;
				if (type2 == 1152921504606846976L) {
					band = frontLayer;
				} else if (type2 == 2305843009213693952L) {
					band = backLayer;
				}
				if (band != null) {
					List bl = band.getItems();
					if (bl == null) {
						bl = new ArrayList();
						band.setItems(bl);
					} else{
						 // Removing the item before adding it keeps it once in the band and moves
						 // it to the end.
						 bl.remove(item);
					}
					bl.add(item);
					if(!force){

						FlowUtil.layoutItem(this, item, null, 1f, false);

					}
				}
				// An item leaves children only after it has been put into a layer band; items of
				// other layers reach the continue above and stay in children.
				it.remove();
			}
		}
		// setXY is true only when v was created, so v is not null here.
		if (setXY) {
			ISolidObject[] shapeArray = new ISolidObject[v.size()];
			v.toArray(shapeArray);
			AttLibUtil.updateShapes(shapeArray);
		}
	}

	@Override
	public long collectRange(DocumentModel model, long pos, long lastRetain, List fActions) {

		if (children != null && children.size() > 0) {
			return FlowUtil.updateItems(model, this, pos, lastRetain, children, fActions);
		}
		return 0;
	}

	@Override
	public void insertBetween(LayoutNode l1, LayoutNode l2, List ret) {
		for (Iterator it = ret.iterator(); it.hasNext();) {
			ItemNode pm = (ItemNode) it.next();
			if (pm.getType() != 49)
				continue;
			if (children == null) {
				children = new ArrayList();
			}
			Iterator cit = children.iterator();
			while (cit.hasNext()) {
				ItemNode item = (ItemNode) cit.next();
				// Drops null entries and earlier copies of pm so that pm ends up once, at the end
				// of children.
				if (item == null || item.equals(pm)) {
					cit.remove();
				}
			}
			children.add(pm);
			LayoutNode handlerItem = pm.getParent();

			if (handlerItem != null && handlerItem.getType() == this.getType()) {
				// An item whose direct parent has this node's type is anchored to that parent.
				pm.setParent(handlerItem);
			}

			if (handlerItem == null || handlerItem == this || pm.getType() != 49) {
				continue;
			}
			float fx = 0f;
			float fy = 0f;
			// First adds the offsets of pm's own chain up to l2, then those of l1's chain up to
			// this node. The sum is added to pm's current position.
			while (handlerItem != null && handlerItem != this) {
				fx += handlerItem.getX();
				fy += handlerItem.getY();
				if (l2.equals(handlerItem))
					break;

				handlerItem = handlerItem.getParent();
			}
            handlerItem=l1;
			while (handlerItem != null && handlerItem != this) {
				fx += handlerItem.getX();
				fy += handlerItem.getY();
				handlerItem=handlerItem.getParent();
			}

			pm.setPosition(fx + pm.getX(), fy + pm.getY(), false);
			pm.getMargins().setCoordinateState((byte) 2);
		}
	}

	@Override
	public void setItems(List ret) {
		DocumentModel doc = null;
		for (Iterator it = ret.iterator(); it.hasNext();) {
			ItemNode pm = (ItemNode) it.next();
			if (pm.getType() != 49)
				continue;
			if (children == null) {
				children = new ArrayList();
			}
			Iterator cit = children.iterator();
			while (cit.hasNext()) {
				ItemNode item = (ItemNode) cit.next();
				if (item == null || item.equals(pm)) {
					cit.remove();
				}
			}
			LayoutNode handlerItem = pm.getParent();
			if(handlerItem==null)
				continue;

			if (handlerItem.getType() == this.getType()) {
				pm.setParent(handlerItem);
			}

			if (handlerItem != this && pm.getType() == 49) {
				LevelMargins mzm = pm.getMargins();
				int li = mzm.getLayoutType();
				if (handlerItem.getType() == 66) {
					// Layout types 4 and 5 under a type-66 parent are rebased against the parent's
					// absolute position. Align-to 1 uses that position as it is, 0 also subtracts
					// the spacing, and any other value leaves that axis at 0.
					if (li > 3 && li < 6) {
						byte hal = mzm.getHorAlignTo();
						float vdx = 0f;
						if (hal == 1) {
							vdx = ((ItemNode) handlerItem).getOffsetX(false);
						} else if (hal == 0) {
							vdx = ((ItemNode) handlerItem).getOffsetX(false) - getSpacingRight();
						}
						byte val = mzm.getVerAlignTo();
						float vdy = 0f;
						if (val == 1) {
							vdy = ((ItemNode) handlerItem).getOffsetY(false);
						} else if (val == 0) {
							vdy = ((ItemNode) handlerItem).getOffsetY(false) - getSpacingLeft();
						}
						Point2D p = pm.getPoint();
						if (p == null) {
							pm.setPoint(new Point2D.Float(-vdx, -vdy));
						}else{
							// An existing offset point is changed in place instead of replaced.
							p.setLocation(p.getX()-vdx,p.getY()-vdy);
						}
					}
				}else if(!mzm.isTableLayout() && li > 3 && li < 6){
					int z=pm.getZOrder();//保留图片在文字前面还是文字前面设置
					// pm is swapped for a new handle built on the same object. The wrap mode and
					// the saved z-order are copied onto it, and it is this new handle that is
					// added to children and to the band below.
					pm=DrawObjectFactory.buildHandle((ISolidObject)pm.getData(),this);
					pm.setType((short) 49);
					pm.setZOrder(z);
				} else {
					// 需要重置坐标系
					float fx = 0f;
					float fy = 0f;
					while (handlerItem != null && handlerItem != this) {
						fx += handlerItem.getX();
						fy += handlerItem.getY();
						handlerItem = handlerItem.getParent();
					}
					if (handlerItem == null)
						continue;
					Point2D p = pm.getPoint();
					float mx = pm.getX();
					float my = pm.getY();
					float rx = pm.getOffsetX(false);
					float ry = pm.getOffsetY(false);
					if (((int) Math.abs(fx + mx - rx) > 0) || ((int) Math.abs(fy + my - ry) > 0)) {

						float dx = fx + (mx - rx);
						float dy = fy + (my - ry);

						Point2D np = null;
						if (p == null) {
							np = new Point2D.Float(dx, dy);
						} else {
							np = new Point2D.Double(p.getX() + dx, p.getY() + dy);
						}

						pm.setPoint(np);

						ShapeEditor ctrl = (ShapeEditor) getDocument().getHandler(2);
						ShapeView sv = ctrl.getView();
						ISolidObject po2 = (ISolidObject)pm.getData();
						if(sv.getAppType() == 1&& po2!=null){
		    				if(po2.isSelected()&&!sv.isPCChange()){
		    					ISolidObject po = ctrl.getPicObj();
		    					if(po!=null)
		    						po.setXY(po.getX()+pm.getOffsetX(false)-rx, po.getY()+pm.getOffsetY(false)-ry);
		    				}
		    			}
					}
				}
				pm.getMargins().setCoordinateState((byte) 2);
			}
			// pm is added to children even when it failed the checks above. Only a null parent or
			// a broken parent chain skips it.
			children.add(pm);
			if (doc == null) {
				doc = getDocument();
			}
			// With no document the layer cannot be read, so pm stays in children only.
			if (doc == null) {
				continue;
			}
			long type2 = TextEditUtil.getTypeBits(pm.getStartOffset(doc));
			ItemBand band = null;
			if (type2 == 1152921504606846976L) {
				band = frontLayer;
			} else if (type2 == 2305843009213693952L) {
				band = backLayer;
			}
			if (band != null) {
				List bl = band.getItems();
				if (bl == null) {
					bl = new ArrayList();
					band.setItems(bl);
				} else{
					 bl.remove(pm);
				}
				bl.add(pm);
			}
		}
	}

	@Override
	public void insertAfter(DocumentModel doc, LayoutNode A, List ret) {
		long startPos = A.getStartOffset(doc);
		long type2 = TextEditUtil.getTypeBits(startPos);
		List bl = children;
		if (type2 == 1152921504606846976L) {
			bl = frontLayer == null ? null : frontLayer.getItems();
		} else if (type2 == 2305843009213693952L) {
			bl = backLayer == null ? null : backLayer.getItems();
		}
		if (bl == null)
			return;
		for (Iterator it = bl.iterator(); it.hasNext();) {
			ItemNode pm = (ItemNode) it.next();
			if (pm.getType() != 49)
				continue;
			LayoutNode handlerItem = pm.getParent();
			if (handlerItem == null || handlerItem != A)
				continue;

			long endPos = A.getEndOffset(doc);
			long itemPos = pm.getStartOffset(doc);
			// Items whose start offset lies outside A's range [start, end) leave ret without being
			// rebased.
			if (itemPos < startPos || itemPos >= endPos) {
				ret.remove(pm);
				continue;
			}
			float fx = 0f;
			float fy = 0f;
			while (handlerItem != null && handlerItem != this) {
				fx += handlerItem.getX();
				fy += handlerItem.getY();
				handlerItem = handlerItem.getParent();
			}

			{
				Point2D p = pm.getPoint();
				float mx = pm.getX();
				float my = pm.getY();
				float rx = pm.getOffsetX(false);
				float ry = pm.getOffsetY(false);
				// The offset is only rebased when the chain sum already matches the absolute
				// position within one unit. setAdjusting brackets the change to mark it as an
				// adjustment.
				if (((int) Math.abs(fx + mx - rx) == 0) && ((int) Math.abs(fy + my - ry) == 0)) {
					Point2D np = null;
					if (p == null) {
						np = new Point2D.Float(fx, fy);
					} else {
						np = new Point2D.Double(p.getX() - fx, p.getY() - fy);
					}
					pm.setAdjusting(true);
					pm.setPoint(np);
					pm.setAdjusting(false);
				}

			}
			// Removing before adding moves pm to the end of ret without leaving a duplicate.
			ret.remove(pm);
			ret.add(pm);
		}
	}

	@Override
	public void appendItems(List list) {
		if (children == null)
			children = new ArrayList();
		if (children.size() == 0) {
			children.addAll(list);
			return;
		}
		for (Iterator it = list.iterator(); it.hasNext();) {
			ItemNode item = (ItemNode) it.next();
			for (Iterator cit = children.iterator(); cit.hasNext();) {
				if (item.equals(cit.next())) {
					cit.remove();
				}
			}
			children.add(item);
		}
	}

	@Override
	public void removeItems(List list) {
		if (children != null) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				if (list.contains(it.next())) {
					it.remove();
				}
			}
		}
	}

	@Override
	public void removeNode(LayoutNode A) {
		// Nodes of type 3 never release items here.
		if (A.getType() == 3) {
			return;
		}
		long curLn = A.getStartOffset(getDocument());
		long type2 = TextEditUtil.getTypeBits(curLn);
		List list = children;
		if (type2 == 1152921504606846976L) {
			list = frontLayer == null ? null : frontLayer.getItems();
		} else if (type2 == 2305843009213693952L) {
			list = backLayer == null ? null : backLayer.getItems();
		}
		if (list == null)
			return;
		for (Iterator it = list.iterator(); it.hasNext();) {
			LayoutNode bx = (LayoutNode) it.next();
			boolean valid = false;
			// Removes every item in the chosen list that has A as itself or as an ancestor.
			while (bx != null) {
				if (bx == A) {
					valid = true;
					break;
				}
				bx = bx.getParent();

			}
			if (valid) {
				it.remove();
			}
		}
	}

	@Override
	public List filterItems(List list) {
		// The passed list is cleared and reused. Null comes back when it was null and nothing
		// matched.
		if (list != null)
			list.clear();

		// walks the foreground layer, the background layer and then the own items
		for (long type = 1152921504606846976L; type != 5764607523034234880L;) {
			List pl = null;
			if (type == 1152921504606846976L) {
				pl = frontLayer == null ? null : frontLayer.getItems();
				type = 2305843009213693952L;
			} else if (type == 2305843009213693952L) {
				pl = backLayer == null ? null : backLayer.getItems();
				type = 0L;
			} else {
				pl = children;
				type = 5764607523034234880L;
			}
			if (pl == null)
				continue;
			for (Iterator it = pl.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				LayoutNode bx = pm == null ? null : pm.getParent();
				// Items with wrap mode 49 are kept only when their parent is this node or has this
				// node's type.
				if (pm != null && (pm.getType() != 49 || bx == this || (bx != null && bx.getType() == this.getType()))) {
					if (list == null) {
						list = new ArrayList();
					}
					list.add(pm);
				}
			}
		}
		return list;
	}

	@Override
	public ItemNode findItem(Object image) {
		// looks in the own items first, then in the layers
		ItemNode pm = null;
		// children is searched before the front band, and the front band before the back band, so
		// the first match in that order wins.
		if ((children != null) && !children.isEmpty()) {
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				pm = (ItemNode) iter.next();
				if (pm.getData() == image)
					return pm;
			}
		}

		if (frontLayer != null && frontLayer.getItems() != null) {
			pm = frontLayer.findItem(image);
			if (pm != null)
				return pm;
		}
		if (backLayer != null && backLayer.getItems() != null) {
			pm = backLayer.findItem(image);
			if (pm != null)
				return pm;
		}
		return null;
	}

	/**
	 * test whether the element holds no items.
	 * 
	 * @return: true if the element is empty, otherwise false.
	 */
	@Override
	public boolean isEmptyGroup() {
		// A null children list counts as empty even if the bands hold items.
		return children == null || (children.size() == 0 && (frontLayer == null || frontLayer.isEmpty())
				&& (backLayer == null || backLayer.isEmpty()));
	}

	@Override
	public List getChildren() {
		return children;
	}

	@Override
	public boolean hasFlowItems() {
		List pl = frontLayer == null ? null : frontLayer.getItems();
		LevelMargins mzm;
		if (pl != null && pl.size() > 0) {
			for (Iterator it = pl.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				mzm = pm.getMargins();
				// An item without level margins, or with a layout type of 3 or less, counts as a
				// flow item.
				if (mzm != null) {
					if (mzm.getLayoutType() <= 3)
						return true;
				} else {
					return true;
				}
			}
		}
		pl = backLayer == null ? null : backLayer.getItems();
		if (pl != null && pl.size() > 0) {
			for (Iterator it = pl.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				mzm = pm.getMargins();
				if (mzm != null) {
					if (mzm.getLayoutType() <= 3)
						return true;
				} else {
					return true;
				}
			}
		}
		if (children != null && children.size() > 0) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				ItemNode pm = (ItemNode) it.next();
				mzm = pm.getMargins();
				if (mzm != null) {
					if (mzm.getLayoutType() <= 3)
						return true;
				} else {
					return true;
				}
			}
		}

		return false;
	}

	protected float top;

	protected float topInset;

	public void setTopInset(float min) {
		topInset = min;
	}

	@Override
	public float getStart(byte dir) {
		// Direction 1 is vertical. When expanded, the start is shifted inward by the inset instead
		// of outward by the margin: topInset on the vertical axis when not reversed, left on the
		// horizontal axis when reversed.
		if (dir == 1)
			return (clipToPage && !reversed) ? boxY + topInset : boxY - topMargin;
		return (clipToPage && reversed) ? boxX + left : boxX - leftMargin;
	}

	@Override
	public float getSpan(byte dir) {
		// When expanded and not reversed, the vertical span uses the scroll extent instead of the
		// box height. In the same way, when expanded and reversed, the horizontal span uses the
		// content width.
		if (dir == 1)
			return (clipToPage && !reversed ? anchorPos : boxHeight) + topMargin + bottomMargin;
		return (clipToPage && reversed ? contentWidth : boxWidth) + leftMargin + rightMargin;

	}

	@Override
	public boolean containsPoint(float x, float y) {
		if (boxX <= x && x <= boxX + (reversed ? contentWidth + left : boxWidth)
				&& boxY <= y && y <= boxY + ((clipToPage && !reversed) ? anchorPos + topInset : boxHeight)) {
			return true;
		}
		return false;
	}

	public boolean containsPointInContent(float x, float y) {
		if (boxX <= x && x <= boxX + (reversed ? contentWidth + left : boxWidth)
				&& boxY <= y && y <= boxY + ((clipToPage && !reversed) ? anchorPos + topInset : boxHeight)) {
			// Same hit test as containsPoint, but the top strip of height topInset is excluded.
			if (y >= boxY + topInset)
				return true;
		}
		return false;
	}

	public void setScrollExtent(float size) {
		anchorPos = size;
	}

	public void setContentWidth(float width) {
		contentWidth = width;
	}

	public float getContentWidth() {
		return contentWidth;
	}

	@Override
	public float getScrollExtent() {
		return anchorPos;
	}

	@Override
	public void setExpanded(boolean b) {
		clipToPage = b;
	}

	@Override
	public boolean isExpanded() {
		return clipToPage;
	}

	@Override
	public void updateExtent(boolean all) {

		// A node with no parent, or a parent of type 47, keeps its current extent.
		if (getParent() == null || getParent().getType() == 47)
			return;

		LayoutNode root = getFirstChild();
		int[] res = (int[]) ((RowSpanElement) attributes).getAttribute(1);
		// b means the extent fills the whole box. It starts true when everything is requested,
		// when there is no first child, or when the first value of attribute 1 is nonzero.
		boolean b = all || root == null || (res != null && res[0] != 0);
		float maxPos = 0;
		if (!b && commentObjects != null && commentObjects.size() > 0) {
			DocumentModel doc = getDocument();

			AttrStyleManager scheme = (AttrStyleManager) doc.getStyleManager();
			int mode = doc.getViewMode();
			if (mode != 1 && mode != 3) {
				// Only the last comment object and the last shape are measured, not all of them.
				ISolidObject po = ((ISolidObject) (commentObjects == null ? null : commentObjects.get(commentObjects.size() - 1)));
				if (po != null) {
					float comH = po.getY(false) + po.getHeight();
					maxPos = Math.max(maxPos, comH);
					b =  maxPos >= boxHeight - bottomEdge;
				}
			}
		}

		List oL = getAllShapes();
		if (!b && oL != null && oL.size() > 0) {
			LayoutBox go = (LayoutBox) oL.get(oL.size() - 1);
			if (go != null) {
				float ah = go.getY() + go.getHeight();
				maxPos = Math.max(maxPos, ah);
				b =  maxPos >= boxHeight - bottomEdge;
			}
		}

		if (bounds == null) {
			bounds = new Rectangle2D.Float();
		}

		if (!b && backLayer != null) {
			float temp = measureExtent(backLayer.getItems(), false);
			maxPos = Math.max(maxPos, temp);
			b =  maxPos >= boxHeight - bottomEdge;
		}
		if (!b && frontLayer != null) {
			float temp = measureExtent(frontLayer.getItems(), false);
			// A result of -1 from the front band forces the full extent.
			if (temp == -1) {
				b = true;
			} else {
				maxPos = Math.max(maxPos, temp);
				b =  maxPos >= boxHeight - bottomEdge;
			}
		}
		if (!b) {
			maxPos = Math.max(maxPos, measureExtent(children, false));
			b = maxPos >= boxHeight - bottomEdge;
		}

		if (b) {
			// Full extent is the box height less both insets. For example, height 100, topInset 8
			// and bottomEdge 5 give 87. Content reaching 95 (100 - 5) triggers this.
			anchorPos = boxHeight - topInset - bottomEdge;
			return;
		}

		// Below this point maxPos is measured from the inset, not from the box top.
		maxPos -= topInset;

		anchorPos = 0;
		float view_minHeight=0;

			if (getDisplayMode() != 1) {
				// Outside display mode 1, the tallest line among the siblings of type 5 is used. A
				// line taller than the usable height clamps the extent to the full extent and ends
				// the scan.
				for (; root != null; root = root.getNext()) {
					if (root.getType() != 5) {
						continue;
					}
					anchorPos = Math.max(anchorPos, ((LayoutBox) root).totalSize());
					if (anchorPos > boxHeight - bottomEdge) {
						anchorPos = boxHeight - topInset - bottomEdge;
						break;
					}
				}
			} else {
				// In display mode 1, only the first child is checked.
				if (root.getType() == 5) {
					anchorPos = ((LayoutBox) root).totalSize();
					if (anchorPos > boxHeight - bottomEdge) {
						anchorPos = boxHeight - topInset - bottomEdge;
					}
				}
			}
			anchorPos = Math.max(anchorPos, maxPos);
			// The extent never drops below 10 or below the measured content.
			anchorPos = Math.max(anchorPos, 10f);
	}

    private static final int CELL_MIN_WIDTH = 10;

    private float measureExtent(List items, boolean isWidth) {
        float uLen = 0.0f;
        float vLen = 0.0f;
        if (items != null) {
            for (int i = 0, n = items.size(); i < n; i++) {
                ItemNode item = (ItemNode) items.get(i);
                if (item == null) continue;
                // Kinds 26 and 66 wrap a solid object whose bordered bounds are used; every other
                // item contributes its own offset plus size.
                if (item.kind() != 26
                        && item.kind() != 66) {
                    uLen = Math.max(uLen, item.getOffsetX(false) + item.getWidth());
                    vLen = Math.max(vLen, item.getOffsetY(false) + item.getHeight());
                    continue;
                }
                ISolidObject obj = (ISolidObject) item.getData();
                if (obj == null) continue;
                // A watermark object fills the whole cell, so measuring stops with the full width
                // and height.
                if (obj.getWaterMarkStringByPointer() != null) {
                    uLen = width;
                    vLen = height;
                    break;
                }
                // Layout type 6 objects are left out of the extent.
                if (obj.getLayoutType() == 6) continue;
                // Resets the shared rectangle so a call that leaves it untouched adds nothing
                // instead of the previous shape's bounds.
                bounds.setFrame(0, 0, 0, 0);
                ShapeLayoutUtil.getBoundsWithBorder(obj, bounds);
                uLen = Math.max(uLen, (float) (bounds.getX() + bounds.getWidth()));
                vLen = Math.max(vLen, (float) (bounds.getY() + bounds.getHeight()));
            }
        }

        return isWidth ? uLen : vLen;
    }

    public void updateWidth(boolean pervious) {
        if (getParent() == null || getParent().kind() == 47) {
            return;
        }

        float ff = left;

        float right = 0;
        LayoutNode child = getFirstChild();

        int[] ret = (int[]) ((RowSpanElement) styleElement).getExtra(1);

        // When limit starts true (previous pass requested, no child, or the extra value's first
        // entry is nonzero), every measuring step below is skipped and the full available width is
        // used.
        boolean limit = pervious || child == null || (ret != null && ret[0] != 0);

        //compute content width
        //comment objects: the last one sets the right edge
        if (!limit && commentObjects != null && commentObjects.size() > 0) {
            DocumentModel doc = this.getDocument();
            int orientation = ((AttrStyleManager) doc.getStyleManager()).getOrientation((CellRef) doc);
            if (orientation != 1 && orientation != 3) {
                ISolidObject obj = (ISolidObject) commentObjects.get(commentObjects.size() - 1);
                if (obj != null) {
                    right = Math.max(right, obj.getX(false) + obj.getWidth());
                    // Each step below only runs while limit is still false, so the first source
                    // that reaches width - leftGap stops all later measuring; later steps can only
                    // widen right, never shrink it.
                    limit = right >= width - leftGap;
                }
            }
        }

        //shapes
        List objs = this.getAllShapes();
        if (!limit && objs != null && objs.size() > 0) {
            RulerIndentMarker item = (RulerIndentMarker) objs.get(objs.size() - 1);
            if (item != null) {
                right = Math.max(right, item.getX() + item.getWidth());
                limit = right >= width - leftGap;
            }
        }

        // measureExtent writes shape bounds into this shared rectangle, so it must exist before
        // the back and front layer passes; the comment and shape passes above do not use it.
        if (bounds == null) {
            bounds = new Rectangle2D.Float();
        }

        if (!limit && backLayer != null) {
            right = Math.max(right, measureExtent(backLayer.getItems(), true));
            limit = right >= width - leftGap;
        }

        if (!limit && frontLayer != null) {
            float ww = measureExtent(frontLayer.getItems(), true);
            // measureExtent returns only values from max() over non-negative starts, width, or
            // height, so -1 is reached only if it can produce that value; keep this check in step
            // with measureExtent.
            if (ww == -1) {
                limit = true;
            } else {
                right = Math.max(right, ww);
                limit = right >= width - leftGap;
            }
        }

        //paragraph marks
        if (!limit) {
            float ww = measureExtent(children, true);
            right = Math.max(right, ww);
            limit = right >= width - leftGap;
        }

        // Content width is then the whole span after the left offset and right gap, e.g. width
        // 200, left 10, leftGap 15 gives 175.
        if (limit) {
            contentWidth = width - left - leftGap;
        } else {
            // w1 is the extent of shapes and marks measured from left; right is reset so the
            // paragraph scan below starts from zero before being merged with w1.
            float w1 = right - ff;
            right = 0;
            if (this.childCount() == 1) {
                if (child.kind() == 5) {
                    right = ((LayoutBox) child).getEndY();
                    // Clamps to the right gap; note the clamped value has left subtracted while
                    // the unclamped end does not.
                    if (right > width - leftGap) {
                        right = width - ff - leftGap;
                    }
                }
            } else {
                while (child != null) {
                    if (child.kind() == 5) {
                        right = Math.max(right, ((LayoutBox) child).getEndY());
                        if (right > width - leftGap) {
                            right = width - ff - leftGap;
                            // Once one paragraph reaches the gap no wider value is possible, so
                            // the scan stops early.
                            break;
                        }
                    }
                    child = child.getNext();
                }
            }
            right = Math.max(right, w1);

            // CELL_MIN_WIDTH keeps an empty or very narrow cell at least 10 units wide, so it
            // stays visible and hittable.
            contentWidth = Math.max(right, CELL_MIN_WIDTH);
        }
    }

    public void paintContent(FontConfig canvas, LayoutParams context, float x, float y, float scaleRatio, boolean antialias, boolean isWidth) {
        DocumentModel doc = getDocument();
        // Transform and clip are saved here and restored at the end; the early return when there
        // is no component skips that restore.
        AffineTransform oldTransform = canvas.getTransform();
        Shape oldClip = canvas.getClip();

        canvas.translate((int) (this.x * scaleRatio), (int) (this.y * scaleRatio));

        if (isWidth) {
            //clip the cell border
            float vvwf = (left + contentWidth + 6.0F) * scaleRatio - (left - 5.0F) * scaleRatio;
            // The cell's x is added and then subtracted inside the scaled expression, so it cancels out
            // except for float rounding; the translate above already applied it.
            canvas.clipRect((int) ((left + this.x - 5.0F) * scaleRatio - this.x * scaleRatio), 0, (int) vvwf + 1, (int) (this.height * scaleRatio) + 2);
        } else {
            float f = (spacingLeft + anchorPos + 6.0F) * scaleRatio - (spacingLeft - 5.0F) * scaleRatio;
            canvas.clipRect(0, (int) ((spacingLeft + this.y - 5.0F) * scaleRatio - this.y * scaleRatio),
                    (int) (width * scaleRatio) + 2, (int) f + 1);
        }

        //paint background
        paintBackground(canvas, doc, scaleRatio, isWidth);
        //paint cell pattern
        paintPattern(canvas, doc, context, false, scaleRatio, isWidth);

        //paint lines
        drawGridLines(canvas, scaleRatio, doc);

        // The border is painted after background, pattern and grid lines so that it is drawn on
        // top of them.
        paintBorder(canvas, doc, scaleRatio, isWidth);

        drawSeparator(canvas, scaleRatio, doc, (TextEditor) getComponent(), getState());

        Shape lastShape = null;
        int searchFlag = resolveStyle(doc);
        Color highlightColor = ((WpDocument) doc).getSettings().getHighlightColor();

        // Raw mode follows the inverse of antialias while shapes are painted, is flipped back for
        // the text, and is cleared before returning.
        canvas.setRawMode(!antialias);

        //front layer images
        if (frontLayer != null) {
            List list = frontLayer.getItems();
            if (list != null && list.size() > 0) {
                // Each layer is drawn in two passes (flag true, then false) over the same list;
                // the pass order is kept per layer, and the front layer is painted before the back
                // layer.
                drawClippedShapes(canvas, doc, context, scaleRatio, true, true, list);
            }

            if (list != null && list.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, true, false, list);
            }
        }
        //back layer images
        if (backLayer != null) {
            List list = backLayer.getItems();
            if (list != null && list.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, true, true, list);
            }

            if (list != null && list.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, true, false, list);
            }
        }

        FrontLayerObjectPainter.paintForLayoutBox(this, scaleRatio);

        canvas.setRawMode(antialias);

        drawRulerMarks(canvas, scaleRatio);

        //paragraphs
        boolean visible = true;
        if (getParent() != null) {
            visible = ((PageLayoutView) getParent()).renderState != null ?
                    ((PageLayoutView) getParent()).renderState.visibleFlag : true;
        }
        if (visible) {
            if (children != null && children.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, false, true, children);
            }

            LayoutNode line = getFirstChild();
            if (lastShape == null) {
                lastShape = canvas.getClip();
            }
            // lastShape is always null here, so lines are culled against the current clip bounds
            // in scaled units; lines outside it are not painted or highlighted.
            Rectangle bb = lastShape.getBounds();
            while (line != null) {
                if (bb.intersects(
                        line.getOrigin((byte) 0) * scaleRatio, line.getOrigin((byte) 1) * scaleRatio,
                        line.getExtent((byte) 0) * scaleRatio, line.getExtent((byte) 1) * scaleRatio)) {
                    line.paint(canvas, context, 0, 0, scaleRatio);
                    ((LayoutBox) line).paintHighlight(canvas, x, y, scaleRatio, searchFlag, highlightColor);
                }
                line = line.getNext();
            }

            FlatScrollBarUI.paintFrame(canvas, this, 0, 0, (float) 0, (float) 0, scaleRatio, true);

            if (children != null && children.size() > 0) {
                drawClippedShapes(canvas, doc, context, scaleRatio, false, false, children);
            }

        }

        TextEditor comp = (TextEditor) getComponent();
        if (comp == null) {
            return;
        }
        OleObjectEditor view = (OleObjectEditor) comp.getContext().getView();
        ISolidObject obj = view.getEditObject();
        if (obj != null && obj.isSelected() && doc.hasEditTarget()) {
            long apos = doc.resolveIndex(obj.getPositionID());
            // The drag outline is drawn only for a selected edit object whose anchor falls in this
            // cell's half-open position range.
            if (apos >= getStartOffset(doc) && apos < getEndOffset(doc)) {
                ShapeLayoutUtil.paintDragOutline(view, canvas, obj, scaleRatio, scaleRatio, null);
            }
        }


        //special mark paint
        drawCommentMarks(canvas, context, x, y, doc, scaleRatio, true, false, visible);

        if (centerShapes != null) {
            PageLayout3.getInstance().paintItems(canvas, context, x, y, scaleRatio, centerShapes, doc, antialias);
        }
        BorderPainter.paintChain(canvas, doc, (TextEditor) getComponent(), this, x, y, scaleRatio);

        canvas.setRawMode(false);

        canvas.setTransform(oldTransform);
        canvas.setClip(oldClip);
    }

    private void paintBackground(FontConfig canvas, DocumentModel model, float atomWidth, boolean isWidth) {
        Color oldColor = canvas.getColor();

        Container2 layer = this.getContainer();
        CharStyle meta = null;
        canvas.getClip();
        if (layer != null) {
            meta = layer.getBounds();
        }
        // baseline 2 suppresses both background and border; baseline 1 forces the window color
        // whatever the document background is.
        if (meta != null && meta.baseline != 2) {
            TextEditor pane = (TextEditor) getComponent();
            if (meta.baseline == 1 || (!pane.getDocument().getCurrentStyle().hasBackground())) {
                canvas.setColor(UIConstants.WINDOW_BACKCOLOR);
            } else {
                canvas.setColor(pane.getDocument().getCurrentStyle().getBackground());
            }

            if (isWidth) {
                float vvwf = (left + contentWidth + 6.0F) * atomWidth - (left - 5.0F) * atomWidth;
                canvas.fillRect((int) ((left + this.x - 5.0F) * atomWidth - this.x * atomWidth), 0, (int) vvwf, (int) (this.height * atomWidth));
            } else {
                // The vertical case uses +5 here while the clip uses +6, so the filled band is one
                // unit shorter than the clip.
                float f = (spacingLeft + anchorPos + 5.0F) * atomWidth - (spacingLeft - 5.0F) * atomWidth;
                canvas.fillRect(0, (int) ((spacingLeft + this.y - 5.0F) * atomWidth - this.y * atomWidth), (int) (width * atomWidth), (int) f);
            }
        }

        canvas.setColor(oldColor);
    }

    private void paintBorder(FontConfig canvas, DocumentModel model, float atomWidth, boolean isWidth) {
        Color oldColor = canvas.getColor();

        Container2 layer = this.getContainer();
        CharStyle meta = null;
        canvas.getClip();
        if (layer != null) {
            meta = layer.getBounds();
        }
        if (meta != null && meta.baseline != 2) {
            if (isWidth) {
                float vvwf = (left + contentWidth + 6.0F) * atomWidth - (left - 5.0F) * atomWidth;
                float x = (left + this.x - 5.0F) * atomWidth - this.x * atomWidth;

                canvas.setColor(Color.black);
                // drawRect covers width-1 by height-1, and the two fillRects add a one-pixel
                // shadow along the right and bottom edges.
                canvas.drawRect((int) x, 0, (int) vvwf - 1, (int) (this.height * atomWidth - 1));
                canvas.fillRect((int) vvwf + (int) x, 1, 1, (int) (this.height * atomWidth));
                canvas.fillRect((int) x, (int) (this.height * atomWidth), (int) vvwf, 1);
            } else {
                float f = (spacingLeft + anchorPos + 5.0F) * atomWidth - (spacingLeft - 5.0F) * atomWidth;
                float y = (spacingLeft + this.y - 5.0F) * atomWidth - this.y * atomWidth;

                canvas.setColor(Color.black);
                canvas.drawRect(0, (int) y, (int) (width * atomWidth - 1), (int) f - 1);
                canvas.fillRect(1, (int) f + (int) y, (int) (width * atomWidth), 1);
                canvas.fillRect((int) (width * atomWidth), (int) y, 1, (int) f);
            }
        }

        canvas.setColor(oldColor);
    }

    private void paintPattern(FontConfig canvas, DocumentModel model, LayoutParams context, boolean antialias, float atomWidth, boolean isWidth) {
        Color oldColor = canvas.getColor();
        Container2 layer = getContainer();

        CharStyle meta = null;
        Paint tile = null;
        Image pattern = null;
        int type = 0;

        if (layer != null) {
            meta = layer.getBounds();
            int mode = layer.getPatternMode();
            type = layer.getPatternType();
            // Only pattern type 3 with mode 3 uses a tile image; every other combination uses the
            // container's fill paint.
            if (type == 3 && mode == 3) {
                pattern = layer.getTileImage();
            } else {
                tile = layer.getFillPaint();
            }
        }
        if ((pattern != null || tile != null) && meta != null && meta.noWrap) {
            if (!ShapeUtil.isExporting()) {
                int paintFlag = 0;
                boolean isShow = PageLayout3.isShowable((TextEditor) getComponent(), model, getState());
                // paintFlag is always 0, so isShow alone picks the position-based fill over the
                // plain box fill.
                if (paintFlag == 0 && isShow) {
                    int mm = ((WpDocument) model).getRevisionTracker().getWidthValue();
                    float minWidth = PageLayout3.computeAvailableWidth(model, getStartOffset(model), this, mm);
                    // Layout mode 1 starts the fill at x 0; other modes start at minWidth. Both
                    // use width - minWidth as the fill width.
                    if (((WpDocument) model).getRevisionTracker().getMarginValue() == 1) {
                        FlatScrollBarUI.drawTiledFill(canvas, 0, 0, width - minWidth, spacingLeft + anchorPos + 5.0F, atomWidth,
                                layer, tile, pattern, type, antialias);
                    } else {
                        FlatScrollBarUI.drawTiledFill(canvas, minWidth, 0, width - minWidth, spacingLeft + anchorPos + 5.0F, atomWidth,
                                layer, tile, pattern, type, antialias);
                    }
                } else {
                    if (isWidth) {
                        FlatScrollBarUI.drawTiledFill(canvas, 0, 0, left + contentWidth + 5.0F, height, atomWidth,
                                layer, tile, pattern, type, antialias);
                    } else {
                        FlatScrollBarUI.drawTiledFill(canvas, 0, 0, width, spacingLeft + anchorPos + 5.0F, atomWidth,
                                layer, tile, pattern, type, antialias);
                    }
                }
            }
        } else {
            if (meta != null && meta.baseline != 2) {
                if (meta.useDefaultSize) {
                    paintGuides(canvas, atomWidth, oldColor, isWidth);
                }
            }
        }
        canvas.setColor(oldColor);
    }

    protected void paintGuides(FontConfig canvas, float atomWidth, Color oldColor, boolean isWidth) {
        // An index of -1 turns off the corner guides.
        if (index == -1) {
            canvas.setColor(oldColor);
            return;
        }

        canvas.setColor(Color.lightGray);

        // Guide arms are 20 units long before scaling, and each corner is drawn only when both of
        // its margins are positive.
        int len = 20;

        //TOP LEFT
        if (spacingLeft > 0 && left > 0) {
            canvas.drawLine((int) (left * atomWidth), (int) ((spacingLeft - len) * atomWidth),
                    (int) (left * atomWidth), (int) (spacingLeft * atomWidth));
            canvas.drawLine((int) ((left - len) * atomWidth), (int) (spacingLeft * atomWidth),
                    (int) (left * atomWidth), (int) (spacingLeft * atomWidth));
        }

        //TOP right
        if (spacingLeft > 0 && leftGap > 0) {
            if (isWidth) {
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) ((spacingLeft - len) * atomWidth),
                        (int) ((left + contentWidth) * atomWidth), (int) (spacingLeft * atomWidth));
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) (spacingLeft * atomWidth),
                        (int) ((left + contentWidth + len) * atomWidth), (int) (spacingLeft * atomWidth));
            } else {
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) ((spacingLeft - len) * atomWidth),
                        (int) ((width - leftGap) * atomWidth), (int) (spacingLeft * atomWidth));
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) (spacingLeft * atomWidth),
                        (int) ((width - leftGap + len) * atomWidth), (int) (spacingLeft * atomWidth));
            }
        }

        //bottom left
        if (bottomEdge > 0 && left > 0) {
            if (isWidth) {
                canvas.drawLine((int) (left * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) (left * atomWidth), (int) ((height - bottomEdge + len) * atomWidth));
                canvas.drawLine((int) ((left - len) * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) (left * atomWidth), (int) ((height - bottomEdge) * atomWidth));
            } else {
                canvas.drawLine((int) (left * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) (left * atomWidth), (int) ((spacingLeft + anchorPos + len) * atomWidth));
                canvas.drawLine((int) ((left - len) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) (left * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth));
            }
        }

        //bottom right
        if (bottomEdge > 0 && leftGap > 0) {
            if (isWidth) {
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) ((left + contentWidth) * atomWidth), (int) ((height - bottomEdge + len) * atomWidth));
                canvas.drawLine((int) ((left + contentWidth) * atomWidth), (int) ((height - bottomEdge) * atomWidth),
                        (int) ((left + contentWidth + len) * atomWidth), (int) ((height - bottomEdge) * atomWidth));
            } else {
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) ((width - leftGap) * atomWidth), (int) ((spacingLeft + anchorPos + len) * atomWidth));
                canvas.drawLine((int) ((width - leftGap) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth),
                        (int) ((width - leftGap + len) * atomWidth), (int) ((spacingLeft + anchorPos) * atomWidth));
            }
        }
    }

    /**
     * Returns 2 only when the first paragraph's first item is a kind 24 cell with an open viewport
     * whose cursor cell format is flagged; otherwise 0.
     */
    protected int getAlignmentFlag() {
        int s = 0;
        LayoutNode paragraph = getFirstChild();
        if (paragraph != null) {
            LayoutNode cell = paragraph.getFirstChild();
            if (cell != null && cell.kind() == 24) {
                SheetViewport c = ((FlowItem) cell).getViewport();
                SheetModel2 ec = c != null ? c.getCursorCell() : null;
                if (ec != null) {
                    if (c.isOpen()) {
                        s = ec.getFormatInfo().isFlagged() ? 2 : 0;
                    }
                }
            }
        }

        return s;
    }

    @Override
    public void distributeShapes(List objs, DocumentModel doc) {
        if (objs == null) return;
        List chols = new ArrayList();
        List chils = new ArrayList();
        List charts = new ArrayList();

        int mode = doc.getMode();
        for (int i = 0; i < objs.size(); i++) {
            RulerIndentMarker item = (RulerIndentMarker) objs.get(i);

            // In mode 2, shape type 2 items are left out of every group.
            if (mode == 2) {
                if (item.shapeType == 2) {
                    continue;
                }
            }

            long pos = item.getStartOffset(doc);
            ISolidObject ole = BorderUtil.getObjectAt(doc, pos);
            // An anchored object's own position takes over from the item's, so the mark type comes
            // from where the object sits.
            if (ole != null) {
                pos = ShapeLayoutUtil.getPositionOf(doc, ole);
            }
            long type = TextEditUtil.getTypeBits(pos);
            // The mark type sorts shapes into the front layer, the back layer, and everything else
            // into center shapes.
            if (type == 1152921504606846976L) {
                if (chols != null) {
                    chols.add(item);
                }
            } else if (type == 2305843009213693952L) {
                if (chils != null) {
                    chils.add(item);
                }
            } else {
                if (charts != null) {
                    charts.add(item);
                }
            }
        }

        // New lists replace the old groups, so a layer that is null keeps nothing and its shapes
        // are dropped.
        if (frontLayer != null) {
            frontLayer.setItems(chols);
        }
        if (backLayer != null) {
            backLayer.setItems(chils);
        }
        centerShapes = charts;
    }

    public boolean removeShape(RulerIndentMarker prop, DocumentModel doc) {
        long pos = prop.getStartOffset(doc);
        ISolidObject ole = BorderUtil.getObjectAt(doc, pos);
        if (ole != null) {
            pos = ShapeLayoutUtil.getPositionOf(doc, ole);
        }

        long type = TextEditUtil.getTypeBits(pos);
        if (type == 1152921504606846976L) {

            if (frontLayer != null) {
                if (frontLayer.getItems() != null) {
                    frontLayer.getItems().remove(prop);
                }
            }
        }

        // This is an else-if on its own, so a front-layer mark also falls through to the
        // centerShapes removal. Only the center-shape removal reports its result; layer removals
        // return false.
        if (type == 2305843009213693952L) {
            if (backLayer != null) {
                if (backLayer.getItems() != null) {
                    backLayer.getItems().remove(prop);
                }
            }
        } else if (centerShapes != null) {
            return centerShapes.remove(prop);
        }

        return false;
    }

    @Override
    public List getAllShapes() {
        // Builds a new list on each call in front, back, center order; updateWidth relies on the
        // last element being the last center shape, or the last layer shape if there are none.
        List shapes = new ArrayList();

        List items = null;
        if (frontLayer != null) {
            items = frontLayer.getItems();
            for (int i = 0; items != null && i < items.size(); i++) {
                RulerIndentMarker item = (RulerIndentMarker) items.get(i);
                shapes.add(item);
            }
        }

        if (backLayer != null) {
            items = backLayer.getItems();
            for (int i = 0; items != null && i < items.size(); i++) {
                RulerIndentMarker item = (RulerIndentMarker) items.get(i);
                shapes.add(item);
            }
        }

        for (int i = 0; centerShapes != null && i < centerShapes.size(); i++) {
            RulerIndentMarker item = (RulerIndentMarker) centerShapes.get(i);
            shapes.add(item);
        }

        return shapes;
    }

    @Override
    public boolean hasShapes() {
        List shapes = this.getAllShapes();
        if (shapes != null && shapes.size() > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isLocked() {
        return this.dirty;
    }

    @Override
    public void setLocked(boolean flag) {
        this.dirty = flag;
    }

    @Override
    public boolean isAutoSize() {
        return this.autoSize;
    }

    @Override
    public void setAutoSize(boolean flag) {
        this.autoSize = flag;
    }

    public Bounds getHitBounds(long disP, boolean backward, Bounds dim) {
        // When skipLookup is set, the caller's bounds come back unchanged.
        if (this.skipLookup) {
            return dim;
        }

        this.getAllShapes();

        DocumentPane pane = (DocumentPane) getComponent();
        if (pane == null) {
            return dim;
        }
        CaretState ctx = pane.getCaret();
        long caretPos = ((CaretPainter) ctx).getDot();

        RulerIndentMarker prop = PageLayout3.getInstance().findItemAtPosition(this, disP, caretPos);
        if (prop != null) {
            dim = prop.getRange(disP, backward, dim);
            // Item ranges are local to this cell, so the cell offset is added to give the caller's
            // coordinates.
            dim.x += this.x;
            dim.y += this.y;
        }

        return dim;
    }

    void setClipping(boolean flag) {
        reversed = flag;
    }

    boolean isClipping() {
        return reversed;
    }
}
