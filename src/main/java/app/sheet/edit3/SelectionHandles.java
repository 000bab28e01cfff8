/*
 * Tracks the selection handles around one shape node and its text frame in a text editor view,
 * hit-tests pointer positions against them, and paints them along with XOR preview lines,
 * rectangles and arrow boxes. bindTarget and positionHandles compute startPoint, endPoint and rect
 * in unzoomed document units. The paint methods multiply these by the zoom to get pixels, and the
 * hit tests divide pixel sizes by the zoom. Drag previews keep their geometry in static fields
 * (dragStart, dragEnd, selectionRect, pendingAction, firstDraw) that every instance shares, and
 * each XOR shape is drawn once to show it and again to erase it. finishFrame erases whatever
 * preview pendingAction names, resets firstDraw and clears pendingAction.
 */
package app.sheet.edit3;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeView;
import emo.system.ImageLoader;
import emo.system.AppContext2;

import app.doc.util.EditorHelper;
import app.doc.util.TextEditor;
import app.layout.flow.ContainerBox;
import app.layout.flow.TextFrame;
import app.editor.input.DocumentViewUtils;
import app.editor.input.SelectionUtil;
import app.editor.input.TextContent;
import app.barcode.ShapeLayoutUtil;
import app.style2.TextEditUtil;
import app.style2.WpDocument;
import app.text.layout3.DrawObjectFactory;
import app.text.layout3.LayoutElement;
import app.text.layout3.LayoutUtils;
import app.text.layout3.PageLayout3;
import app.layout.page.PageLayout;
import app.layout.page.ShapeNode;
import app.layout.pagestate.TextFlowEditor;
import app.border2.BorderResolver;
import app.border2.CursorFinder;
import app.shape.draw.ShapeUtil;
import app.doc.objects.BorderUtil;
import app.layout.select.SelectionInfo;
import app.layout.select.SelectionPainter;
import app.doc.model.DocumentModel;
import app.geom.render.Bounds;
import app.geom.render.LayoutNode;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

/**
 * Most SelectionInfo methods here are plain field accessors. The geometry, hit-test and paint
 * methods all read startPoint, endPoint, rect, target and container, so bindTarget or
 * positionHandles must run before them.
 */
public class SelectionHandles implements SelectionInfo {
    /**
     * Handle and arrow images are static, so all instances share them. Each is loaded lazily by
     * ImageLoader on its first paint, and it is reloaded the same way after dispose nulls it.
     */
    private static Image startHandleImage;
    private static Image endHandleImage;
    private static Image fillHandleImage;
    private static Image arrowRightUpImage;
    private static Image arrowUpImage;
    private static Image arrowDownImage;
    private static Image arrowRightDownImage;
    private static Image arrowLeftUpImage;
    private static Image arrowLeftDownImage;

    /**
     * While true, refreshPosition leaves the handles where they are and clearIfInactive does not
     * clear anything.
     */
    private boolean paused;
    private transient Bounds bounds;
    /**
     * Written by setTimeAndLock and also by the second argument of setFrameTimes.
     */
    private long timestamp;
    private long frameTime;
    private boolean locked;
    /**
     * Start and end indices default to -1 and are only stored and returned here.
     */
    private int startIndex = -1;
    private int endIndex = -1;
    private boolean selecting;
    /**
     * Defaults to -2 and is only stored and returned here.
     */
    private int hitCode = -2;
    /**
     * When true, bindTarget shows the handles at once on a full rebind if the pointer already lies
     * inside the widened frame bounds.
     */
    private boolean snapEnabled = true;
    private TextFlowEditor owner;
    /**
     * -1 means no active part; hasActivePart and clearIfInactive test against it.
     */
    private int activePart = -1;
    /**
     * Set once positionHandles or bindTarget has computed the handle points; cleared by clearAll.
     * hitTestArrow does nothing while it is false.
     */
    private boolean attached;
    /**
     * Editor that supplies the zoom, the graphics, repaints and the document. bindTarget can
     * replace it.
     */
    protected TextEditor view;
    /**
     * Frame bounds in document units. bindTarget overwrites its contents, while positionHandles
     * replaces the object itself.
     */
    public Bounds rect = new Bounds();
    /**
     * Top-left of the start handle in document units. In orientation 0 it lies HANDLE_SIZE/zoom
     * above and to the left of the first frame's corner.
     */
    Point2D.Float startPoint = new Point2D.Float();
    /**
     * Corner where the small end square is drawn, in document units. In orientation 0 it is the
     * last frame's bottom-right corner.
     */
    Point2D.Float endPoint = new Point2D.Float();
    public ShapeNode target;
    public TextFrame container;
    private Bounds startHandleBounds;
    private Bounds endHandleBounds;
    /**
     * Gates painting and every hit test. Each change of this flag is paired with repaints of both
     * handle areas, so the old pixels are redrawn.
     */
    private boolean handlesVisible;
    private boolean dragging;
    private boolean hovered;
    /**
     * Set through setSelectionRect(boolean). It gates the rectangle, line-update and drag-line
     * previews, and finishFrame and clearAll clear it.
     */
    private boolean dragEnabled;
    private Point2D.Float offset = new Point2D.Float();
    /**
     * -1 matches NONE.
     */
    private byte cursorType = -1;
    /**
     * Static ends of the preview line in document units. Column and row drags use only their x or
     * only their y.
     */
    public static Point2D.Float dragStart = new Point2D.Float();
    public static Point2D.Float dragEnd = new Point2D.Float();
    /**
     * Count of rows (vertical drag) or columns (horizontal drag) that a drag would add;
     * paintDragLines draws one line per step.
     */
    public int verticalSteps;
    public int horizontalSteps;
    public boolean verticalDrag;
    /**
     * Static preview rectangle in document units. A width of zero or less means nothing is drawn.
     */
    public static Rectangle2D.Float selectionRect = new Rectangle2D.Float();
    /**
     * 0 means no preview; 1, 2 and 3 match ACTION_HORIZONTAL, ACTION_RECTANGLE and ACTION_DRAG.
     */
    public static byte pendingAction;
    public static boolean reset;
    /**
     * True while no XOR preview is on screen. The next draw then only draws, with no erase of an
     * old shape first.
     */
    private static boolean firstDraw = true;
    /**
     * Created on the first setLastPoint call and reused after that; it stays null until then.
     */
    public static Point2D.Float lastPoint;
    private boolean suppressed;
    private boolean animating;
    /**
     * -1 means not cached yet; getCachedId then fetches the current id from the undo manager.
     */
    private long cachedId;
    private static boolean pendingReset;
    private boolean hasChanged;
    private ShapeNode pendingTarget;
    /**
     * Reused for the coordinate conversion in drawSelectionLine; it is replaced by the Point that
     * SwingUtilities.convertPoint returns.
     */
    private Point tmpPoint;
    /**
     * Arrow box in pixels, because applyArrowState multiplies the incoming bounds by the zoom
     * before storing them.
     */
    private Bounds arrowRect;
    private boolean enabled;
    public static final byte NONE = -1;
    /**
     * On-screen pixel size of the start handle after DPI scaling. Code divides it by the zoom to
     * get document units; for example, 13 px at zoom 2 is 6.5 units.
     */
    static final int HANDLE_SIZE = UIConstants.DPIAdjust(13);
    private static final int SMALL_HANDLE_SIZE = UIConstants.DPIAdjust(8);
    /**
     * Side length in pixels of the square end, fill and arrow icons.
     */
    public static final int ARROW_SIZE = UIConstants.DPIAdjust(32);
    /**
     * ARROW_GAP and ARROW_DROP size the icon area that eraseArrow repaints next to the arrow box.
     */
    public static final int ARROW_GAP = UIConstants.DPIAdjust(16);
    public static final int ARROW_DROP = UIConstants.DPIAdjust(24);
    private static final float HALF = 0.5f;
    private static final byte ACTION_HORIZONTAL = 1;
    private static final byte ACTION_RECTANGLE = 2;
    private static final byte ACTION_DRAG = 3;
    /**
     * -1 when no arrow is shown; commitDrag returns early for any negative key.
     */
    private long arrowKey;
    /**
     * 0 means no arrow. Values 1 to 6 choose the icon image, the border color and the icon offset
     * in drawArrowIcon.
     */
    private int arrowType;
    /**
     * A 1 px dashed stroke, 2 on and 2 off, with butt caps and miter joins, used for every XOR
     * preview.
     */
    private static final BasicStroke DASH_STROKE = new BasicStroke(1.0f, 0, 0, 10.0f, new float[]{2.0f, 2.0f}, 0.0f);

    /**
     * Starts detached: no target, no arrow, and a cachedId of -1 so it is fetched lazily.
     */
    public SelectionHandles(TextEditor textEditor) {
        animating = false;
        cachedId = -1;
        arrowType = 0;
        view = textEditor;
    }

    /**
     * Recomputes the handle points for the object id j from the current layout at zoom f. The
     * start comes from the first frame of the cell's linked chain and the end from the last frame
     * of its next-frame chain, so one handle pair spans a frame split over pages or columns. It
     * returns quietly when shapeNode is null or no cell is found. Otherwise it sets attached,
     * rect, target and container.
     */
    private void positionHandles(ShapeNode shapeNode, float f, long j) {
        if (shapeNode == null) {
            return;
        }
        LayoutNode findCell = CursorFinder.findCell(view, j);
        if (findCell == null) {
            return;
        }
        TextFrame textFrame = (TextFrame) findCell;
        // Follows getLinkedFrame until none is left, to find the frame whose top-left anchors the
        // start handle.
        while (textFrame.getLinkedFrame() != null) {
            textFrame = (TextFrame) textFrame.getLinkedFrame();
        }
        Bounds boundsOf = LayoutUtils.accumulateAnchorOffset(textFrame, new Bounds());
        TextFrame textFrame2 = (TextFrame) findCell;
        while (textFrame2.getNextFrame() != null) {
            textFrame2 = (TextFrame) textFrame2.getNextFrame();
        }
        // When both walks end on the same frame, its bounds are reused instead of being
        // accumulated a second time.
        Bounds boundsOf2 = textFrame2 == textFrame ? boundsOf : LayoutUtils.accumulateAnchorOffset(textFrame2, new Bounds());
        if (boundsOf == null && boundsOf2 == null) {
            return;
        }
        Bounds bounds = null;
        Bounds bounds2 = null;
        // The start handle sits one handle size, in document units, up and to the left of the
        // first frame. For example, with the frame at (100, 50), HANDLE_SIZE 13 and zoom 2, it
        // lands at (93.5, 43.5).
        Point2D.Float newStart = new Point2D.Float(boundsOf.x - (HANDLE_SIZE / f), boundsOf.y - (HANDLE_SIZE / f));
        Point2D.Float newEnd = new Point2D.Float(boundsOf2.x + boundsOf2.width, boundsOf2.y + boundsOf2.height);
        // Moves under 0.2 units are ignored, so small float noise does not repaint. The old area
        // is repainted before the move and the new area after it, so the stale handle is cleared
        // and the new one drawn.
        if (Math.abs(newStart.x - this.startPoint.x) > 0.2d || Math.abs(newStart.y - this.startPoint.y) > 0.2d) {
            view.safeRepaint((int) (this.startPoint.x * f), (int) (this.startPoint.y * f), HANDLE_SIZE, HANDLE_SIZE);
            this.startPoint.setLocation(newStart.x, newStart.y);
            view.safeRepaint((int) (this.startPoint.x * f), (int) (this.startPoint.y * f), HANDLE_SIZE, HANDLE_SIZE);
        }
        if (Math.abs(newEnd.x - this.endPoint.x) > 0.2d || Math.abs(newEnd.y - this.endPoint.y) > 0.2d) {
            // The end repaint area is ARROW_SIZE+5 by ARROW_SIZE+1, large enough to take in the
            // end icon as well as the small square.
            view.safeRepaint((int) (this.endPoint.x * f), (int) (this.endPoint.y * f), ARROW_SIZE + 5, ARROW_SIZE + 1);
            this.endPoint.setLocation(newEnd.x, newEnd.y);
            view.safeRepaint((int) (this.endPoint.x * f), (int) (this.endPoint.y * f), ARROW_SIZE + 5, ARROW_SIZE + 1);
        }
        this.attached = true;
        // rect becomes the bounds of the cell that was found, reusing the first or last frame's
        // bounds when the cell is one of them.
        if (findCell == textFrame) {
            this.rect = boundsOf;
        } else if (findCell == textFrame2) {
            this.rect = boundsOf2;
        } else {
            this.rect = LayoutUtils.accumulateAnchorOffset(findCell, new Bounds());
        }
        this.target = shapeNode;
        this.container = (TextFrame) findCell;
    }

    protected void onTargetChanged() {
    }

    /**
     * Takes pixel coordinates. When attached, a point inside the start or end handle bounds
     * dispatches action 27 or 28 through the layout's command actions and returns true.
     */
    @Override
    public boolean hitTestArrow(int i, int i2) {
        if (this.attached) {
            if (this.startHandleBounds.contains(i, i2)) {
                this.view.getLayout().getCommands().getActions().dispatch(27);
                return true;
            } else if (this.endHandleBounds.contains(i, i2)) {
                this.view.getLayout().getCommands().getActions().dispatch(28);
                return true;
            }
        }
        return false;
    }

    @Override
    public void pause() {
        this.paused = true;
    }

    @Override
    public void resume() {
        this.paused = false;
    }

    @Override
    public boolean isPaused() {
        return this.paused;
    }

    @Override
    public void refreshPosition() {
        // Repositions only with a target, when not paused, and when the view's focus state is 0.
        // The zoom is read from the border service and not from the view.
        if (this.target != null && !this.paused && this.view.getFocusState() == 0) {
            positionHandles(this.target, EditorHelper.getBorderService().getZoom(this.view), this.target.getObjectId());
        }
    }

    @Override
    public void setTimeAndLock(long j, boolean z) {
        this.timestamp = j;
        this.locked = z;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean isLocked() {
        return this.locked;
    }

    /**
     * The second argument goes to timestamp and not to a second frame time.
     */
    @Override
    public void setFrameTimes(long j, long j2) {
        this.frameTime = j;
        this.timestamp = j2;
    }

    @Override
    public void setFrameTime(long j) {
        this.frameTime = j;
    }

    @Override
    public long getFrameTime() {
        return this.frameTime;
    }

    @Override
    public void setStartIndex(int i) {
        this.startIndex = i;
    }

    @Override
    public int getStartIndex() {
        return this.startIndex;
    }

    @Override
    public void setEndIndex(int i) {
        this.endIndex = i;
    }

    @Override
    public int getEndIndex() {
        return this.endIndex;
    }

    @Override
    public void setHitCode(int i) {
        this.hitCode = i;
    }

    @Override
    public int getHitCode() {
        return this.hitCode;
    }

    @Override
    public void setOwner(TextFlowEditor textFlowEditor) {
        this.owner = textFlowEditor;
    }

    @Override
    public TextFlowEditor getOwner() {
        return this.owner;
    }

    @Override
    public void setSnapEnabled(boolean z) {
        this.snapEnabled = z;
    }

    @Override
    public void setSelecting(boolean z) {
        this.selecting = z;
    }

    @Override
    public boolean isSelecting() {
        return this.selecting;
    }

    /**
     * Drops every reference, so later calls that dereference view, rect or the points will throw.
     * dispose therefore has to be the last call on this instance. It also clears shared static
     * images, which other instances reload lazily.
     */
    @Override
    public void dispose() {
        this.view = null;
        this.startHandleBounds = null;
        this.endHandleBounds = null;
        this.rect = null;
        this.startPoint = null;
        this.endPoint = null;
        startHandleImage = null;
        endHandleImage = null;
        endHandleImage = null;
        this.target = null;
        this.pendingTarget = null;
        this.container = null;
        this.bounds = null;
        this.owner = null;
        this.tmpPoint = null;
        this.arrowRect = null;
    }

    @Override
    public boolean hasActivePart() {
        if (this.activePart != -1) {
            return true;
        }
        return false;
    }

    @Override
    public final void setActivePart(int i) {
        this.activePart = i;
    }

    @Override
    public final int getActivePart() {
        return this.activePart;
    }

    /**
     * Takes a point in document units and returns false while the handles are hidden, there is no
     * target, or the target is read-only or blocked. The x origin is shifted by the first child's
     * x, the same shift drawStartIcon applies. Ranges are half-open: with startPoint (100, 50),
     * child x 4, HANDLE_SIZE 13 and zoom 1, x hits in [104, 117) and y in [50, 63).
     */
    @Override
    public boolean hitTestStartHandle(float f, float f2) {
        if (!this.handlesVisible || this.target == null || this.target.getState().isReadOnly() || this.target.getState().isBlocked()) {
            return false;
        }
        float zoomFactor = this.view.getZoomFactor();
        float f3 = this.startPoint.x;
        LayoutNode firstChild = this.container.copy().getFirstChild();
        if (firstChild != null) {
            f3 += firstChild.getX();
        }
        if (f3 <= f && f3 + (HANDLE_SIZE / zoomFactor) > f && this.startPoint.y <= f2 && this.startPoint.y + (HANDLE_SIZE / zoomFactor) > f2) {
            return true;
        }
        return false;
    }

    /**
     * Tests the small end square. The left and top edges are exclusive and the right and bottom
     * inclusive, and the area reaches 5/zoom units above endPoint to give some tolerance.
     */
    @Override
    public boolean hitTestEndHandle(float f, float f2) {
        if (!this.handlesVisible || this.target == null || this.target.getState().isReadOnly() || this.target.getState().isBlocked()) {
            return false;
        }
        float zoomFactor = this.view.getZoomFactor();
        if (this.endPoint.x < f && this.endPoint.x + (SMALL_HANDLE_SIZE / zoomFactor) >= f && this.endPoint.y - (5.0f / zoomFactor) < f2 && this.endPoint.y + (SMALL_HANDLE_SIZE / zoomFactor) >= f2) {
            return true;
        }
        return false;
    }

    /**
     * Also needs supportsHandles. The icon sits just right of rect and is centred on its vertical
     * middle.
     */
    @Override
    public boolean hitTestFillHandle(float f, float f2) {
        if (!this.handlesVisible || this.target == null || this.target.getState().isReadOnly() || this.target.getState().isBlocked() || !this.target.getState().supportsHandles()) {
            return false;
        }
        float zoomFactor = this.view.getZoomFactor();
        float f3 = this.rect.x + this.rect.width;
        // f4 halved gives y + height/2 - ARROW_SIZE/(2*zoom), the top of an icon centred on the
        // frame. For example, y 100, height 40 and zoom 1 give 104, so y hits in (99, 136].
        float f4 = ((2.0f * this.rect.y) + this.rect.height) - (ARROW_SIZE / zoomFactor);
        float f5 = f4 / 2.0f;
        if (f3 <= f && f3 + (ARROW_SIZE / zoomFactor) >= f && f5 - (5.0f / zoomFactor) < f2 && f5 + (ARROW_SIZE / zoomFactor) >= f2) {
            return true;
        }
        return false;
    }

    /**
     * The x origin lies half the target width plus DPIAdjust(20)*zoom to the left of endPoint.x.
     * The 5-unit tolerance above endPoint.y is not scaled by the zoom.
     */
    @Override
    public boolean hitTestArrowIcon(float f, float f2) {
        if (!this.handlesVisible || this.target == null || this.target.getState().isReadOnly() || this.target.getState().isBlocked() || !this.target.getState().supportsHandles()) {
            return false;
        }
        float zoomFactor = this.view.getZoomFactor();
        float width = this.endPoint.x - ((this.target.getWidth() / 2.0f) + (UIConstants.DPIAdjust(20) * zoomFactor));
        float f3 = this.endPoint.y;
        if (width <= f && width + (ARROW_SIZE / zoomFactor) >= f && f3 - 5.0f < f2 && f3 + (HANDLE_SIZE / zoomFactor) >= f2) {
            return true;
        }
        return false;
    }

    /**
     * Tests the whole edge band around the frame. Unlike the other hit tests, it checks only
     * handlesVisible and reads target without a null check.
     */
    @Override
    public boolean hitTestEdgeHandle(float f, float f2) {
        if (!this.handlesVisible) {
            return false;
        }
        float zoomFactor = this.view.getZoomFactor();
        // Mode value 0 places the start handle left of the frame and the end handle right of it;
        // any other value mirrors them. The flush test below uses exact float equality.
        boolean z = this.target.getState().getModeValue() == 0;
        // Handles sit flush against the frame: test the strip between them
        if (z ? (this.startPoint.x + (HANDLE_SIZE / zoomFactor) == this.rect.x && this.rect.x + this.rect.width == this.endPoint.x)
                : (this.rect.x + this.rect.width == this.startPoint.x && this.rect.x == this.endPoint.x + (SMALL_HANDLE_SIZE / zoomFactor))) {
            // In the flush case the strip runs from the outer edge of one handle to the outer edge
            // of the other, and from the start handle's top to the end square's bottom.
            float width2 = z ? this.endPoint.x + (SMALL_HANDLE_SIZE / zoomFactor) : this.startPoint.x + (HANDLE_SIZE / zoomFactor);
            float width3 = z ? this.startPoint.x : this.endPoint.x;
            if (width3 <= f && width2 > f && this.startPoint.y <= f2 && this.endPoint.y + (SMALL_HANDLE_SIZE / zoomFactor) > f2) {
                return true;
            }
            return false;
        }
        // Otherwise the hit area is rect widened by HANDLE_SIZE/zoom on the left and top and by
        // SMALL_HANDLE_SIZE/zoom on the right and bottom.
        float f3 = this.rect.x;
        float f4 = this.rect.y;
        float width5 = this.rect.width;
        float height = this.rect.height;
        if (f3 - (HANDLE_SIZE / zoomFactor) <= f && f3 + width5 + (SMALL_HANDLE_SIZE / zoomFactor) > f && f4 - (HANDLE_SIZE / zoomFactor) <= f2 && f4 + height + (SMALL_HANDLE_SIZE / zoomFactor) > f2) {
            return true;
        }
        return false;
    }

    @Override
    public final void setOffset(float f, float f2) {
        this.offset.setLocation(f, f2);
    }

    @Override
    public final Point2D.Float getOffset() {
        return this.offset;
    }

    @Override
    public void setHovered(boolean z) {
        this.hovered = z;
    }

    /**
     * Ends the current interaction frame. It clears hover and the drag flag, erases any preview
     * still on screen by drawing it once more in XOR, and then resets firstDraw and pendingAction.
     */
    @Override
    public void finishFrame() {
        this.hovered = false;
        if (this.dragEnabled) {
            this.dragEnabled = false;
        }
        if (pendingAction == 1) {
            if (pendingAction == 1) {
                // A line is erased only if one was drawn, which firstDraw being false shows.
                if (!firstDraw) {
                    drawSelectionLine();
                }
                firstDraw = true;
            }
        } else if (pendingAction == 2) {
            // drawSelectionRect does nothing when the rectangle's width is zero or less, as it is
            // after clearSelection.
            firstDraw = true;
            drawSelectionRect();
        } else if (pendingAction == 3) {
            if (!firstDraw) {
                paintDragLines();
            }
            // Step counts are zeroed so the next drag starts with no rows or columns to add.
            this.verticalSteps = 0;
            this.horizontalSteps = 0;
            firstDraw = true;
        }
        pendingAction = (byte) 0;
    }

    @Override
    public boolean isHovered() {
        return this.hovered;
    }

    /**
     * Binds the handles to a shape, a frame and bounds in document units; (f, f2) is the pointer
     * position. When the editor, target and container are unchanged and each bound is within 0.5
     * units, it only shows or hides the handles according to the pointer. Otherwise it rebinds and
     * recomputes startPoint and endPoint.
     */
    public void bindTarget(TextEditor textEditor, ShapeNode shapeNode, Bounds bounds, TextFrame textFrame, float f, float f2) {
        float zoomFactor = textEditor.getZoomFactor();
        if (textEditor == this.view && this.target == shapeNode && this.container == textFrame && Math.abs(this.rect.x - bounds.x) < 0.5f && Math.abs(this.rect.y - bounds.y) < 0.5f && Math.abs(this.rect.width - bounds.width) < 0.5f && Math.abs(this.rect.height - bounds.height) < 0.5f) {
            // The caller's Bounds object is widened by 12 units in place so the pointer test also
            // takes in the handles to the right. rect gets the width back without the 12.
            bounds.setBounds(bounds.x, bounds.y, bounds.width + 12.0f, bounds.height);
            this.rect.setBounds(bounds.x, bounds.y, bounds.width - 12.0f, bounds.height);
            // Visibility toggles only in editor mode 0. In any other mode the fast path changes
            // nothing else.
            if (textEditor.getMode() == 0) {
                if (bounds.contains(f, f2)) {
                    // Shows the handles only if they are hidden and the object is not being
                    // edited, repainting both areas so they appear.
                    if (!this.handlesVisible && !SelectionUtil.isObjectEditing(textEditor, shapeNode.getObjectId())) {
                        textEditor.safeRepaint((int) (this.startPoint.x * zoomFactor), (int) (this.startPoint.y * zoomFactor), HANDLE_SIZE + 1, HANDLE_SIZE + 1);
                        textEditor.safeRepaint((int) (this.endPoint.x * zoomFactor), (int) (this.endPoint.y * zoomFactor), ARROW_SIZE + 5, ARROW_SIZE + 1);
                        this.handlesVisible = true;
                        return;
                    }
                    return;
                } else if (this.handlesVisible) {
                    textEditor.safeRepaint((int) (this.startPoint.x * zoomFactor), (int) (this.startPoint.y * zoomFactor), HANDLE_SIZE + 1, HANDLE_SIZE + 1);
                    textEditor.safeRepaint((int) (this.endPoint.x * zoomFactor), (int) (this.endPoint.y * zoomFactor), ARROW_SIZE + 5, ARROW_SIZE + 1);
                    this.handlesVisible = false;
                    return;
                } else {
                    return;
                }
            }
            return;
        }
        // Full rebind. The fields are set before onTargetChanged, but rect still holds the old
        // bounds while the hook runs.
        this.view = textEditor;
        this.target = shapeNode;
        this.container = textFrame;
        onTargetChanged();
        this.rect.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
        // The handle points are recomputed only in sub-mode 0 and when the object is not being
        // edited. Otherwise target and container change but the old points and the attached flag
        // stay.
        if (textEditor.getSubMode() == 0 && !SelectionUtil.isObjectEditing(textEditor, shapeNode.getObjectId())) {
            // Handles from the old position are hidden first, so their pixels are repainted before
            // the points move.
            if (this.handlesVisible) {
                textEditor.safeRepaint((int) (this.startPoint.x * zoomFactor), (int) (this.startPoint.y * zoomFactor), HANDLE_SIZE + 1, HANDLE_SIZE + 1);
                textEditor.safeRepaint((int) (this.endPoint.x * zoomFactor), (int) (this.endPoint.y * zoomFactor), ARROW_SIZE + 5, ARROW_SIZE + 1);
                this.handlesVisible = false;
            }
            TextFrame textFrame2 = textFrame;
            // Walks to the end of the linked-frame chain for the start handle and to the last
            // next-frame for the end handle, as positionHandles does.
            while (textFrame2.getLinkedFrame() != null) {
                textFrame2 = (TextFrame) textFrame2.getLinkedFrame();
            }
            TextFrame textFrame3 = textFrame;
            while (textFrame3.getNextFrame() != null) {
                textFrame3 = (TextFrame) textFrame3.getNextFrame();
            }
            // Temporary Bounds from DrawObjectFactory, flushed once the points are set.
            Bounds defaultInstance = DrawObjectFactory.defaultInstance();
            Bounds defaultInstance2 = DrawObjectFactory.defaultInstance();
            // When a chain end is the given frame itself, rect is copied rather than the offsets
            // being accumulated again.
            if (textFrame2 == textFrame) {
                defaultInstance.setBounds(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
            } else {
                LayoutUtils.accumulateAnchorOffset(textFrame2, defaultInstance);
            }
            if (textFrame3 == textFrame) {
                defaultInstance2.setBounds(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
            } else {
                LayoutUtils.accumulateAnchorOffset(textFrame3, defaultInstance2);
                // An accumulated origin of exactly (0, 0) is treated as a failed lookup, and rect
                // is used instead.
                if (defaultInstance2 == null || (defaultInstance2.x == 0.0f && defaultInstance2.y == 0.0f)) {
                    defaultInstance2.setBounds(this.rect.x, this.rect.y, this.rect.width, this.rect.height);
                }
            }
            // Orientation 0 puts the start handle up-left of the first frame and the end at the
            // last frame's bottom-right. With frame (100, 50, 200, 80) at zoom 1 and HANDLE_SIZE
            // 13, that gives (87, 37) and (300, 130). Other orientations mirror this, with the
            // start at the top-right and the end SMALL_HANDLE_SIZE/zoom left of the bottom-left.
            if (textFrame.getOrientation2() == 0) {
                this.startPoint.setLocation(defaultInstance.x - (HANDLE_SIZE / zoomFactor), defaultInstance.y - (HANDLE_SIZE / zoomFactor));
                this.endPoint.setLocation(defaultInstance2.x + defaultInstance2.width, defaultInstance2.y + defaultInstance2.height);
            } else {
                this.startPoint.setLocation(defaultInstance.x + defaultInstance.width, defaultInstance.y - (HANDLE_SIZE / zoomFactor));
                this.endPoint.setLocation(defaultInstance2.x - (SMALL_HANDLE_SIZE / zoomFactor), defaultInstance2.y + defaultInstance2.height);
            }
            // The same 12-unit widening as the fast path; this also mutates the caller's bounds.
            if (this.snapEnabled) {
                bounds.setBounds(bounds.x, bounds.y, bounds.width + 12.0f, bounds.height);
                if (bounds.contains(f, f2)) {
                    textEditor.safeRepaint((int) (this.startPoint.x * zoomFactor), (int) (this.startPoint.y * zoomFactor), HANDLE_SIZE + 1, HANDLE_SIZE + 1);
                    textEditor.safeRepaint((int) (this.endPoint.x * zoomFactor), (int) (this.endPoint.y * zoomFactor), ARROW_SIZE + 5, ARROW_SIZE + 1);
                    this.handlesVisible = true;
                }
            }
            defaultInstance.flush();
            defaultInstance2.flush();
            this.attached = true;
        }
    }

    /**
     * Draws in pixels at zoom f and skips drawing while the object at the selection start is being
     * edited. It draws only when the icon meets the clip, narrows the clip to the icon plus one
     * pixel, and restores the original clip afterwards.
     */
    @Override
    public void drawStartIcon(Graphics graphics, float f) {
        if (this.handlesVisible && !SelectionUtil.isObjectEditing(this.view, this.view.getSelectionStart())) {
            Rectangle clipBounds = graphics.getClipBounds();
            LayoutNode firstChild = this.container.copy().getFirstChild();
            float offsetX = 0.0f;
            if (firstChild != null) {
                offsetX = firstChild.getX();
            }
            int i = (int) ((this.startPoint.x + offsetX) * f);
            int i2 = (int) (this.startPoint.y * f);
            int i3 = HANDLE_SIZE;
            int i4 = HANDLE_SIZE;
            if (clipBounds.intersects(i, i2, i3, i4)) {
                graphics.clipRect(i, i2, i3 + 1, i4 + 1);
                if (startHandleImage == null) {
                    startHandleImage = ImageLoader.getImageFor(774, true);
                }
                graphics.drawImage(startHandleImage, i, i2, i3, i4, null);
                graphics.setClip(clipBounds);
            }
        }
    }

    /**
     * Outlines the end square at endPoint scaled by f, using size-1 so the stroke stays inside the
     * square. It draws nothing when the first selected object has object type 0 and layout type 4,
     * 5 or 6.
     */
    @Override
    public void drawEndRect(Graphics graphics, float f) {
        if (this.handlesVisible) {
            Rectangle clipBounds = graphics.getClipBounds();
            int i = (int) (this.endPoint.x * f);
            int i2 = (int) (this.endPoint.y * f);
            int i3 = SMALL_HANDLE_SIZE;
            int i4 = SMALL_HANDLE_SIZE;
            ISolidObject[] selectedObjects = this.view.getMainControl().getSelectedObjects();
            // The check runs only when a first selected object exists; a null array or a null
            // first entry lets drawing go ahead.
            if (!(selectedObjects == null || selectedObjects[0] == null || selectedObjects[0].getObjectType() != 0 || (selectedObjects[0].getLayoutType() != 5 && selectedObjects[0].getLayoutType() != 6 && selectedObjects[0].getLayoutType() != 4))) {
                return;
            }
            if (clipBounds.intersects(i, i2, i3, i4)) {
                graphics.clipRect(i, i2, i3 + 1, i4 + 1);
                graphics.drawRect(i, i2, i3 - 1, i4 - 1);
                graphics.setClip(clipBounds);
            }
        }
    }

    /**
     * Draws the end icon centred roughly under the target. For example, with endPoint.x 300, a
     * target width of 100, DPIAdjust(20) returning 20 and f 1, x is (int)(300.5 - 70) = 230, and y
     * is 10 px above the scaled endPoint.y. It skips drawing in each of the cases checked below,
     * and it also needs supportsHandles.
     */
    public void drawEndIcon(Graphics graphics, float f) {
        if (this.handlesVisible && this.target.getState().supportsHandles()) {
            Rectangle clipBounds = graphics.getClipBounds();
            int i = ARROW_SIZE;
            int i2 = ARROW_SIZE;
            int width = (int) (((this.endPoint.x + 0.5d) * f) - ((this.target.getWidth() / 2.0f) + UIConstants.DPIAdjust(20)) * f);
            int i3 = ((int) ((this.endPoint.y + 0.5d) * f)) - 10;
            // For special positions, a type-7 object shorter than the container suppresses the
            // icon.
            if (EditorHelper.isSpecialPosition(this.target.getObjectId())) {
                ISolidObject findObjectById = BorderUtil.findObjectById(this.view.getDocument(), this.target.getObjectId());
                if (!(findObjectById == null || findObjectById.getObjectType() != 7 || this.container == null || findObjectById.getHeight() >= this.container.getHeight())) {
                    return;
                }
            }
            // No icon while the target's group object, or the object at the selection start, is a
            // chart being edited.
            long groupId = this.target.getGroupId();
            ISolidObject objectAt = groupId >= 0 ? ShapeLayoutUtil.getObjectAt(this.view.getDocument(), groupId) : null;
            if (objectAt != null && objectAt.isChartType() && objectAt.isEditing()) {
                return;
            }
            long selectionStart = this.view.getSelectionStart();
            PageLayout findLayout = this.target.findLayout(selectionStart, this.view.getDocument());
            ISolidObject objectAt2 = groupId >= 0 ? ShapeLayoutUtil.getObjectAt(this.view.getDocument(), selectionStart) : null;
            if (objectAt2 != null && objectAt2.isChartType() && objectAt2.isEditing() && findLayout != null) {
                return;
            }
            // The same selected-object rule as drawEndRect.
            ISolidObject[] selectedObjects = this.view.getMainControl().getSelectedObjects();
            if (!(selectedObjects == null || selectedObjects[0] == null || selectedObjects[0].getObjectType() != 0 || (selectedObjects[0].getLayoutType() != 5 && selectedObjects[0].getLayoutType() != 6 && selectedObjects[0].getLayoutType() != 4))) {
                return;
            }
            if (clipBounds.intersects(width, i3, i, i2)) {
                graphics.clipRect(width, i3, i + 1, i2 + 1);
                if (endHandleImage == null) {
                    endHandleImage = ImageLoader.getImageFor(795, true);
                }
                graphics.drawImage(endHandleImage, width, i3, i, i2, null);
                graphics.setClip(clipBounds);
            }
        }
    }

    /**
     * The fill icon starts DPIAdjust(8) px left of rect's right edge and is centred vertically.
     * For example, y 100, height 40, f 1 and ARROW_SIZE 32 give a top of (240 - 32) / 2 = 104. It
     * needs supportsHandles and follows the selected-object rule of drawEndRect.
     */
    public void drawFillIcon(Graphics graphics, float f) {
        if (this.handlesVisible && this.target.getState().supportsHandles()) {
            int i = ARROW_SIZE;
            int i2 = ARROW_SIZE;
            int i3 = ((int) ((this.rect.x + this.rect.width + 0.5d) * f)) - UIConstants.DPIAdjust(8);
            int i4 = (int) ((((2.0f * this.rect.y) + this.rect.height) * f) - ((float) i2)) / 2;
            Rectangle clipBounds = graphics.getClipBounds();
            ISolidObject[] selectedObjects = this.view.getMainControl().getSelectedObjects();
            if (!(selectedObjects == null || selectedObjects[0] == null || selectedObjects[0].getObjectType() != 0 || (selectedObjects[0].getLayoutType() != 5 && selectedObjects[0].getLayoutType() != 6 && selectedObjects[0].getLayoutType() != 4))) {
                return;
            }
            if (clipBounds.intersects(i3, i4, i, i2)) {
                graphics.clipRect(i3, i4, i + 1, i2 + 1);
                if (fillHandleImage == null) {
                    fillHandleImage = ImageLoader.getImageFor(794, true);
                }
                graphics.drawImage(fillHandleImage, i3, i4, i, i2, null);
                graphics.setClip(clipBounds);
            }
        }
    }

    /**
     * Paints the arrow box and its icon straight onto the view's graphics, outside the normal
     * paint pass. arrowRect is already in pixels. The box width can be capped when the target is
     * being edited in sub-mode 0 and is wider than the space the page layout allows.
     */
    private void drawArrowIcon(boolean z) {
        Graphics2D graphics = (Graphics2D) this.view.getGraphics();
        float zoomFactor = this.view.getZoomFactor();
        Color color = new Color(0, 128, 255);
        if (this.arrowType != 0 || this.arrowRect != null) {
            float f = this.arrowRect.width;
            if (this.view.getSubMode() == 0 && SelectionUtil.isObjectEditing(this.view, this.target.getObjectId())) {
                LayoutElement layoutElement = LayoutUtils.findLayoutElement(this.view, this.target.getObjectId(), false);
                if (layoutElement != null) {
                    long objectId = this.target.getObjectId();
                    DocumentModel documentModel = this.view.getDocument();
                    long positionId;
                    // Ids whose type bits match this constant take their position from the object,
                    // or 0 when it is missing; other ids serve as their own position.
                    if (TextEditUtil.getTypeBits(objectId) == 5764607523034234880L) {
                        ISolidObject object = BorderUtil.getObject(documentModel, objectId);
                        if (object != null) {
                            positionId = ShapeLayoutUtil.getPositionOf(documentModel, object);
                        } else {
                            positionId = 0L;
                        }
                    } else {
                        positionId = objectId;
                    }
                    // Available width minus a 10-unit margin. Math.max keeps a negative position
                    // out of the lookup, and the result is turned into pixels by the zoom.
                    float computeAvailableWidth = PageLayout3.computeAvailableWidth(documentModel, Math.max(0L, positionId), layoutElement, ((WpDocument) documentModel).getPageSettings().getContentWidth()) - 10.0f;
                    if (this.target.getWidth() > computeAvailableWidth) {
                        f = computeAvailableWidth * zoomFactor;
                    }
                }
            }
            // Types 1 and 4 get a black border and the others blue. All of them get a light cyan
            // fill inside the border. Types 1 to 3 place the icon DPIAdjust(24) left and
            // DPIAdjust(16) above the box, and types 4 to 6 place it 16 left and 24 above.
            switch (this.arrowType) {
                case 0:
                default:
                    return;
                case 1:
                    // The graphics color is saved and restored around the box so later drawing
                    // keeps its color.
                    Color color2 = graphics.getColor();
                    graphics.setColor(Color.black);
                    graphics.drawRect((int) this.arrowRect.x, (int) this.arrowRect.y, ((int) f) - 1, (int) this.arrowRect.height);
                    graphics.setColor(new Color(229, 255, 255));
                    graphics.fillRect(((int) this.arrowRect.x) + 1, ((int) this.arrowRect.y) + 1, ((int) f) - 2, ((int) this.arrowRect.height) - 1);
                    graphics.setColor(color2);
                    Rectangle clipBounds = graphics.getClipBounds();
                    int iconX = (int) (this.arrowRect.x - UIConstants.DPIAdjust(24));
                    int iconY = (int) (this.arrowRect.y - UIConstants.DPIAdjust(16));
                    int i = ARROW_SIZE;
                    int i2 = ARROW_SIZE;
                    if (arrowLeftUpImage == null) {
                        arrowLeftUpImage = ImageLoader.getImageFor(796, true);
                    }
                    graphics.clipRect(iconX, iconY, i + 1, i2 + 1);
                    graphics.drawImage(arrowLeftUpImage, iconX, iconY, i, i2, null);
                    graphics.setClip(clipBounds);
                    return;
                case 2:
                    Color color3 = graphics.getColor();
                    graphics.setColor(color);
                    graphics.drawRect((int) this.arrowRect.x, (int) this.arrowRect.y, ((int) f) - 1, (int) this.arrowRect.height);
                    graphics.setColor(new Color(229, 255, 255));
                    graphics.fillRect(((int) this.arrowRect.x) + 1, ((int) this.arrowRect.y) + 1, ((int) f) - 2, ((int) this.arrowRect.height) - 1);
                    graphics.setColor(color3);
                    Rectangle clipBounds2 = graphics.getClipBounds();
                    int iconX2 = (int) (this.arrowRect.x - UIConstants.DPIAdjust(24));
                    int iconY2 = (int) (this.arrowRect.y - UIConstants.DPIAdjust(16));
                    int i3 = ARROW_SIZE;
                    int i4 = ARROW_SIZE;
                    if (arrowUpImage == null) {
                        arrowUpImage = ImageLoader.getImageFor(797, true);
                    }
                    graphics.clipRect(iconX2, iconY2, i3 + 1, i4 + 1);
                    graphics.drawImage(arrowUpImage, iconX2, iconY2, i3, i4, null);
                    graphics.setClip(clipBounds2);
                    return;
                case 3:
                    Color color4 = graphics.getColor();
                    graphics.setColor(color);
                    graphics.drawRect((int) this.arrowRect.x, (int) this.arrowRect.y, ((int) f) - 1, (int) this.arrowRect.height);
                    graphics.setColor(new Color(229, 255, 255));
                    graphics.fillRect(((int) this.arrowRect.x) + 1, ((int) this.arrowRect.y) + 1, ((int) f) - 2, ((int) this.arrowRect.height) - 1);
                    graphics.setColor(color4);
                    Rectangle clipBounds3 = graphics.getClipBounds();
                    int iconX3 = (int) (this.arrowRect.x - UIConstants.DPIAdjust(24));
                    int iconY3 = (int) (this.arrowRect.y - UIConstants.DPIAdjust(16));
                    int i5 = ARROW_SIZE;
                    int i6 = ARROW_SIZE;
                    if (arrowDownImage == null) {
                        arrowDownImage = ImageLoader.getImageFor(798, true);
                    }
                    graphics.clipRect(iconX3, iconY3, i5 + 1, i6 + 1);
                    graphics.drawImage(arrowDownImage, iconX3, iconY3, i5, i6, null);
                    graphics.setClip(clipBounds3);
                    return;
                case 4:
                    Color color5 = graphics.getColor();
                    graphics.setColor(Color.black);
                    graphics.drawRect((int) this.arrowRect.x, (int) this.arrowRect.y, ((int) f) - 1, (int) this.arrowRect.height);
                    graphics.setColor(new Color(229, 255, 255));
                    graphics.fillRect(((int) this.arrowRect.x) + 1, ((int) this.arrowRect.y) + 1, ((int) f) - 2, ((int) this.arrowRect.height) - 1);
                    graphics.setColor(color5);
                    Rectangle clipBounds4 = graphics.getClipBounds();
                    int iconX4 = (int) (this.arrowRect.x - UIConstants.DPIAdjust(16));
                    int iconY4 = (int) (this.arrowRect.y - UIConstants.DPIAdjust(24));
                    int i7 = ARROW_SIZE;
                    int i8 = ARROW_SIZE;
                    graphics.clipRect(iconX4, iconY4, i7 + 1, i8 + 1);
                    if (arrowLeftDownImage == null) {
                        arrowLeftDownImage = ImageLoader.getImageFor(799, true);
                    }
                    graphics.drawImage(arrowLeftDownImage, iconX4, iconY4, i7, i8, null);
                    graphics.setClip(clipBounds4);
                    return;
                case 5:
                    Color color6 = graphics.getColor();
                    graphics.setColor(color);
                    graphics.drawRect((int) this.arrowRect.x, (int) this.arrowRect.y, ((int) f) - 1, (int) this.arrowRect.height);
                    graphics.setColor(new Color(229, 255, 255));
                    graphics.fillRect(((int) this.arrowRect.x) + 1, ((int) this.arrowRect.y) + 1, ((int) f) - 2, ((int) this.arrowRect.height) - 1);
                    graphics.setColor(color6);
                    Rectangle clipBounds5 = graphics.getClipBounds();
                    int iconX5 = (int) (this.arrowRect.x - UIConstants.DPIAdjust(16));
                    int iconY5 = (int) (this.arrowRect.y - UIConstants.DPIAdjust(24));
                    int i9 = ARROW_SIZE;
                    int i10 = ARROW_SIZE;
                    graphics.clipRect(iconX5, iconY5, i9 + 1, i10 + 1);
                    if (arrowRightUpImage == null) {
                        arrowRightUpImage = ImageLoader.getImageFor(800, true);
                    }
                    graphics.drawImage(arrowRightUpImage, iconX5, iconY5, i9, i10, null);
                    graphics.setClip(clipBounds5);
                    return;
                case 6:
                    Color color7 = graphics.getColor();
                    graphics.setColor(color);
                    graphics.drawRect((int) this.arrowRect.x, (int) this.arrowRect.y, ((int) f) - 1, (int) this.arrowRect.height);
                    graphics.setColor(new Color(229, 255, 255));
                    graphics.fillRect(((int) this.arrowRect.x) + 1, ((int) this.arrowRect.y) + 1, ((int) f) - 2, ((int) this.arrowRect.height) - 1);
                    graphics.setColor(color7);
                    Rectangle clipBounds6 = graphics.getClipBounds();
                    int iconX6 = (int) (this.arrowRect.x - UIConstants.DPIAdjust(16));
                    int iconY6 = (int) (this.arrowRect.y - UIConstants.DPIAdjust(24));
                    int i11 = ARROW_SIZE;
                    int i12 = ARROW_SIZE;
                    graphics.clipRect(iconX6, iconY6, i11 + 1, i12 + 1);
                    if (arrowRightDownImage == null) {
                        arrowRightDownImage = ImageLoader.getImageFor(801, true);
                    }
                    graphics.drawImage(arrowRightDownImage, iconX6, iconY6, i11, i12, null);
                    graphics.setClip(clipBounds6);
                    return;
            }
        }
    }

    /**
     * Despite its name, this only toggles the drag-preview flag that gates the rectangle,
     * line-update and drag-line previews.
     */
    @Override
    public void setSelectionRect(boolean z) {
        this.dragEnabled = z;
    }

    @Override
    public boolean isSelectionRect() {
        return this.dragEnabled;
    }

    /**
     * Fully detaches. Visible handles are hidden with repaints, the preview rectangle is emptied,
     * step counts are zeroed, and target, container and the flags are cleared. The static
     * pendingAction and firstDraw are left as they are.
     */
    @Override
    public void clearAll() {
        if (this.handlesVisible) {
            hideHandles();
        }
        clearSelection();
        this.verticalSteps = 0;
        this.horizontalSteps = 0;
        this.target = null;
        this.container = null;
        this.attached = false;
        this.dragEnabled = false;
        this.hovered = false;
        this.activePart = -1;
    }

    /**
     * Clears only when not paused and something is active or attached.
     */
    @Override
    public void clearIfInactive() {
        if (!this.paused && (hasActivePart() || this.attached)) {
            clearAll();
        }
    }

    @Override
    public boolean isAttached() {
        return this.attached;
    }

    /**
     * Starts or moves a horizontal preview line at document y f across the whole view width. The
     * first call only draws; later calls erase the previous line by redrawing it in XOR before
     * beginDrag draws the new one. Both mode branches run the same steps.
     */
    @Override
    public void beginHorizontalLine(float f) {
        int mode = this.view.getMode();
        if (mode == 12 || mode == 14) {
            if (firstDraw) {
                // View width in document units is pixels divided by zoom; for example, 800 px at
                // zoom 2 gives 400.
                beginDrag(0.0f, f, (int) (this.view.getWidth() / this.view.getZoomFactor()), f);
                firstDraw = false;
                return;
            }
            drawSelectionLine();
            beginDrag(0.0f, f, (int) (this.view.getWidth() / this.view.getZoomFactor()), f);
        } else if (firstDraw) {
            beginDrag(0.0f, f, (int) (this.view.getWidth() / this.view.getZoomFactor()), f);
            firstDraw = false;
        } else {
            drawSelectionLine();
            beginDrag(0.0f, f, (int) (this.view.getWidth() / this.view.getZoomFactor()), f);
        }
    }

    /**
     * Vertical counterpart of beginHorizontalLine: a line at document x f spanning the view height
     * divided by the zoom.
     */
    @Override
    public void beginVerticalLine(float f) {
        int mode = this.view.getMode();
        if (mode == 12 || mode == 14) {
            if (firstDraw) {
                beginDrag(f, 0.0f, f, (int) (this.view.getHeight() / this.view.getZoomFactor()));
                firstDraw = false;
                return;
            }
            drawSelectionLine();
            beginDrag(f, 0.0f, f, (int) (this.view.getHeight() / this.view.getZoomFactor()));
        } else if (firstDraw) {
            beginDrag(f, 0.0f, f, (int) (this.view.getHeight() / this.view.getZoomFactor()));
            firstDraw = false;
        } else {
            drawSelectionLine();
            beginDrag(f, 0.0f, f, (int) (this.view.getHeight() / this.view.getZoomFactor()));
        }
    }

    /**
     * Runs only while drag previews are enabled. It marks the rectangle as the pending preview;
     * the first call just draws it, and later calls erase the old rectangle and draw the new one.
     */
    @Override
    public void setSelectionRect(float f, float f2, float f3, float f4) {
        if (this.dragEnabled) {
            if (pendingAction != 2) {
                pendingAction = 2;
            }
            if (firstDraw) {
                selectionRect.setRect(f, f2, f3, f4);
                drawSelectionRect();
                firstDraw = false;
                return;
            }
            // XOR drawing: drawing the old rectangle again erases it
            drawSelectionRect();
            selectionRect.setRect(f, f2, f3, f4);
            drawSelectionRect();
        }
    }

    /**
     * Moves the horizontal line only while a line preview is active and y has changed by more than
     * 0.5 units. The line keeps the previous right end dragEnd.x.
     */
    @Override
    public void updateHorizontalLine(float f) {
        if (this.dragEnabled && pendingAction == 1 && Math.abs(f - dragEnd.y) > 0.5f) {
            if (firstDraw) {
                beginDrag(0.0f, f, dragEnd.x, f);
                firstDraw = false;
                return;
            }
            drawSelectionLine();
            beginDrag(0.0f, f, dragEnd.x, f);
        }
    }

    /**
     * Vertical counterpart; it keeps the previous bottom end dragEnd.y.
     */
    @Override
    public void updateVerticalLine(float f) {
        if (this.dragEnabled && pendingAction == 1 && Math.abs(f - dragEnd.x) > 0.5f) {
            if (firstDraw) {
                beginDrag(f, 0.0f, f, dragEnd.y);
                firstDraw = false;
                return;
            }
            drawSelectionLine();
            beginDrag(f, 0.0f, f, dragEnd.y);
        }
    }

    @Override
    public Point2D.Float getDragEnd() {
        return dragEnd;
    }

    @Override
    public void markReset() {
        reset = true;
    }

    /**
     * Allocates the shared point once and then updates it in place.
     */
    @Override
    public void setLastPoint(float f, float f2) {
        if (lastPoint == null) {
            lastPoint = new Point2D.Float(f, f2);
        } else {
            lastPoint.setLocation(f, f2);
        }
    }

    @Override
    public void setDragging(boolean z) {
        this.dragging = z;
    }

    @Override
    public boolean isDragging() {
        return this.dragging;
    }

    @Override
    public void setSuppressed(boolean z) {
        this.suppressed = z;
    }

    @Override
    public boolean isSuppressed() {
        return this.suppressed;
    }

    @Override
    public void setCachedId(long j) {
        this.cachedId = j;
    }

    /**
     * Fetches the undo manager's current id lazily, the first time after the id is -1.
     */
    @Override
    public long getCachedId() {
        if (this.cachedId == -1) {
            this.cachedId = this.view.getUndoManager().getCurrentId();
        }
        return this.cachedId;
    }

    @Override
    public boolean isAnimating() {
        return this.animating;
    }

    @Override
    public void setAnimating(boolean z) {
        this.animating = z;
    }

    /**
     * pendingReset is static, so this flag is shared by all instances.
     */
    @Override
    public void setPendingReset() {
        pendingReset = true;
    }

    @Override
    public void clearPendingReset() {
        pendingReset = false;
    }

    @Override
    public boolean isPendingReset() {
        return pendingReset;
    }

    @Override
    public boolean isChanged() {
        return this.hasChanged;
    }

    @Override
    public void setChanged(boolean z) {
        this.hasChanged = z;
    }

    // objArr: [0] arrow type, [1] bounds in document units, [2] arrow key
    public void applyArrowState(Object[] objArr) {
        // A null state clears any arrow that is showing by repainting its area.
        if (objArr == null && this.arrowType > 0 && this.arrowRect != null) {
            eraseArrow();
            this.arrowType = 0;
            this.arrowRect = null;
            this.arrowKey = -1;
        }
        // The caller's Bounds object is scaled to pixels in place. Which sides get scaled depends
        // on the arrow type already stored, not on objArr[0]. For example, with a stored type of
        // 2, bounds (10, 20, 50, 6) and zoom 2, the result is (20, 40, 100, 6).
        if (objArr != null) {
            float zoomFactor = this.view.getZoomFactor();
            Bounds bounds = (Bounds) objArr[1];
            bounds.x *= zoomFactor;
            bounds.y *= zoomFactor;
            if (this.arrowType < 1 || this.arrowType > 3) {
                if (this.arrowType == 0) {
                    bounds.width *= zoomFactor;
                }
                bounds.height *= zoomFactor;
            } else {
                bounds.width *= zoomFactor;
            }
            // A new type, a first arrow or a different box replaces the old arrow, erasing it by
            // repaint, and draws the new one. An identical state is simply drawn again.
            if (this.arrowType != ((Integer) objArr[0]).intValue() || this.arrowRect == null || !this.arrowRect.sameAs(bounds)) {
                if (this.arrowRect != null && this.arrowType > 0) {
                    drawArrowIcon(true);
                    eraseArrow();
                }
                this.arrowType = ((Integer) objArr[0]).intValue();
                this.arrowRect = bounds;
                this.arrowKey = ((Long) objArr[2]).longValue();
                drawArrowIcon(false);
                return;
            }
            drawArrowIcon(true);
            return;
        }
        // Reached only for null input; it resets the arrow whether or not one was shown.
        this.arrowType = 0;
        this.arrowRect = null;
        this.arrowKey = -1;
    }

    /**
     * Repaints the box plus the icon area next to it. For types 1 to 3 that area lies to the left,
     * ARROW_DROP wide and ARROW_SIZE tall; for other types it lies above, ARROW_SIZE wide and
     * ARROW_DROP tall.
     */
    private void eraseArrow() {
        if (this.arrowRect != null) {
            this.view.safeRepaint((int) this.arrowRect.x, (int) this.arrowRect.y, (int) this.arrowRect.width, ((int) this.arrowRect.height) + UIConstants.DPIAdjust(1));
            if (this.arrowType < 1 || this.arrowType > 3) {
                this.view.safeRepaint(((int) this.arrowRect.x) - ARROW_GAP, ((int) this.arrowRect.y) - ARROW_DROP, ARROW_SIZE, ARROW_DROP);
            } else {
                this.view.safeRepaint(((int) this.arrowRect.x) - ARROW_DROP, ((int) this.arrowRect.y) - ARROW_GAP, ARROW_DROP, ARROW_SIZE);
            }
        }
    }

    public int getArrowType() {
        return this.arrowType;
    }

    public long getArrowKey() {
        return this.arrowKey;
    }

    /**
     * Paints the handles in XOR mode, then deals with any pending preview. For an app context of
     * kind 1, the handles are suppressed when there is no edit object and the target id is a
     * special position, or when a type-1 edit object's text range does not include the target id.
     */
    @Override
    public void paintHandles(Graphics graphics, float f) {
        boolean z = false;
        AppContext2 appContext2 = this.view.getMainControl();
        if (this.target != null && this.view.getMainControl() != null && appContext2 != null && appContext2.getKind() == 1) {
            long objectId = this.target.getObjectId();
            ISolidObject editObject = this.view.getMainControl().getEditObject();
            if (editObject == null && SelectionUtil.isSpecialPosition(objectId)) {
                z = true;
            } else if (editObject != null && editObject.getObjectType() == 1) {
                TextContent textContent = (TextContent) editObject.getDataByPointer();
                if (textContent != null) {
                    long rangeStart = textContent.getStartOffset();
                    long rangeEnd = textContent.getEndOffset();
                    if (objectId < rangeStart || objectId > rangeEnd) {
                        z = true;
                    }
                }
            }
        }
        // Also skipped when the target is read-only, handles are hidden globally, or the view
        // hides handles.
        if (!z && this.handlesVisible && !this.target.getState().isReadOnly() && !SelectionFlags.handlesHidden && !DocumentViewUtils.hidesHandles(this.view)) {
            // XOR with the window color, reset by setPaintMode after all four parts are drawn.
            graphics.setXORMode(SystemColor.window);
            drawStartIcon(graphics, f);
            drawEndRect(graphics, f);
            drawEndIcon(graphics, f);
            drawFillIcon(graphics, f);
            graphics.setPaintMode();
        }
        // Line previews are drawn again in XOR and marked as not drawn. Rectangle previews are
        // simply emptied, and drag lines are redrawn and their step counts zeroed.
        if (pendingAction == 1) {
            if (!firstDraw) {
                drawSelectionLine();
                firstDraw = true;
            }
        } else if (pendingAction == 2) {
            clearSelection();
        } else if (pendingAction == 3 && !firstDraw) {
            paintDragLines();
            this.verticalSteps = 0;
            this.horizontalSteps = 0;
        }
    }

    /**
     * Paints the handles, then the layout's selection painter when option 510 is 1 or 2.
     */
    @Override
    public void paint(TextEditor textEditor, Graphics graphics, float f) {
        paintHandles(graphics, f);
        int i = textEditor.mainControl.getOptions().getInt(510);
        if (i == 1 || i == 2) {
            paintExtra(textEditor, graphics);
        }
    }

    private void paintExtra(TextEditor textEditor, Graphics graphics) {
        SelectionPainter painter = textEditor.getLayout().getPainter();
        if (painter != null) {
            painter.paint(graphics);
        }
    }

    @Override
    public void setCursorType(byte b) {
        this.cursorType = b;
    }

    @Override
    public byte getCursorType() {
        return this.cursorType;
    }

    @Override
    public boolean isHandlesVisible() {
        return this.handlesVisible;
    }

    /**
     * The arrow is erased even when the handles are already hidden.
     */
    @Override
    public void hideHandles() {
        if (this.handlesVisible) {
            this.handlesVisible = false;
            float zoomFactor = this.view.getZoomFactor();
            this.view.safeRepaint((int) (this.startPoint.x * zoomFactor), (int) (this.startPoint.y * zoomFactor), HANDLE_SIZE + 1, HANDLE_SIZE + 1);
            this.view.safeRepaint((int) (this.endPoint.x * zoomFactor), (int) (this.endPoint.y * zoomFactor), ARROW_SIZE + 5, ARROW_SIZE + 1);
        }
        eraseArrow();
    }

    /**
     * Records a line preview, stores its ends in document units and draws it. Callers erase any
     * previous line first.
     */
    private void beginDrag(float f, float f2, float f3, float f4) {
        pendingAction = ACTION_HORIZONTAL;
        dragStart.setLocation(f, f2);
        dragEnd.setLocation(f3, f4);
        drawSelectionLine();
    }

    /**
     * Updates the row or column drag preview; z chooses the vertical (rows) mode. Steps are the
     * pointer's distance past the frame edge divided by one row height or column width, truncated.
     * A pointer before the edge changes nothing. Lines are repainted only when the step count
     * changes: the old lines are erased, the count updated, and the new lines drawn.
     */
    public void updateDrag(float f, float f2, boolean z) {
        if (this.dragEnabled) {
            if (pendingAction != ACTION_DRAG) {
                pendingAction = ACTION_DRAG;
            }
            this.verticalDrag = z;
            if (z) {
                float f4 = getRect().y + getRect().height;
                float f5 = f2;
                float height = getContainer().getStyle().getHeight();
                // For example, with the frame bottom at 200, the pointer at 275 and a row height
                // of 30, 75 / 30 truncates to 2 rows.
                float f6 = f5 - f4;
                if (f6 >= 0.0f) {
                    boolean z2 = this.verticalSteps != ((int) (f6 / height));
                    if (firstDraw) {
                        this.verticalSteps = (int) (f6 / height);
                        // horizontalSteps holds the container's row count here; paintDragLines
                        // does not read it in vertical mode.
                        this.horizontalSteps = getContainer().getRowCount();
                        dragStart.y = f4;
                        dragEnd.y = f5;
                        if (z2) {
                            paintDragLines();
                        }
                        firstDraw = false;
                        return;
                    }
                    if (z2) {
                        paintDragLines();
                    }
                    this.verticalSteps = (int) (f6 / height);
                    this.horizontalSteps = getContainer().getRowCount();
                    dragStart.y = f4;
                    dragEnd.y = f5;
                    if (z2) {
                        paintDragLines();
                    }
                }
            } else {
                float f7 = getRect().x + getRect().width;
                float f8 = f;
                int shapeCount = this.target.getShapeCount();
                // The width of the last column is the step size. For example, with the right edge
                // at 300, the pointer at 420 and a width of 50, 120 / 50 gives 2 columns.
                float columnWidth = this.target.getColumnWidth(shapeCount - 1);
                float f9 = f8 - f7;
                if (f9 >= 0.0f) {
                    boolean z3 = this.horizontalSteps != ((int) (f9 / columnWidth));
                    if (firstDraw) {
                        this.horizontalSteps = (int) (f9 / columnWidth);
                        this.verticalSteps = getContainer().getColumnCount();
                        dragStart.x = f7;
                        dragEnd.x = f8;
                        if (z3) {
                            paintDragLines();
                        }
                        firstDraw = false;
                        return;
                    }
                    if (z3) {
                        paintDragLines();
                    }
                    this.horizontalSteps = (int) (f9 / columnWidth);
                    this.verticalSteps = getContainer().getColumnCount();
                    dragStart.x = f7;
                    dragEnd.x = f8;
                    if (z3) {
                        paintDragLines();
                    }
                }
            }
        }
    }

    /**
     * Draws the drag preview with the dashed XOR stroke straight onto the view, so a second call
     * with the same counts erases it. When drag previews are off, the whole view is repainted
     * instead.
     */
    public void paintDragLines() {
        if (this.view == null || !this.dragEnabled) {
            this.view.repaint();
            return;
        }
        Graphics2D graphics = (Graphics2D) this.view.getGraphics();
        float zoomFactor = this.view.getZoomFactor();
        this.target.getState().prepareDraw();
        graphics.setStroke(DASH_STROKE);
        graphics.setXORMode(Color.white);
        Bounds rect2 = getRect();
        if (this.verticalDrag) {
            float height = getContainer().getStyle().getHeight();
            LayoutNode style = getContainer().getStyle();
            float f = rect2.x * zoomFactor;
            float f2 = (rect2.x + style.getWidth() - 12.0f) * zoomFactor;
            float f4 = (rect2.y + rect2.height) * zoomFactor;
            float f5 = f4 + height * zoomFactor;
            // Row lines start one row below the frame bottom. With the bottom at 200, a height of
            // 30, zoom 1 and 2 steps, they fall at 230 and 260, one at the foot of each new row.
            for (int i = 0; i < this.verticalSteps; i++) {
                graphics.drawLine((int) f, (int) (f5 + i * height * zoomFactor), (int) f2, (int) (f5 + i * height * zoomFactor));
            }
            float offsetX = rect2.x + style.getX();
            ContainerBox containerBox = (ContainerBox) style.getFirstChild();
            // Column separators run down through the new rows at each child box that is neither
            // collapsed nor tight. A box whose next box is tight also gets a line at its right
            // edge.
            while (containerBox != null && this.verticalSteps > 0) {
                if (!containerBox.isCollapsed() && !containerBox.isTight()) {
                    float f6 = (offsetX + containerBox.getX()) * zoomFactor;
                    float f7 = f4 + this.verticalSteps * height * zoomFactor;
                    graphics.drawLine((int) f6, (int) f4, (int) f6, (int) f7);
                    if (((ContainerBox) containerBox.getNext()) != null && ((ContainerBox) containerBox.getNext()).isTight()) {
                        float width = (offsetX + containerBox.getX() + containerBox.getWidth()) * zoomFactor;
                        graphics.drawLine((int) width, (int) f4, (int) width, (int) f7);
                    }
                }
                containerBox = (ContainerBox) containerBox.getNext();
            }
            return;
        }
        float f7 = rect2.y * zoomFactor;
        float f8 = (rect2.y + rect2.height) * zoomFactor;
        float f9 = (rect2.x + rect2.width) * zoomFactor;
        int shapeCount = this.target.getShapeCount();
        float columnWidth = this.target.getColumnWidth(shapeCount - 1);
        float f10 = (columnWidth * zoomFactor) + f9;
        // Column lines start one column right of the frame edge. With the edge at 300, a width of
        // 50 and 3 steps, they fall at 350, 400 and 450.
        for (int i3 = 0; i3 < this.horizontalSteps; i3++) {
            graphics.drawLine((int) (f10 + (((float) i3) * columnWidth * zoomFactor)), (int) f7, (int) (f10 + (((float) i3) * columnWidth * zoomFactor)), (int) f8);
        }
        float f12 = f9 + this.horizontalSteps * columnWidth * zoomFactor;
        float f13 = f7;
        if (this.horizontalSteps > 0) {
            // Row lines cross the new columns at each child's top, plus the bottom of the last
            // child.
            for (LayoutNode firstChild = getContainer().getFirstChild(); firstChild != null; firstChild = firstChild.getNext()) {
                float offsetY = f7 + (firstChild.getY() * zoomFactor);
                graphics.drawLine((int) f9, (int) offsetY, (int) f12, (int) offsetY);
                if (firstChild.getNext() == null) {
                    float height2 = offsetY + (firstChild.getHeight() * zoomFactor);
                    graphics.drawLine((int) f9, (int) height2, (int) f12, (int) height2);
                }
            }
        }
    }

    // XOR drawing: drawing the same line again erases it
    private void drawSelectionLine() {
        // Scales the stored document-unit ends to pixels.
        if (this.view != null) {
            float zoomFactor = this.view.getZoomFactor();
            int i = (int) (dragStart.y * zoomFactor);
            int i2 = (int) (dragEnd.y * zoomFactor);
            int i3 = (int) (dragStart.x * zoomFactor);
            int i4 = (int) (dragEnd.x * zoomFactor);
            Graphics2D graphics;
            // In mode 14 the line is drawn on the shape document's canvas component, after both
            // ends are converted from view coordinates into that component's coordinates.
            if (this.view.getMode() == 14) {
                ShapeView view2 = ShapeUtil.getDocumentOf(this.view.getDocument()).getCanvas().getView();
                if (this.tmpPoint == null) {
                    this.tmpPoint = new Point();
                }
                this.tmpPoint.setLocation(i3, i);
                this.tmpPoint = SwingUtilities.convertPoint(this.view, this.tmpPoint, view2.getComponent());
                i3 = this.tmpPoint.x;
                i = this.tmpPoint.y;
                this.tmpPoint.setLocation(i4, i2);
                this.tmpPoint = SwingUtilities.convertPoint(this.view, this.tmpPoint, view2.getComponent());
                i4 = this.tmpPoint.x;
                i2 = this.tmpPoint.y;
                graphics = (Graphics2D) view2.getComponent().getGraphics();
            } else {
                graphics = (Graphics2D) this.view.getGraphics();
            }
            graphics.setStroke(DASH_STROKE);
            graphics.setXORMode(Color.white);
            graphics.drawLine(i3, i, i4, i2);
        }
    }

    /**
     * Draws nothing for a width of zero or less, so an emptied rectangle is never drawn.
     */
    private void drawSelectionRect() {
        if (selectionRect.width > 0.0f && this.view != null) {
            float zoomFactor = this.view.getZoomFactor();
            Graphics2D graphics = (Graphics2D) this.view.getGraphics();
            graphics.setStroke(DASH_STROKE);
            graphics.setXORMode(Color.white);
            graphics.drawRect((int) (selectionRect.x * zoomFactor), (int) (selectionRect.y * zoomFactor), (int) (selectionRect.width * zoomFactor), (int) (selectionRect.height * zoomFactor));
        }
    }

    /**
     * Needs a non-negative arrow key, a container and a child at that key. When z is true, type 3
     * records the selection from the key to the child's end offset. Type 6 fills an array of two
     * entries per flip with selection ranges taken from the layout's range and records it as a
     * range.
     */
    private void commitDrag(boolean z) {
        long arrowKey2 = getArrowKey();
        if (arrowKey2 < 0) {
            return;
        }
        if (this.container == null) {
            return;
        }
        LayoutNode findChild2 = this.container.getChildAt(arrowKey2);
        if (findChild2 == null) {
            return;
        }
        if (this.arrowType == 3) {
            long endOffset = findChild2.getEndOffset(this.view.getDocument());
            if (z) {
                this.view.getUndoManager().recordSelection(new long[]{this.arrowKey, endOffset});
            }
        } else if (this.arrowType == 6) {
            DocumentModel documentModel = this.view.getDocument();
            findChild2.getEndOffset(documentModel);
            if (z) {
                long[] jArr = new long[this.target.getFlipCount() * 2];
                PageLayout findLayout = this.target.findLayout(this.arrowKey, documentModel);
                BorderResolver.buildSelectionRanges(this.view, this.target, findLayout.getRange().getLeft(), findLayout.getRange().getRight(), jArr);
                this.view.getUndoManager().recordRange(jArr, BorderResolver.editState);
            }
        }
    }

    /**
     * An origin of (-1, -1) with zero size means no rectangle, and drawSelectionRect skips it.
     */
    private void clearSelection() {
        selectionRect.setRect(-1.0f, -1.0f, 0.0f, 0.0f);
    }

    /**
     * Empties the preview rectangle and zeroes rect in place, keeping the same rect object.
     */
    @Override
    public void resetState() {
        clearSelection();
        this.rect.setBounds(0.0f, 0.0f, 0.0f, 0.0f);
    }

    @Override
    public void onPointerAt(Point point) {
    }

    @Override
    public ShapeNode getPendingTarget() {
        return this.pendingTarget;
    }

    @Override
    public void setPendingTarget(ShapeNode shapeNode) {
        this.pendingTarget = shapeNode;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public void setEnabled(boolean z) {
        this.enabled = z;
    }

    /**
     * Returns the bound TextFrame through its TextFlowEditor type; it is null until a target is
     * bound and after clearAll.
     */
    @Override
    public TextFlowEditor getContainer() {
        return this.container;
    }

    @Override
    public ShapeNode getTarget() {
        return this.target;
    }

    @Override
    public Bounds getRect() {
        return this.rect;
    }

    @Override
    public Point2D.Float getStartPoint() {
        return this.startPoint;
    }
}
