/*
 * Computes and draws snapping aids in a shape view while shapes are dragged or a single shape is
 * resized. These aids are edge and centre alignment guides against other shapes, plus
 * equal-spacing markers between neighbouring shapes. start() records the view, zoom and offset and
 * stores the bounds of the selected and unselected shapes in parallel arrays. snapMove() and
 * snapResize() then take the current delta, shift it so the moving box lands on a nearby guide,
 * and fill guideLines and the two snap lists. paintGuides() draws those results in XOR mode, and
 * release(), stop() or dispose() clear the state, all of which lives on one static instance.
 */
package app.shape.edit;

import emo.ebeans.UIConstants;
import emo.interfaces.graphics.ISolidObject;
import emo.interfaces.graphics.ShapeModel;
import emo.interfaces.graphics.ShapeView;
import emo.system.DndManager;
import app.chart.style.PlaySettings;
import game.commonkit.ColorUtil;
import game.commonkit.ShapeObjectUtils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;

/**
 * All stored coordinates are view pixels: the bound arrays, the moving box, the guides and the gap
 * segments. A model coordinate v becomes zoom * v + offset, so at zoom 2 and an x offset of 10 a
 * model x of 30 is stored as 70. Movement deltas are scaled by zoom only, without the offset,
 * because they are displacements.
 */
public class SnapGuide {
    /**
     * Shared instance. start() creates it, and dispose() sets it back to null, as does a start()
     * that finds nothing to snap against.
     */
    private static SnapGuide instance;
    /**
     * Timer used by startAnimation() to run SnapTimerTask after a delay; dispose() drops the
     * reference.
     */
    private Timer timer = null;
    /**
     * Milliseconds between startAnimation() and the run of the scheduled task.
     */
    private long delay = 300;
    /**
     * Task currently scheduled on the timer; startAnimation() cancels it before scheduling a new
     * one, so at most one is pending.
     */
    private SnapTimerTask task;
    /**
     * While true, paintGuides(), drawGuideLines() and drawSnapLines() return without drawing;
     * startAnimation() sets it to true.
     */
    boolean animating ;
    /**
     * 对齐辅助线的画笔
     */
    private BasicStroke dashStroke;
    /**
     * Colour of the edge and centre alignment guides drawn by drawGuideLines().
     */
    private Color lineColor;

    /**
     * Colour of the gap line and the filled arrowheads of equal-spacing markers.
     */
    private Color highlightColor;

    /**
     * 等间距标注中引出线的颜色
     */
    private Color gridColor;

    /**
     * 对齐范围大小
     */
    private final int snapRange = 6;

    /**
     * 最小的缩放系数
     */
    private final float minScale = 1f;

    /**
     * 间距作为哈希键时的放大倍数
     */
    private final int keyScale = 100;

    /**
     * 标记中画长的长度
     */
    private final int markOffset = 13;

    /**
     * 最小的对齐范围
     */
    private final int snapThreshold = 6;

    /**
     * 标记中画短的长度
     */
    private final int markHalfWidth = 3;
    /**
     * Model whose current objects prepareObjects() splits into moving and reference shapes.
     */
    private ShapeModel model;
    /**
     * Horizontal zoom. Besides converting coordinates it scales every tolerance in isWithin() and
     * isNearby(), so a tolerance of 6 means 12 view pixels at zoom 2.
     */
    private double zoomX = 1;
    /**
     * Vertical zoom, used the same way as zoomX for y values and y tolerances.
     */
    private double zoomY = 1;
    /**
     * View-pixel offset added after zooming when model bounds are converted; resetState() does not
     * clear it.
     */
    private Point2D offset;
    /**
     * 是否挂起
     */
    private boolean suspended = false;

    /**
     * 是否启动
     */
    boolean active = false;

    /**
     * 是否能对齐
     */
    private boolean hasSnap = false;

    /**
     * 是否对齐
     */
    private boolean snapped = false;

    /**
     * 是否多选
     */
    private boolean multiSelect = false;

    /**
     * 是否单选
     */
    private boolean singleSelect = false;

    /**
     * true时去掉反显
     *
     */
    public boolean toggled;

    /**
     * 当前移动过的图形
     */
    private ISolidObject[] movingObjects;

    /**
     * 被选中的图形
     */
    private ISolidObject[] selectedObjects;
    /**
     * View the session belongs to. snapMove() and snapResize() treat a call for a different view
     * as a request to clear the aids.
     */
    private ShapeView view;

    /**
     * 移动时作为对齐参照图形的数量
     */
    private int objectCount;

    /**
     * 被选中的图形数量
     */
    private int selectedCount;

    /**
     * 影响对齐判断的图形数量
     */
    private int otherCount;

    /**
     * Reference bounds in view pixels. Unselected shapes come first (indices 0 to otherCount-1),
     * followed by the flattened selected shapes, and scans only visit the first objectCount
     * entries.
     */
    private float[] minXs;
    private float[] maxXs;
    private float[] minYs;
    private float[] maxYs;
    /**
     * Centre arrays are allocated only for a single top-level selection, the only case in which
     * centre guides are tested; otherwise they stay null.
     */
    private float[] centerXs;
    private float[] centerYs;

    /**
     * Alignment guides from buildGuideLines(), keyed by a KEY_* value. Each is a float[3]: start
     * and end of the perpendicular extent, then the coordinate of the guide line itself.
     */
    Hashtable guideLines;

    /**
     * Keys into guideLines. Multiplied by 3 they also index the scratch array in
     * buildGuideLines(), giving the base slots 0, 3, 6, 9, 12 and 15.
     */
    private final int KEY_LEFT_EDGE = 0;

    private final int KEY_RIGHT_EDGE = 1;

    private final int KEY_CENTER_X = 2;

    private final int KEY_TOP_EDGE = 3;
    private final int KEY_BOTTOM_EDGE = 4;
    private final int KEY_CENTER_Y = 5;
    /**
     * Union box of the moving shapes in view pixels, shifted by the current drag or resize delta
     * before guides are built.
     */
    private float boundLeft;
    private float boundRight;
    private float boundTop;
    private float boundBottom;
    /**
     * Centre of the moving box, computed only when a single shape is selected.
     */
    private float centerX;
    private float centerY;
    /**
     * Background colour of the view, used as the XOR colour so that drawing the same lines twice
     * restores the background.
     */
    protected Color backColor;
    /**
     * Indices of reference shapes whose vertical extent overlaps the moving box, that is shapes in
     * the same row; horizontal gaps are measured among them.
     */
    List rowIndices;

    /**
     * Indices of reference shapes whose horizontal extent overlaps the moving box, that is shapes
     * in the same column; vertical gaps are measured among them.
     */
    List columnIndices;
    /**
     * Horizontal gaps beside the moving box, keyed by gap length in hundredths of a pixel. Each
     * value is a list of float[4]: gap start, gap end, and the perpendicular far edge of the shape
     * at the start and of the shape at the end.
     */
    Hashtable equalGapsFirst;

    /**
     * Vertical counterpart of equalGapsFirst, filled when a vertical edge of the moving box
     * changes.
     */
    Hashtable equalGapsSecond;

    /**
     * Horizontal reference gaps: gaps between pairs of row shapes, plus box gaps that are not the
     * nearest on their side. trySnapPair() compares equalGapsFirst against this table.
     */
    Hashtable equalGapsThird;

    /**
     * Vertical counterpart of equalGapsThird, built from column shapes.
     */
    Hashtable equalGapsFourth;

    /**
     * Equal-spacing segments for horizontal gaps, in the same float[4] form as the gap tables;
     * drawSnapLines(g, true) draws them.
     */
    List verticalSnaps;
    /**
     * Equal-spacing segments for vertical gaps; drawSnapLines(g, false) draws them.
     */
    List horizontalSnaps;
    /**
     * Smallest gap key seen per table and layout. Row 0 tracks equalGapsFirst and row 1
     * equalGapsSecond. Column 0 is a gap before the box, 1 a gap after it, and 2 a gap between
     * aligned ends of overlapping spans. Zero means none has been recorded yet.
     */
    int[][] lastGapKeys;

    /**
     * Colours and the dashed stroke are fixed per instance; the stroke is 0.5 px wide with 3.5 px
     * dashes and gaps. Each instance gets its own Timer.
     */
    private SnapGuide(){
        lineColor = ColorUtil.getColor(208,138,120);
        highlightColor = ColorUtil.getColor(255, 101, 101);
        gridColor = ColorUtil.getColor(178, 178, 178);
        dashStroke = new BasicStroke(0.5f, 0, java.awt.BasicStroke.JOIN_ROUND, 10, new float[] { 3.5f, 3.5f }, 0);
        timer = new Timer();
    }

    /**
     * Returns null when no session exists; unlike getOrCreateInstance(true), it never creates one.
     */
    public static SnapGuide getInstance() {
        return instance;
    }

    /**
     * With create false this behaves like getInstance().
     */
    public static SnapGuide getOrCreateInstance(boolean create){
        if (create && instance == null) {
            instance = new SnapGuide();
        }
        return instance;
    }

    /**
     * Begins a snapping session. It resets the instance, records the view, zoom and offset, and
     * captures the shape bounds through prepareObjects(). If snapping is possible, a first
     * snapMove() with a zero delta builds the aids for the resting position and the delayed task
     * is scheduled. Otherwise the instance is torn down.
     */
    public void start(ShapeModel objectModel, ShapeView shapeView, double scale, double scaleY, Point2D point2D, boolean ctrlOn) {
        // A suspended session is left untouched; release() and stop() clear the flag.
        if (instance != null && instance.suspended ) return;
        instance = getOrCreateInstance(true);
        // Clears every result of an earlier session before the new state is stored.
        instance.resetState();
        instance.active = true;
        instance.model = objectModel;
        instance.view = shapeView;
        // This background colour becomes the XOR colour used for painting.
        instance.backColor = shapeView != null ? shapeView.getComponent().getBackground() : null;
        instance.zoomX = scale;
        instance.zoomY = scaleY;
        instance.offset = point2D;
        instance.prepareObjects(ctrlOn);
        // Because onMouseUp is true, snapMove() collects spacing candidates on both axes even
        // though the delta is zero.
        if (hasSnap) {
            instance.snapMove(shapeView, new Point(0, 0), selectedObjects, true);
            instance.startAnimation();
        } else {
            // Nothing to snap against, so the instance is disposed and getInstance() returns null
            // afterwards.
            dispose();
            instance = null;
        }
    }

    /**
     * Splits the model's shapes into selected and reference sets and records their view-pixel
     * bounds. hasSnap becomes true only when something is selected and there is an unselected
     * shape or ctrlOn is set; with ctrlOn the selected shapes also act as references. Without a
     * view or model hasSnap is forced false. A null object list returns at once and keeps earlier
     * values.
     */
    public void prepareObjects(boolean ctrlOn) {
        if (view == null || model == null) {
            hasSnap = false;
            return;
        }
        ISolidObject[] objects = model.getCurrentObjects();
        if (objects == null) {
            return;
        }
        ArrayList other = new ArrayList();
        ArrayList selected = new ArrayList();
        int size = objects.length;
        for(int idx = 0; idx < size; ++ idx){
            // Shapes of object type 21 take no part in snapping, either as moving or as reference
            // shapes.
            if (objects[idx].getObjectType() == 21)
                continue;
            if(objects[idx].isSelected()) {
                selected.add(objects[idx]);
            }
            else
                other.add(objects[idx]);
        }
        // hasSnap is only ever raised here; start() clears it through resetState() beforehand.
        if ((other.size() > 0 || ctrlOn) && selected.size() > 0){
            hasSnap = true;
        }
        if(selected.size() > 0){
            selectedObjects = new ISolidObject[selected.size()];
            selectedObjects = (ISolidObject[])selected.toArray(selectedObjects);
            // Groups are flattened so each member contributes its own bounds, which means
            // selectedCount counts members. singleSelect uses the top-level count, so one selected
            // group of three members still counts as single and enables centre guides.
            ISolidObject[] array = ShapeObjectUtils.flattenGroupArray(selectedObjects);
            selectedCount = array.length;
            singleSelect = selected.size() == 1;
            otherCount = 0;
            ISolidObject[] otherArray = null;
            if (other != null && other.size() > 0) {
                otherArray = ShapeObjectUtils.flattenGroupArray((ISolidObject [])(other.toArray(new ISolidObject[other.size()])));
                otherCount = otherArray.length;
            }
            // The arrays are sized for both sets so that, under ctrl, the selected shapes' stored
            // bounds can serve as references.
            int capacity = selectedCount + otherCount;
            minXs = new float[capacity];
            maxXs = new float[capacity];
            minYs = new float[capacity];
            maxYs = new float[capacity];
            if (singleSelect) {
                centerXs = new float[capacity];
                centerYs = new float[capacity];
            }
            int i;
            if (otherArray != null) {
                for(i = 0; i < otherCount; ++ i) {
                    Rectangle rect = otherArray[i].getFinalShape().getBounds();
                    // A rotated shape uses the integer bounding box of its final outline; an
                    // unrotated one uses its rectangle bounds.
                    Rectangle2D.Float rectBounds = (otherArray[i].getRotateAngle() != 0.0F) ? new Rectangle2D.Float((float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight()) : otherArray[i].getRectBounds(false);
                    // Model to view pixels is zoom * x + offset. For example, x 40, width 20,
                    // zoomX 1.5 and an x offset of 8 give minX 68 and maxX 98.
                    minXs[i] = (float)(zoomX * rectBounds.getX() + offset.getX());
                    maxXs[i] = (float)(zoomX * (rectBounds.getX() + rectBounds.getWidth()) + offset.getX());
                    minYs[i] = (float)(zoomY * rectBounds.getY() + offset.getY());
                    maxYs[i] = (float)(zoomY * (rectBounds.getY() + rectBounds.getHeight()) + offset.getY());
                    if (singleSelect) {
                        Point2D p2d = otherArray[i].getFinalCenterPoint(zoomX, zoomY, offset);
                        centerXs[i] = (float)p2d.getX();
                        centerYs[i] = (float)p2d.getY();
                    }
                }
            }

            // With ctrl held, the selected shapes stored after the others become references too;
            // without it, scans stop at otherCount.
            objectCount = ctrlOn ? selectedCount + otherCount : otherCount;
            for(i = 0; i < selectedCount; ++ i) {
                //如果有编辑状态的Shape，不能用对齐
                if(array[i].isEditing())
                    hasSnap = false;
                Rectangle rect = array[i].getFinalShape().getBounds();
                Rectangle2D.Float rectBounds = (array[i].getRotateAngle() != 0.0F) ? new Rectangle2D.Float((float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight()) : array[i].getRectBounds(false);
                // Selected bounds are stored after the otherCount reference entries, at index i +
                // otherCount.
                minXs[i + otherCount] = (float)(zoomX * rectBounds.getX() + offset.getX());
                maxXs[i + otherCount] = (float)(zoomX * (rectBounds.getX() + rectBounds.getWidth()) + offset.getX());
                minYs[i + otherCount] = (float)(zoomY * rectBounds.getY() + offset.getY());
                maxYs[i + otherCount] = (float)(zoomY * (rectBounds.getY() + rectBounds.getHeight()) + offset.getY());
                if (singleSelect) {
                    Point2D p2d = array[i].getFinalCenterPoint(zoomX, zoomY, offset);
                    centerXs[i + otherCount] = (float)p2d.getX();
                    centerYs[i + otherCount] = (float)p2d.getY();
                }
            }
            // multiSelect counts reference shapes, not selected ones: it is true when more than
            // one shape is available to measure spacing against.
            multiSelect = objectCount > 1 ;
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * While suspended, start() leaves the existing session as it is.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Reflects the latest step; updateCounts() recomputes it at the start of every snapMove() and
     * snapResize().
     */
    public boolean hasSnapEnabled() {
        return hasSnap;
    }

    /**
     * True once any guide or spacing segment has been found; snapMove() clears it before building
     * guides and resetState() clears it too.
     */
    public boolean isSnapped() {
        return snapped;
    }

    //对平移时的操作
    public Point snapMove(ShapeView shapeView, Point point, ISolidObject[] objects, boolean onMouseUp) {
        // Adjusts a drag delta, passed in model units in point, so the moved box lands on a nearby
        // guide, and records guides and spacing segments for painting. The same Point is changed
        // and returned. For a view other than the session's, the aids are cleared, a repaint of
        // the session view is scheduled to erase them, and the delta is returned untouched.
        if (shapeView != view ) {
            clearGuideLines();
            clearSnapLines();
            if (view != null) view.getComponent().repaint(100L);
            return point;
        }
        // Bit 0x200 of the key state inverts the snap setting: snapping runs only when
        // PlaySettings.isSnapEnabled() differs from it. With the setting on and the bit clear it
        // runs, and with the setting off the bit turns it on.
        int eventState=DndManager.keyState;
        boolean disable = (eventState & 0x200) == 0x200;
        if (PlaySettings.isSnapEnabled() == disable){
            clearGuideLines();
            clearSnapLines();
            return point;
        }
        // Resets toggled, which paintGuides(null) flips on each direct draw.
        toggled = false;
        // Bit 0x80 adds the selected shapes' stored bounds to the references; counts and hasSnap
        // are recomputed from it on every call.
        boolean ctrlDown = (eventState & 0x80) == 0x80;
        updateCounts(ctrlDown);
        if(hasSnap && objects != null  && objects.length > 0) {
            movingObjects = objects;
            computeBounds();//计算要移动的图形的上下、左右点坐标
            // The delta is converted to pixels with zoom only and no offset, since it is a
            // displacement.
            float pixelX = (float)(point.getX() * zoomX);
            float initPixelX = pixelX;
            float pixelY = (float)(point.getY() * zoomY);
            float initPixelY = pixelY;
            float originCenterX = 0.0F;
            float originCenterY = 0.0F;
            // The unshifted edges are kept so that a snapped delta can be rebuilt as guide
            // position minus original edge.
            float originLeft = boundLeft;
            boundLeft += pixelX;
            float originRight = boundRight;
            boundRight += pixelX;
            float originTop = boundTop;
            boundTop += pixelY;
            float originBottom = boundBottom;
            boundBottom += pixelY;
            if (singleSelect) {
                originCenterX = centerX;
                centerX += pixelX;
                originCenterY = centerY;
                centerY += pixelY;
            }
            snapped = false;
            buildGuideLines();//计算对齐参考线并保存到guideLines中
            boolean isSnapX = false,isSnapY = false;
            // For x the left guide wins over right, and right over centre; for y top wins over
            // bottom, and bottom over centre. The delta is replaced so the chosen edge lands
            // exactly on the guide. Example: originLeft 100 dragged by 47 px to 147, with a left
            // guide at 150 inside the tolerance, gives pixelX = 150 - 100 = 50.
            if (guideLines != null && guideLines.size() > 0) {
                //按参考线修正偏移量
                if (guideLines.containsKey(KEY_LEFT_EDGE)) {
                    pixelX = ((float[])guideLines.get(KEY_LEFT_EDGE))[2] - originLeft;
                } else if (guideLines.containsKey(KEY_RIGHT_EDGE)) {
                    pixelX = ((float[])guideLines.get(KEY_RIGHT_EDGE))[2] - originRight;
                } else if (singleSelect && guideLines.containsKey(KEY_CENTER_X)) {
                    pixelX = ((float[])guideLines.get(KEY_CENTER_X))[2] - originCenterX;
                }
                if (guideLines.containsKey(KEY_TOP_EDGE)) {
                    pixelY = ((float[])guideLines.get(KEY_TOP_EDGE))[2] - originTop;
                } else if (guideLines.containsKey(KEY_BOTTOM_EDGE)) {
                    pixelY = ((float[])guideLines.get(KEY_BOTTOM_EDGE))[2] - originBottom;
                } else if (singleSelect && guideLines.containsKey(KEY_CENTER_Y)) {
                    pixelY = ((float[])guideLines.get(KEY_CENTER_Y))[2] - originCenterY;
                }
            }
            //多图形选择
            if (multiSelect) {
                // isMoveX is true when no edge guide changed the x delta, and always on the first
                // pass from start(); the test is an exact float comparison.
                boolean isMoveX = onMouseUp ? true : Float.valueOf(pixelX).equals(initPixelX);//未被参考线修正
                boolean isMoveY = onMouseUp ? true : Float.valueOf(pixelY).equals(initPixelY);//未被参考线修正

                // unmovedX is true when the box actually moved horizontally, or on the first pass.
                // It decides whether horizontal gaps are collected.
                boolean unmovedX = onMouseUp ? true : !Float.valueOf(boundLeft).equals(originLeft);
                boolean unmovedY = onMouseUp ? true : !Float.valueOf(boundTop).equals(originTop);
                // A drag moves both edges of an axis together, so the same axis flag is passed for
                // both edges.
                collectSnapCandidates(unmovedX, unmovedX, unmovedY, unmovedY);
                isSnapX = trySnapPair(true, false , onMouseUp ? false : (unmovedX && isMoveX), false);

                if (isSnapX && unmovedX &&
                        isMoveX && verticalSnaps.size() > 0) {
                    // Candidate positions are the ends of the first segment. The tests run in this
                    // order: left edge to segment end, right edge to segment start, left edge to
                    // segment start, right edge to segment end, each within 8 times zoom.
                    float snapX1 = ((float[])verticalSnaps.get(0))[0];
                    float snapX2 = ((float[])verticalSnaps.get(0))[1];
                    if (isWithin(boundLeft, snapX2, 8.0F, true)) {
                        pixelX = snapX2 - originLeft;
                    } else if (isWithin(boundRight, snapX1, 8.0F, true)) {
                        pixelX = snapX1 - originRight;
                    } else if (isWithin(boundLeft, snapX1, 8.0F, true)) {
                        pixelX = snapX1 - originLeft;
                    } else if (isWithin(boundRight, snapX2, 8.0F, true)) {
                        pixelX = snapX2 - originRight;
                    }
                }
                isSnapY = trySnapPair(false, false , onMouseUp ? false : (unmovedY && isMoveY), false);

                if (isSnapY && unmovedY &&
                        isMoveY && horizontalSnaps.size() > 0) {
                    float snapY1 = ((float[])horizontalSnaps.get(0))[0];
                    float snapY2 = ((float[])horizontalSnaps.get(0))[1];
                    if (isWithin(boundTop, snapY2, 8.0F, false)) {
                        pixelY = snapY2 - originTop;
                    } else if (isWithin(boundBottom, snapY1, 8.0F, false)) {
                        pixelY = snapY1 - originBottom;
                    } else if (isWithin(boundTop, snapY1, 8.0F, false)) {
                        pixelY = snapY1 - originTop;
                    } else if (isWithin(boundBottom, snapY2, 8.0F, false)) {
                        pixelY = snapY2 - originBottom;
                    }
                }
                // snapped also turns true when only spacing segments were found, even without an
                // edge guide.
                if ((verticalSnaps != null && verticalSnaps.size() > 0) || (horizontalSnaps != null && horizontalSnaps.size() > 0)) {
                    snapped = true;
                }
            } else {
                // With at most one reference shape no spacing can be shown, so old segments are
                // dropped.
                clearSnapLines();
            }
            // Back to model units: a 50 px delta at zoom 2 becomes 25.
            point.setLocation((float)(pixelX / zoomX), (float)(pixelY / zoomY));
        } else {
            // No selection, or no moving objects: all aids are dropped and the delta is kept.
            clearSnap();
        }
        return point;
    }
    //一个图形大小改变的对齐操作
    public boolean snapResize(ShapeView shapeView, Rectangle2D.Float rectBounds, ISolidObject obj) {
        // Resize counterpart of snapMove(). rectBounds carries deltas in model units: x and y for
        // the left and top edges, width and height for the right and bottom edges. It is
        // overwritten with the snapped deltas. The method returns whether the last edge guide
        // applied moved its edge. A call for a different view clears the aids and returns false.
        if(shapeView != view){
            clearGuideLines();
            clearSnapLines();
            if (view != null) view.getComponent().repaint(100L);
            return false;
        }
        // Same inversion of the snap setting by key bit 0x200 as in snapMove().
        int eventState=DndManager.keyState;
        boolean disable = (eventState & 0x200) == 0x200;
        if (PlaySettings.isSnapEnabled() == disable){
            clearGuideLines();
            clearSnapLines();
            return false;
        }
        toggled = false;
        boolean ctrlDown = (eventState & 0x80) == 0x80;
        updateCounts(ctrlDown);
        boolean changed = false;
        if(hasSnap && obj != null){
            //处理图形当时角度是不是不标准的（标准角度有0度，90度，180度，270度）
            double rotateAngle = obj.getViewRotateAngle();
            // An angle strictly between two right angles resets the whole session. hasSnap drops,
            // so no guide is built, and because the view is cleared, later calls exit at the view
            // check.
            if( (rotateAngle > 0.0 && rotateAngle < 90.0) || (rotateAngle > 90.0 && rotateAngle < 180.0) || (rotateAngle > 180.0 && rotateAngle < 270.0) ||(rotateAngle > 270.0 && rotateAngle < 360.0) ){
                resetState();
            }
            // Centre guides are never used while resizing.
            singleSelect = false;
            setBoundsFrom(obj);
            // Deltas are converted to pixels; a zero delta marks an edge that is not being
            // dragged.
            float offsetLeft = (float)(rectBounds.getX() * zoomX);
            float offsetTop = (float)(rectBounds.getY() * zoomY);
            float offsetWidth = (float)(rectBounds.getWidth() * zoomX);
            float offsetHeight = (float)(rectBounds.getHeight() * zoomY);
            float width = boundRight - boundLeft;
            float height = boundBottom - boundTop;
            boolean isDiffX = !Float.valueOf(offsetLeft).equals(0.0F);
            boolean isDiffY = !Float.valueOf(offsetTop).equals(0.0F);
            boolean isDiffWidth = !Float.valueOf(offsetWidth).equals(0.0F);
            boolean isDiffHeight = !Float.valueOf(offsetHeight).equals(0.0F);
            float originLeft = boundLeft;
            boundLeft += offsetLeft;
            float originRight = boundRight;
            // The right edge moves by the width delta alone, so boundRight equals originRight +
            // offsetWidth. Example: left 100 and right 200 with x -10 and width 0 move only the
            // left edge, to 90.
            boundRight = originLeft + width + offsetWidth;
            float originTop = boundTop;
            boundTop += offsetTop;
            float originBottom = boundBottom;
            boundBottom = originTop + height + offsetHeight;

            buildGuideLines();//计算对齐参考线并保存到guideLines中
            // Bit mask of the edges snapped to a guide: 1 left, 2 right, 4 top, 8 bottom.
            int modifiedEdge = 0;
            if (guideLines != null && guideLines.size() > 0) {
                // Only an edge being dragged may snap. Each snapping edge overwrites changed, so
                // the result reflects the last one.
                if (isDiffX && guideLines.containsKey(KEY_LEFT_EDGE)) {
                    offsetLeft = ((float[])guideLines.get(KEY_LEFT_EDGE))[2] - originLeft;
                    modifiedEdge += 1;
                    changed = offsetLeft != 0;
                }
                if (isDiffWidth && guideLines.containsKey(KEY_RIGHT_EDGE)) {
                    offsetWidth = ((float[])guideLines.get(KEY_RIGHT_EDGE))[2] - originRight;
                    modifiedEdge += 2;
                    changed = offsetWidth != 0;
                }
                if (isDiffY && guideLines.containsKey(KEY_TOP_EDGE)) {
                    offsetTop = ((float[])guideLines.get(KEY_TOP_EDGE))[2] - originTop;
                    modifiedEdge += 4;
                    changed = offsetTop != 0;
                }
                if (isDiffHeight && guideLines.containsKey(KEY_BOTTOM_EDGE)) {
                    offsetHeight = ((float[])guideLines.get(KEY_BOTTOM_EDGE))[2] - originBottom;
                    modifiedEdge += 8;
                    changed = offsetHeight != 0;
                }

                // Ctrl resizes symmetrically: the opposite edge gets the negated delta, and its
                // own guide is removed because the edge no longer sits on it. Example: the left
                // edge snaps with offsetLeft -4, so offsetWidth becomes 4 and the right edge moves
                // outward by the same amount.
                if (ctrlDown) {
                    if (isDiffX || isDiffWidth) {
                        if ((modifiedEdge & 0x1) != 0) {
                            if (offsetWidth != -offsetLeft) {
                                offsetWidth = -offsetLeft;
                                modifiedEdge |= 2;
                                guideLines.remove(KEY_RIGHT_EDGE);
                            }
                        } else if ((modifiedEdge & 0x2) != 0 &&
                                offsetLeft != -offsetWidth) {
                            offsetLeft = -offsetWidth;
                            modifiedEdge |= 1;
                            guideLines.remove(KEY_LEFT_EDGE);
                        }
                    }
                    if (isDiffY || isDiffHeight) {
                        if ((modifiedEdge & 0x4) != 0) {
                            if (offsetHeight != -offsetTop) {
                                offsetHeight = -offsetTop;
                                modifiedEdge |= 8;
                                guideLines.remove(KEY_BOTTOM_EDGE);
                            }
                        } else if ((modifiedEdge & 0x8) != 0 &&
                                offsetTop != -offsetHeight) {
                            offsetTop = -offsetHeight;
                            modifiedEdge |= 4;
                            guideLines.remove(KEY_TOP_EDGE);
                        }
                    }
                }
            }
            // An edge already on a guide is not moved again by spacing; spacing runs while at
            // least one edge is still free.
            if (multiSelect) {
                boolean moveLeft = (modifiedEdge & 0x1) == 0;
                boolean moveRight = (modifiedEdge & 0x2) == 0;
                boolean moveTop = (modifiedEdge & 0x4) == 0;
                boolean moveBottom = (modifiedEdge & 0x8) == 0;
                if (moveLeft || moveRight || moveTop || moveBottom) {
                    collectSnapCandidates(isDiffX, isDiffWidth, isDiffY, isDiffHeight);
                    // isSingle true lets a single gap beside the box match a reference gap.
                    // isUnmove is set only when neither horizontal edge snapped to a guide and a
                    // horizontal edge is moving.
                    if (trySnapPair(true, isDiffWidth, (moveLeft && moveRight) &&
                            (isDiffX || isDiffWidth), true) &&
                    (isDiffX || isDiffWidth) && verticalSnaps.size() > 0) {
                        float snapX1 = ((float[])verticalSnaps.get(0))[0];
                        float snapX2 = ((float[])verticalSnaps.get(0))[1];
                        float newValue = 0.0F;
                        boolean modified = false;
                        boolean isLeftEdge = true;
                        // Order in which an edge takes the spacing snap: left to the segment end,
                        // right to the segment start, left to the start, right to the end. Each
                        // test uses 8 times zoom and applies only to a moving edge, or to any edge
                        // under ctrl.
                        if ((isDiffX || ctrlDown) &&
                                isWithin(boundLeft, snapX2, 8.0F, true)) {
                            newValue = snapX2 - originLeft;
                            modified = true;
                        } else if ((isDiffWidth || ctrlDown) &&
                                isWithin(boundRight, snapX1, 8.0F, true)) {
                            newValue = snapX1 - originRight;
                            isLeftEdge = false;
                            modified = true;
                        } else if ((isDiffX || ctrlDown) &&
                                isWithin(boundLeft, snapX1, 8.0F, true)) {
                            newValue = snapX1 - originLeft;
                            modified = true;
                        } else if ((isDiffWidth || ctrlDown) &&
                                isWithin(boundRight, snapX2, 8.0F, true)) {
                            newValue = snapX2 - originRight;
                            isLeftEdge = false;
                            modified = true;
                        }
                        // Under ctrl the opposite edge mirrors the new delta, as with edge guides.
                        if (modified) {
                            if (isLeftEdge) {
                                offsetLeft = newValue;
                                if (ctrlDown)
                                    offsetWidth = -offsetLeft;
                            } else {
                                offsetWidth = newValue;
                                if (ctrlDown)
                                    offsetLeft = -offsetWidth;
                            }
                        }
                    }

                    if (trySnapPair(false, isDiffHeight, (moveTop && moveBottom) &&
                            (isDiffY || isDiffHeight), true) &&
                    (isDiffY || isDiffHeight) && horizontalSnaps.size() > 0) {
                        float snapY1 = ((float[])horizontalSnaps.get(0))[0];
                        float snapY2 = ((float[])horizontalSnaps.get(0))[1];
                        float newValue = 0.0F;
                        boolean modified = false;
                        boolean isTopEdge = true;
                        if ((isDiffY || ctrlDown) &&
                                isWithin(boundTop, snapY2, 8.0F, false)) {
                            newValue = snapY2 - originTop;
                            modified = true;
                        } else if ((isDiffHeight || ctrlDown) &&
                                isWithin(boundBottom, snapY1, 8.0F, false)) {
                            newValue = snapY1 - originBottom;
                            isTopEdge = false;
                            modified = true;
                        } else if ((isDiffY || ctrlDown) &&
                                isWithin(boundTop, snapY1, 8.0F, false)) {
                            newValue = snapY1 - originTop;
                            modified = true;
                        } else if ((isDiffHeight || ctrlDown) &&
                                isWithin(boundBottom, snapY2, 8.0F, false)) {
                            newValue = snapY2 - originBottom;
                            isTopEdge = false;
                            modified = true;
                        }
                        if (modified) {
                            if (isTopEdge) {
                                offsetTop = newValue;
                                if (ctrlDown)
                                    offsetHeight = -offsetTop;
                            } else {
                                offsetHeight = newValue;
                                if (ctrlDown)
                                    offsetTop = -offsetHeight;
                            }
                        }
                    }
                    if ((verticalSnaps != null && verticalSnaps.size() > 0) || (horizontalSnaps != null && horizontalSnaps.size() > 0)) {
                        snapped = true;
                    }
                } else {
                    clearSnapLines();
                }
            } else {
                clearSnapLines();
            }
            // Deltas are converted back to model units and written into the caller's rectangle.
            rectBounds.setFrame((float)(offsetLeft / zoomX), (float)(offsetTop / zoomY), (float)(offsetWidth / zoomX), (float)(offsetHeight / zoomY));
        } else {
            clearSnap();
        }
        return changed;
    }

    //计算移动的图形的外框的边界
    private void computeBounds(){
        // Builds the union box of movingObjects in model units, then converts it to view pixels;
        // movingObjects must not be empty. Example: shapes spanning x 0..10 and 20..30 give 0..30.
        // For a single selection the centre is the middle of this box, while reference centres
        // come from getFinalCenterPoint().
        for(int i = 0; i < movingObjects.length; ++i) {
            //第一个图形要初始化几个边界（左右上下）
            Rectangle rect = movingObjects[i].getFinalShape().getBounds();
            Rectangle2D.Float rectBounds = (movingObjects[i].getRotateAngle() != 0.0F) ? new Rectangle2D.Float((float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight()) : movingObjects[i].getRectBounds(false);
            if (i == 0) {
                boundLeft = (float)rectBounds.getX();
                boundRight = boundLeft + (float)rectBounds.getWidth();
                boundTop = (float)rectBounds.getY();
                boundBottom = boundTop + (float)rectBounds.getHeight();
            } else {
                boundLeft = Math.min(boundLeft, (float)rectBounds.getX());
                boundTop = Math.min(boundTop, (float)rectBounds.getY());
                boundRight = Math.max(boundRight, (float)rectBounds.getX() + (float)rectBounds.getWidth());
                boundBottom = Math.max(boundBottom, (float)rectBounds.getY() + (float)rectBounds.getHeight());
            }
        }
        //将坐标转换成实际坐标
        boundLeft = (float)(zoomX * boundLeft + offset.getX());
        boundRight = (float)(zoomX * boundRight + offset.getX());
        boundTop = (float)(zoomY * boundTop + offset.getY());
        boundBottom = (float)(zoomY * boundBottom + offset.getY());
        if (singleSelect) {
            centerX = (boundLeft + boundRight) / 2.0F;
            centerY = (boundTop + boundBottom) / 2.0F;
        }
    }
    /**
     * Same conversion as computeBounds() for one shape; snapResize() uses it to get the shape's
     * bounds before the current delta.
     */
    private void setBoundsFrom(ISolidObject object) {
        Rectangle rect = object.getFinalShape().getBounds();
        Rectangle2D.Float bounds = (object.getRotateAngle() != 0.0F) ? new Rectangle2D.Float((float)rect.getX(), (float)rect.getY(), (float)rect.getWidth(), (float)rect.getHeight()) : object.getRectBounds(false);
        boundLeft = bounds.x;
        boundRight = bounds.x + bounds.width;
        boundTop = bounds.y;
        boundBottom = bounds.y + bounds.height;
        boundLeft = (float)(zoomX * boundLeft + offset.getX());
        boundRight = (float)(zoomX * boundRight + offset.getX());
        boundTop = (float)(zoomY * boundTop + offset.getY());
        boundBottom = (float)(zoomY * boundBottom + offset.getY());
        if (singleSelect) {
            centerX = (boundLeft + boundRight) / 2.0F;
            centerY = (boundTop + boundBottom) / 2.0F;
        }
    }

    /**
     * Scans the first objectCount reference boxes for edges and centres near the moving box and
     * stores one guide per matched key. The first match on an axis uses snapThreshold * minScale,
     * which is 6 scaled by zoom, and fixes offsetX or offsetY. Later references count only if they
     * line up with that snapped position within 1, so one guide spans every shape on the same
     * line.
     */
    private void buildGuideLines() {
        if (guideLines != null) {
            guideLines.clear();
        } else {
            guideLines = new Hashtable<Integer, float[]>();
        }
        // Without hasSnap the table is left empty but not null.
        if (!hasSnap)
            return;
        // 每条参考线占3个位置：范围起点、范围终点、对齐位置
        int LEFT = KEY_LEFT_EDGE * 3;
        // Slot layout per key: base+0 and base+1 hold the perpendicular extent and base+2 the
        // guide coordinate. Vertical guides start with the moving box's top and bottom as their
        // extent, horizontal guides with its left and right.
        int X = KEY_CENTER_X * 3;
        int RIGHT = KEY_RIGHT_EDGE * 3;
        int TOP = KEY_TOP_EDGE * 3;
        int CENTER_Y = KEY_CENTER_Y * 3;
        int BOTTOM = KEY_BOTTOM_EDGE * 3;
        // A base+2 slot still at 0.0 after the scan counts as unmatched, so a guide at coordinate
        // 0 is never stored.
        float[] xValues = new float[18];
        xValues[X] = xValues[RIGHT] = xValues[LEFT] = boundTop;
        xValues[X + 1] = xValues[RIGHT + 1] = xValues[LEFT + 1] = boundBottom;
        xValues[CENTER_Y] = xValues[BOTTOM] = xValues[TOP] = boundLeft;
        xValues[CENTER_Y + 1] = xValues[BOTTOM + 1] = xValues[TOP + 1] = boundRight;
        boolean hasAlignedX = false;
        boolean hasAlignedY = false;
        float offsetX = 0.0F;
        float offsetY = 0.0F;
        // For each reference, the moving left edge is compared with its left side and then its
        // right side, and a match extends the guide's extent to cover the reference. Example at
        // zoom 1: boundLeft 97 against minX 100 lies in (94, 106), so offsetX becomes 3. A later
        // reference at 101 fails, because 97 + 3 = 100 is not strictly inside (100, 102).
        for(int indexOther = 0; indexOther < objectCount; ++ indexOther) {
            boolean doCheck = false;
            boolean noAxisXY = true;
            // KEY_LEFT_EDGE(左) minXs
            if (isWithin(boundLeft + offsetX, minXs[indexOther], hasAlignedX ? minScale : snapThreshold * minScale, true)) {
                // Only the first match on this axis sets offsetX; later matches only move the
                // guide coordinate and extend its extent.
                if (!hasAlignedX) {
                    hasAlignedX = true;
                    offsetX = minXs[indexOther] - boundLeft;
                }
                //记录对齐到的位置
                xValues[LEFT + 2] = minXs[indexOther];
                doCheck = true;
                // KEY_LEFT_EDGE(左) maxXs
            } else if (isWithin(boundLeft + offsetX, maxXs[indexOther], hasAlignedX ? minScale : snapThreshold * minScale, true)) {
                if (!hasAlignedX) {
                    hasAlignedX = true;
                    offsetX = maxXs[indexOther] - boundLeft;
                }
                xValues[LEFT + 2] = maxXs[indexOther];
                doCheck = true;
            }
            if (doCheck) {
                xValues[LEFT] = Math.min(xValues[LEFT], minYs[indexOther]);
                xValues[LEFT + 1] = Math.max(xValues[LEFT + 1], maxYs[indexOther]);
                doCheck = false;
                // If the reference is as wide as the moving box, within 0.5 scaled by zoom,
                // matching edges already imply matching centres, so the centre test below is
                // skipped for it.
                noAxisXY = !isWithin(Math.abs(maxXs[indexOther] - minXs[indexOther]), Math.abs(boundRight - boundLeft), (float)0.5, true);
            }
            // KEY_RIGHT_EDGE(右) minXs
            if (isWithin(boundRight + offsetX, minXs[indexOther], hasAlignedX ? minScale : snapThreshold * minScale, true)) {
                if (!hasAlignedX) {
                    hasAlignedX = true;
                    offsetX = minXs[indexOther] - boundRight;
                }
                xValues[RIGHT + 2] = minXs[indexOther];
                doCheck = true;
                //KEY_RIGHT_EDGE（右） maxXs
            } else if (isWithin(boundRight + offsetX, maxXs[indexOther], hasAlignedX ? minScale : snapThreshold * minScale, true)) {
                if (!hasAlignedX) {
                    hasAlignedX = true;
                    offsetX = maxXs[indexOther] - boundRight;
                }
                xValues[RIGHT + 2] = maxXs[indexOther];
                doCheck = true;
            }
            if (doCheck) {
                xValues[RIGHT] = Math.min(xValues[RIGHT], minYs[indexOther]);
                xValues[RIGHT + 1] = Math.max(xValues[RIGHT + 1], maxYs[indexOther]);
                doCheck = false;
                noAxisXY = !isWithin(Math.abs(maxXs[indexOther] - minXs[indexOther]), Math.abs(boundRight - boundLeft), (float)0.5, true);
            }

            // Centres are tested only for a single selection, the only case in which the centre
            // arrays exist.
            if (singleSelect && noAxisXY) {
                if (isWithin(centerX + offsetX, centerXs[indexOther], hasAlignedX ? minScale : snapThreshold * minScale, true)) {
                    if (!hasAlignedX) {
                        hasAlignedX = true;
                        offsetX = centerXs[indexOther] - centerX;
                    }
                    xValues[X + 2] = centerXs[indexOther];

                    doCheck = true;
                }
                if (doCheck) {
                    xValues[X] = Math.min(xValues[X], minYs[indexOther]);
                    xValues[X + 1] = Math.max(xValues[X + 1], maxYs[indexOther]);
                    doCheck = false;
                }

            }

            // The vertical axis follows the same scheme, comparing the top and bottom edges
            // against the reference's top and bottom and fixing offsetY.
            if (isWithin(boundTop + offsetY, minYs[indexOther], hasAlignedY ? minScale : snapThreshold * minScale, false)) {
                if (!hasAlignedY) {
                    hasAlignedY = true;
                    offsetY = minYs[indexOther] - boundTop;
                }
                xValues[TOP + 2] = minYs[indexOther];
                doCheck = true;
            } else if (isWithin(boundTop + offsetY, maxYs[indexOther], hasAlignedY ? minScale : snapThreshold * minScale, false)) {
                if (!hasAlignedY) {
                    hasAlignedY = true;
                    offsetY = maxYs[indexOther] - boundTop;
                }
                xValues[TOP + 2] = maxYs[indexOther];
                doCheck = true;
            }
            if (doCheck) {
                xValues[TOP] = Math.min(xValues[TOP], minXs[indexOther]);
                xValues[TOP + 1] = Math.max(xValues[TOP + 1], maxXs[indexOther]);
                doCheck = false;
                noAxisXY = !isWithin(Math.abs(maxYs[indexOther] - minYs[indexOther]), Math.abs(boundBottom - boundTop), (float)0.5, false);
            }

            if (isWithin(boundBottom + offsetY, minYs[indexOther], hasAlignedY ? minScale : snapThreshold * minScale, false)) {
                if (!hasAlignedY) {
                    hasAlignedY = true;
                    offsetY = minYs[indexOther] - boundBottom;
                }
                xValues[BOTTOM + 2] = minYs[indexOther];

                doCheck = true;
            } else if (isWithin(boundBottom + offsetY, maxYs[indexOther], hasAlignedY ? minScale : snapThreshold * minScale, false)) {
                if (!hasAlignedY) {
                    hasAlignedY = true;
                    offsetY = maxYs[indexOther] - boundBottom;
                }
                xValues[BOTTOM + 2] = maxYs[indexOther];
                doCheck = true;
            }
            if (doCheck) {
                xValues[BOTTOM] = Math.min(xValues[BOTTOM], minXs[indexOther]);
                xValues[BOTTOM + 1] = Math.max(xValues[BOTTOM + 1], maxXs[indexOther]);
                doCheck = false;
                noAxisXY = !isWithin(Math.abs(maxYs[indexOther] - minYs[indexOther]), Math.abs(boundBottom - boundTop), (float)0.5, false);
            }

            if (singleSelect && noAxisXY) {
                if (isWithin(centerY + offsetY, centerYs[indexOther], hasAlignedY ? minScale : snapThreshold * minScale, false)) {
                    if (!hasAlignedY) {
                        hasAlignedY = true;
                        offsetY = centerYs[indexOther] - centerY;
                    }
                    xValues[CENTER_Y + 2] = centerYs[indexOther];
                    doCheck = true;
                }
                if (doCheck) {
                    xValues[CENTER_Y] = Math.min(xValues[CENTER_Y], minXs[indexOther]);
                    xValues[CENTER_Y + 1] = Math.max(xValues[CENTER_Y + 1], maxXs[indexOther]);
                }

            }

        }
        //将用到的边界保存到hashTable
        if (xValues[LEFT + 2] != 0.0F) {
            // Only matched keys are stored; snapMove() and snapResize() test containsKey to choose
            // the edge to correct.
            guideLines.put(KEY_LEFT_EDGE, new float[] { xValues[LEFT], xValues[LEFT + 1],
                    xValues[LEFT + 2] });
        }
        if (xValues[RIGHT + 2] != 0.0F) {
            guideLines.put(KEY_RIGHT_EDGE, new float[] { xValues[RIGHT],
                    xValues[RIGHT + 1], xValues[RIGHT + 2] });
        }
        if (xValues[X + 2] != 0.0F) {
            guideLines.put(KEY_CENTER_X, new float[] { xValues[X],
                    xValues[X + 1], xValues[X + 2] });
        }
        if (xValues[TOP + 2] != 0.0F) {
            guideLines.put(KEY_TOP_EDGE, new float[] { xValues[TOP],
                    xValues[TOP + 1], xValues[TOP + 2] });
        }
        if (xValues[BOTTOM + 2] != 0.0F) {
            guideLines.put(KEY_BOTTOM_EDGE, new float[] { xValues[BOTTOM],
                    xValues[BOTTOM + 1], xValues[BOTTOM + 2] });
        }
        if (xValues[CENTER_Y + 2] != 0.0F) {
            guideLines.put(KEY_CENTER_Y, new float[] { xValues[CENTER_Y],
                    xValues[CENTER_Y + 1], xValues[CENTER_Y + 2] });
        }
        // snapped turns true as soon as any guide exists.
        if (guideLines.size() > 0) {
            snapped = true;
        }
    }
    //x,y轴的 小于 单位距离
    private boolean isNearby(float observed, float reference, boolean isHorizontal) {
        // Open interval of snapRange (6) scaled by zoom: at zoomX 2 and reference 100, only values
        // strictly between 88 and 112 count. Callers pass gap keys divided in integer arithmetic,
        // so a 25.99 px gap compares as 25.
        if (observed > reference - snapRange * (isHorizontal ? zoomX : zoomY) && observed < reference + snapRange * (isHorizontal ? zoomX : zoomY))
            return true;
        return false;
    }

    /**
     * Open-interval test with a caller-given threshold scaled by the zoom of the chosen axis;
     * values exactly at the scaled bounds are outside. Example: threshold 8, zoomY 0.5 and
     * reference 40 accept only the interval (36, 44).
     */
    private boolean isWithin(float observed, float reference, float threshold, boolean isHorizontal) {
        if (observed > reference - threshold * (isHorizontal ? zoomX : zoomY) && observed < reference + threshold * (isHorizontal ? zoomX : zoomY))
            return true;
        return false;
    }

    /**
     * Rebuilds the equal-spacing tables for the moving box. A horizontal change rebuilds the
     * column list, a vertical change the row list. Pairs within a list fill the reference tables,
     * and gaps between the box and each listed shape fill the box-adjacent tables; mergeGaps()
     * then prunes near-duplicates. When neither axis changed, only the tables and lists are
     * cleared.
     */
    private void collectSnapCandidates(boolean isDiffX, boolean isDiffWidth, boolean isDiffY, boolean isDiffHeight) {
        boolean lastHorChanged = isDiffX || isDiffWidth;
        boolean lastVerChanged = isDiffY || isDiffHeight;
        // The box-adjacent tables are discarded on every call. The reference tables are kept and
        // rebuilt below only when the axis they depend on changed or when they are empty.
        if (equalGapsFirst != null) {
            equalGapsFirst.clear();
            equalGapsFirst = null;
        }
        if (equalGapsSecond != null) {
            equalGapsSecond.clear();
            equalGapsSecond = null;
        }
        if (verticalSnaps != null) {
            verticalSnaps.clear();
        } else {
            verticalSnaps = new ArrayList();
        }
        if (horizontalSnaps != null) {
            horizontalSnaps.clear();
        } else {
            horizontalSnaps = new ArrayList();
        }
        // Zeroing the smallest-gap records lets addKeyedGap() start afresh for this step.
        if (lastGapKeys != null) {
            lastGapKeys[0][0] = 0;
            lastGapKeys[0][1] = 0;
            lastGapKeys[0][2] = 0;
            lastGapKeys[1][0] = 0;
            lastGapKeys[1][1] = 0;
            lastGapKeys[1][2] = 0;
        }
        boolean needCheckGapMulti = false;
        // After a horizontal change the box may overlap different shapes horizontally, so the
        // column list and its vertical gaps in equalGapsFourth are rebuilt.
        if (lastHorChanged) {
            if (columnIndices != null) {
                columnIndices.clear();
            } else {
                columnIndices = new ArrayList();
            }
            if (equalGapsFourth != null) {
                equalGapsFourth.clear();
            }
            if (rowIndices == null) {
                rowIndices = new ArrayList();
            }
            //另一方向的列表为空时，需同时收集另一方向的图形
            needCheckGapMulti = (rowIndices.size() == 0);
        }
        if (lastVerChanged) {
            if (rowIndices != null) {
                rowIndices.clear();
            } else {
                rowIndices = new ArrayList();
            }
            if (equalGapsThird != null) {
                equalGapsThird.clear();
            }
            if (columnIndices == null) {
                columnIndices = new ArrayList();
            }
            // When both axes change, this second assignment decides needCheckGapMulti.
            needCheckGapMulti = (columnIndices.size() == 0);
        }

        if (lastHorChanged || lastVerChanged) {
            // Membership comes from overlaps(): shapes sharing the box's x-range go to
            // columnIndices and shapes sharing its y-range to rowIndices. When the other list was
            // empty, it is filled in the same pass.
            for(int i = 0; i < objectCount; ++i) {
                if (lastHorChanged && overlaps(false, boundLeft, boundRight, i)) {
                    columnIndices.add(i);
                }
                if (lastVerChanged && overlaps(true, boundTop, boundBottom, i)) {
                    rowIndices.add(i);
                }
                if (needCheckGapMulti) {
                    if (lastHorChanged && !lastVerChanged &&
                            overlaps(true, boundTop, boundBottom, i)) {
                        rowIndices.add(i);
                    }
                    if (lastVerChanged && !lastHorChanged &&
                            overlaps(false, boundLeft, boundRight, i)) {
                        columnIndices.add(i);
                    }
                }
            }
            if (lastHorChanged) {
                if (equalGapsFourth == null || equalGapsFourth.size() == 0) {
                    // alignGroupFrom(false, false, true, true) measures every pair of column
                    // shapes along y into equalGapsFourth; alignGroupFrom(true, true, false,
                    // false) measures every pair of row shapes along x into equalGapsThird.
                    alignGroupFrom(false, false, true, true, 0);
                }
                if (needCheckGapMulti && rowIndices.size() > 0 && (equalGapsThird == null || equalGapsThird.size() == 0)) {
                    alignGroupFrom(true, true, false, false, 0);
                }
            }

            if (lastVerChanged) {
                if (equalGapsThird == null || equalGapsThird.size() == 0) {
                    alignGroupFrom(true, true, false, false, 0);
                }
                if (needCheckGapMulti && columnIndices.size() > 0 && (equalGapsFourth == null || equalGapsFourth.size() == 0)) {
                    alignGroupFrom(false, false, true, true, 0);
                }
            }

            // Gaps between the box and each row shape need at least two row shapes. They are
            // measured along x when a horizontal edge changed, otherwise along y.
            if (equalGapsFirst == null) {
                int count = (rowIndices != null) ? rowIndices.size() : 0;
                if (count >= 2)
                    for(int i = 0; i < count; ++i) {
                        alignToReference(isDiffX, isDiffWidth, false, false, ((Integer)rowIndices.get(i)).intValue());
                    }
            }
            if (equalGapsSecond == null) {
                int count = (columnIndices != null) ? columnIndices.size() : 0;
                if (count >= 2)
                    for(int i = 0; i < count; ++i) {
                        alignToReference(false, false, isDiffY, isDiffHeight, ((Integer)columnIndices.get(i)).intValue());
                    }
            }
            mergeGaps();
        }
    }

    /**
     * Looks for equal spacing on one axis. It compares gaps beside the box (first) with each other
     * and with gaps between other shapes (second), then appends matching segments to the axis snap
     * list. isType selects the right or bottom edge for hasEdgeAt(), isUnmove requires the
     * compared gap to touch that edge, and isSingle allows a lone box gap to match. True is
     * returned only from the single-gap paths, after segments were added.
     */
    private boolean trySnapPair(boolean isHor, boolean isType, boolean isUnmove, boolean isSingle) {
        Hashtable first = isHor ? equalGapsFirst : equalGapsSecond;
        Hashtable second = isHor ? equalGapsThird : equalGapsFourth;
        if (second == null)
            return false;
        List snaps = isHor ? verticalSnaps : horizontalSnaps;
        List snapList = snaps;
        float boundEdge = isHor ? boundRight : boundBottom;
        int idx = 0;
        // A null or empty box-adjacent table gives nothing to match, and the result is false.
        int size = (first != null) ? first.size() : 0;
        if (size > 0) {
            Enumeration keyEnum = first.keys();
            int[] keyArray = new int[size];
            while (keyEnum.hasMoreElements()) {
                keyArray[idx] = ((Integer)keyEnum.nextElement()).intValue();
                // isSingle is dropped as soon as any key holds two or more box gaps.
                if (isSingle && ((List)first.get(Integer.valueOf(keyArray[idx]))).size() >= 2) {
                    isSingle = false;
                }
                idx++;
            }
            // Keys are sorted so that neighbouring indices hold the closest gap lengths.
            Arrays.sort(keyArray);

            // Reference gaps are collected within snapThreshold (6, scaled by zoom) in single mode
            // and within 1 otherwise.
            float threshold = isSingle ? (snapThreshold * minScale) : minScale;

            // 有2个间距想相等，则只要一个方向即可
            if (isSingle && size >= 2) {
                // Two box gaps of nearly equal length, within isNearby(), can be equalised: one is
                // stretched to the other's length, or both to their average when isUnmove is
                // false. Example at zoom 1: keys 2400 and 2700 give 24 and 27, which are within 6,
                // so the average key is 2550 and both segments become 25 px.
                for(idx = 0; idx < size ; idx++){
                    //当前key
                    int firstKey = keyArray[idx];
                    if (isUnmove) {
                        // With isUnmove, this gap must touch the box's chosen edge and the
                        // neighbouring gap must not.
                        if (!hasEdgeAt(first, firstKey, isHor, isType)) {
                            continue;
                        }
                        int secondKey = 0;
                        // 尝试使用前一个key
                        if (idx - 1 >= 0 &&
                                !hasEdgeAt(first, keyArray[idx - 1], isHor, isType) && isNearby(firstKey / keyScale, keyArray[idx - 1] / keyScale, isHor)) {
                            secondKey = keyArray[idx - 1];
                        }
                        // 尝试使用后一个key
                        else if (idx + 1 < size &&
                                !hasEdgeAt(first, keyArray[idx + 1], isHor, isType) && isNearby(firstKey / keyScale, keyArray[idx + 1] / keyScale, isHor)) {
                            secondKey = keyArray[idx + 1];
                        }else{
                            continue;
                        }
                        // 获取第一个key的guideLine
                        float[] guideFirst = ((float[])((List)first.get(Integer.valueOf(firstKey))).get(0));
                        // Only the first entry of each key is used. Indices 0 and 1 are the gap
                        // ends; 2 and 3 are the perpendicular coordinates for the extension lines.
                        float firstV1 = guideFirst[0];
                        float firstV2 = guideFirst[1];
                        float firstV3 = guideFirst[2];
                        float firstV4 = guideFirst[3];
                        // 获取第二个key的guideLine
                        float[] guideSecond = ((float[])((List)first.get(Integer.valueOf(secondKey))).get(0));
                        float secondV1 = guideSecond[0];
                        float secondV2 = guideSecond[1];
                        float secondV3 = guideSecond[2];
                        float secondV4 = guideSecond[3];
                        // 尝试补齐snapList
                        if (firstV1 < secondV1 && firstV2 < secondV1) {
                            //1->2
                            snapList.add(new float[] { firstV1, firstV1 +
                                    secondKey / keyScale, firstV3, firstV4 });
                            // When the first gap lies wholly before the second, it keeps its start
                            // and takes the second's length. In the mirrored case below it keeps
                            // its end instead.
                            snapList.add(new float[] { secondV1, secondV2,
                                    secondV3, secondV4 });
                            // Reference gaps of the matched length are added too, skipping
                            // duplicates through addUnique().
                            List collected = collectNear(secondKey, second, threshold, isHor);
                            int collectedCount = collected.size();
                            for(int cIdx = 0; cIdx < collectedCount; ++cIdx) {
                                addUnique(snapList, (float[])collected.get(cIdx), isHor);
                            }
                            return true;
                        }
                        if (firstV1 > secondV1 && firstV1 > secondV2) {
                            //2->1
                            snapList.add(new float[] { firstV2 - secondKey / keyScale, firstV2, firstV3, firstV4 });
                            snapList.add(new float[] { secondV1, secondV2, secondV3, secondV4 });
                            List collected = collectNear(secondKey, second, threshold, isHor);
                            int collectedCount = collected.size();
                            for(int cIdx = 0; cIdx < collectedCount; ++cIdx) {
                                addUnique(snapList, (float[])collected.get(cIdx), isHor);
                            }
                            return true;
                        }
                    } else {
                        //前后key差别为 snapThreshold 范围内
                        if (idx + 1 < size && isNearby(firstKey / keyScale, keyArray[idx + 1] / keyScale, isHor)) {
                            float[] guideFirst = ((float[])((List)first.get(Integer.valueOf(firstKey))).get(0));
                            float firstV1 = guideFirst[0];
                            float firstV2 = guideFirst[1];
                            float firstV3 = guideFirst[2];
                            float firstV4 = guideFirst[3];
                            float[] guideSecond = ((float[])((List)first.get(Integer.valueOf(keyArray[idx + 1]))).get(0));
                            float secondV1 = guideSecond[0];
                            float secondV2 = guideSecond[1];
                            float secondV3 = guideSecond[2];
                            float secondV4 = guideSecond[3];
                            if (firstV1 < secondV1 && firstV2 < secondV1) {
                                //1->2
                                int avg = ((int)keyArray[idx] + keyArray[idx + 1]) / 2;
                                snapList.add(new float[] { firstV1, firstV1 + avg / keyScale, firstV3, firstV4 });
                                snapList.add(new float[] { secondV2 - avg / keyScale, secondV2, secondV3, secondV4 });
                                List collected = collectNear(avg, second, threshold, isHor);
                                int collectedSize = collected.size();
                                for(int cIdx = 0; cIdx < collectedSize; ++cIdx) {
                                    addUnique(snapList, (float[])collected.get(cIdx), isHor);
                                }
                                return true;
                            }
                            if (firstV1 > secondV1 && firstV1 > secondV2) {
                                //2->1
                                int avg = ((int)keyArray[idx] + keyArray[idx + 1]) / 2;
                                snapList.add(new float[] { firstV2 - avg / keyScale, firstV2, firstV3, firstV4 });
                                snapList.add(new float[] { secondV1, secondV1 + avg / keyScale, secondV3, secondV4 });
                                List collected = collectNear(avg, second, threshold, isHor);
                                int collectedSize = collected.size();
                                for(int search = 0; search < collectedSize; ++search) {
                                    addUnique(snapList, (float[])collected.get(search), isHor);
                                }
                                return true;
                            }
                        }
                    }
                }
            }
            // Fallback search over each box gap. In single mode it looks for one reference gap of
            // similar length; otherwise it gathers every gap near this length.
            for(idx = 0; idx < size; ++idx){
                if (isSingle) {
                    if (isUnmove && !hasEdgeAt(first, keyArray[idx], isHor, isType)) {
                        continue;
                    }
                    int secondKey = findNearKey(keyArray[idx], second, isHor);
                    if (secondKey != -1) {
                        // The box gap is stretched to the reference length. If its start equals
                        // the box's right or bottom edge, compared as ints, the start shifts by
                        // the difference, and the stored array is changed in place. Example: box
                        // gap key 2300 starting at 200 and reference key 2500 move the start to
                        // 198 and the end to 223.
                        float offset = secondKey - keyArray[idx];
                        float[] guide = ((float[])((List)first.get(Integer.valueOf(keyArray[idx]))).get(0));
                        if ((int)guide[0] == (int)boundEdge) {
                            guide[0] = guide[0] - offset / keyScale;
                        }
                        guide[1] = guide[0] + secondKey / keyScale;
                        snapList.add(guide);
                        List collected = collectNear(secondKey, second, (float)1.0, isHor);
                        int collectedSize = collected.size();
                        for(int i = 0; i < collectedSize; ++i) {
                            addUnique(snapList, (float[])collected.get(i), isHor);
                        }
                        // Two segments, the box gap and at least one reference gap, count as a
                        // match; otherwise the list is emptied and the next key is tried.
                        if (snapList.size() >= 2) return true;
                        snapList.clear();
                    }
                } else {
                    // Box and reference gaps near this length are merged without duplicates. Two
                    // or more are appended to the list and the loop continues with the next key.
                    List aList = collectNear(keyArray[idx], first, threshold, isHor);
                    List bList = collectNear(keyArray[idx], second, threshold, isHor);
                    int aSize = aList.size();
                    int bSize = bList.size();
                    if ((aSize + bSize) >= 2) {
                        List matched = new ArrayList();
                        if (aSize > 0) {
                            for(int j = 0; j < aSize; ++ j) {
                                addUnique(matched, (float[])aList.get(j), isHor);
                            }
                        }
                        if (bSize > 0) {
                            for(int j = 0; j < bSize; ++ j) {
                                addUnique(matched, (float[])bList.get(j), isHor);
                            }
                        }
                        if (matched.size() >= 2) {
                            for(int j = 0; j < matched.size(); ++ j) {
                                snapList.add((float[])matched.get(j));
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exact float test of whether the first gap under the key starts or ends on the box's left or
     * top edge, or, with isType, on its right or bottom edge. Gaps measured against the box store
     * its bound fields unchanged, so equality holds for them.
     */
    private boolean hasEdgeAt(Hashtable table, int key, boolean isHor, boolean isType) {
        float[] edges = ((float[])((List)table.get(Integer.valueOf(key))).get(0));
        if (isType) {
            if (edges[0] == (isHor ? boundRight : boundBottom) || edges[1] == (isHor ? boundRight : boundBottom))
                return true;
        } else if (edges[0] == (isHor ? boundLeft : boundTop) || edges[1] == (isHor ? boundLeft : boundTop))
            return true;
        return false;
    }

    /**
     * Gathers every entry whose key, in whole pixels, lies within range of offset. The range is
     * multiplied by zoom here, and isWithin() multiplies it by zoom again.
     */
    private List collectNear(int offset, Hashtable table, float range, boolean isHor) {
        List result = new ArrayList();
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            int key = ((Integer)keys.nextElement()).intValue();
            if (isWithin(offset / keyScale, key / keyScale, (float)(range * (isHor ? zoomX : zoomY)), isHor)) {
                List adding = (List)table.get(Integer.valueOf(key));
                int addCount = adding.size();
                for(int j = 0; j < addCount; ++j) {
                    result.add(((float[])adding.get(j)));
                }
            }
        }
        return result;
    }

    /**
     * Returns the first key within isNearby() of the given key, in Hashtable enumeration order,
     * which is unsorted; returns -1 when none is near.
     */
    private int findNearKey(int key, Hashtable table, boolean isHor) {
        Enumeration keys = table.keys();
        while (keys.hasMoreElements()) {
            int temp = ((Integer)keys.nextElement()).intValue();
            if (isNearby(key / keyScale, temp / keyScale, isHor))
                return temp;
        }
        return -1;
    }

    /**
     * Two segments match when both ends lie within minScale (1, scaled by zoom) and at least one
     * perpendicular coordinate does too.
     */
    private boolean sameGuide(float[] lhs, float[] rhs, boolean isHor) {
        if (isWithin(lhs[0], rhs[0], minScale, isHor) && isWithin(lhs[1], rhs[1], minScale, isHor) && (isWithin(lhs[2], rhs[2], minScale, isHor) || isWithin(lhs[3], rhs[3], minScale, isHor)))
            return true;
        return false;
    }

    /**
     * Appends the guide unless a matching segment is already present, and reports whether it was
     * added.
     */
    private boolean addUnique(List target, float[] guide, boolean isHor) {
        int size = target.size();
        if (size == 0) {
            target.add(guide);
            return true;
        }
        for(int i = size - 1; i >= 0; --i) {
            float[] existing = (float[])target.get(i);
            if (sameGuide(existing, guide, isHor))
                return false;
        }
        target.add(guide);
        return true;
    }

    //是否相邻？
    private boolean overlaps(boolean isHor, float min, float max, int index) {
        // Tests whether min..max overlaps a reference box on y (isHor true) or on x. An end
        // strictly inside the reference counts; full containment counts only while objectCount is
        // below 10. Example: 10..50 against 20..40 fails the first test and passes only with fewer
        // than ten references, and identical extents behave the same way.
        if (isHor) {
            if ((min > minYs[index] && min < maxYs[index]) || (max > minYs[index] && max < maxYs[index])) {
                return true;
            }
            if (objectCount < 10 && min <= minYs[index] &&
                    max >= maxYs[index]) {
                return true;
            }
        } else {
            if ((min > minXs[index] && min < maxXs[index]) || (max > minXs[index] && max < maxXs[index])) {
                return true;
            }
            if (objectCount < 10 && min <= minXs[index] &&
                    max >= maxXs[index]) {
                return true;
            }
        }

        return false;
    }
    //等间距线对齐，如果相邻两个间距相等时会出现对齐线，hashtable
    private void alignGroupFrom(boolean isHor, boolean isMinMin, boolean isMinMax, boolean isMaxMax, int index) {
        // Measures every pair i < j in the row list (isHor true) or column list. The entry at
        // index is paired with each later entry, then the recursion moves on to the next index.
        // Four shapes give 3 + 2 + 1 = 6 pairs, and the recursion depth grows with the list
        // length.
        List snaps = isHor ? rowIndices : columnIndices;
        if (snaps == null) return;
        int count = snaps.size();
        if (count >= 2) {
            int reference = ((Integer)snaps.get(index)).intValue();
            for(int next = index + 1; next < count; ++next) {
                alignPair(isHor, isMinMin, isMinMax, isMaxMax, reference, ((Integer)snaps.get(next)).intValue());
            }
            if (index + 2 < count) {
                alignGroupFrom(isHor, isMinMin, isMinMax, isMaxMax, index + 1);
            }
        }
    }

    /**
     * Passes true as addGapPair()'s first flag, so every gap goes to a reference table. Row pairs
     * give x gaps for equalGapsThird and column pairs give y gaps for equalGapsFourth. The last
     * two values are the far perpendicular edges used for the extension lines.
     */
    private void alignPair(boolean isHor, boolean isMinMin, boolean isMinMax, boolean isMaxMax, int firstIndex, int secondIndex) {
        if (isHor) {
            addGapPair(true, isHor, isMinMin, isMinMax, isMaxMax, (secondIndex >= otherCount), minXs[firstIndex], maxXs[firstIndex], minXs[secondIndex], maxXs[secondIndex], maxYs[firstIndex], maxYs[secondIndex]);
        } else {
            addGapPair(true, isHor, isMinMin, isMinMax, isMaxMax, (secondIndex >= otherCount), minYs[firstIndex], maxYs[firstIndex], minYs[secondIndex], maxYs[secondIndex], maxXs[firstIndex], maxXs[secondIndex]);
        }
    }

    /**
     * Measures the gap between the moving box and the reference shape at index: along x when a
     * horizontal edge changes, otherwise along y. The false first flag lets addGapPair() route the
     * nearest gaps into the box-adjacent tables.
     */
    private void alignToReference(boolean isDiffX, boolean isDiffWidth, boolean isDiffY, boolean isDiffHeight, int index) {
        if (!isDiffX && !isDiffWidth) {
            addGapPair(false, isDiffX, isDiffWidth, isDiffY, isDiffHeight, (index >= otherCount), boundTop, boundBottom, minYs[index], maxYs[index], boundRight, maxXs[index]);
        } else {
            addGapPair(false, isDiffX, isDiffWidth, isDiffY, isDiffHeight, (index >= otherCount), boundLeft, boundRight, minXs[index], maxXs[index], boundBottom, maxYs[index]);
        }
    }

    // 第一组的右端对应第二组的左端
    private void addGapPair(boolean isHor, boolean isDiffX, boolean isDiffWidth, boolean isDiffY, boolean isDiffHeight, boolean isDiffOther, float v1, float v2, float v3, float v4, float v5, float v6) {
        // Handles three layouts for the spans v1..v2 (first) and v3..v4 (second). Second wholly
        // before first gives gap v1 - v4; wholly after gives v3 - v2. Overlapping spans of
        // different integer length give a gap between starts and one between ends, unless the
        // second is a selected shape. Example: 100..150 and 20..80 give a gap of 20 starting at
        // 80.
        if (v1 > v4) {
            // Reference pairs, and gaps on a side whose box edge is not moving, go to the
            // reference tables. Otherwise addIndexedGap() keeps only the nearest gap per side.
            // Types 0, 1 and 2 tag the before, after and overlap layouts.
            if ((!isDiffX && !isDiffY) || isHor) {
                addGap(true, isDiffX || isDiffWidth, v1 - v4, v4, v6, v5);
            } else {
                addIndexedGap(isHor, isDiffX || isDiffWidth, v1 - v4, v4, v6, v5, 0);
            }
        } else if (v3 > v2) {
            if ((!isDiffWidth && !isDiffHeight) || isHor) {
                addGap(true, isDiffX || isDiffWidth, v3 - v2, v2, v5, v6);
            } else {
                addIndexedGap(isHor, isDiffX || isDiffWidth, v3 - v2, v2, v5, v6, 1);
            }
        } else if (!isDiffOther && (int)(v4 - v3) != (int)(v2 - v1)) {
            if ((!isDiffX && !isDiffY) || isHor) {
                addGap(true, isDiffX || isDiffWidth, Math.abs(v3 - v1), (v3 < v1) ? v3 : v1, (v3 < v1) ? v6 : v5, (v3 < v1) ? v5 : v6);
            } else {
                addIndexedGap(isHor, isDiffX || isDiffWidth, Math.abs(v3 - v1), (v3 < v1) ? v3 : v1, (v3 < v1) ? v6 : v5, (v3 < v1) ? v5 : v6, 2);
            }

            if ((!isDiffWidth && !isDiffHeight) || isHor) {
                addGap(true, isDiffX || isDiffWidth, Math.abs(v4 - v2), (v4 < v2) ? v4 : v2, (v4 < v2) ? v6 : v5, (v4 < v2) ? v5 : v6);
            } else {
                addIndexedGap(isHor, isDiffX || isDiffWidth, Math.abs(v4 - v2), (v4 < v2) ? v4 : v2, (v4 < v2) ? v6 : v5, (v4 < v2) ? v5 : v6, 2);
            }
        }
    }

    /**
     * With isThirdSecond, isHor chooses equalGapsThird or equalGapsFourth; without it,
     * equalGapsFirst or equalGapsSecond.
     */
    private void addGap(boolean isThirdSecond, boolean isHor, float gap, float edge, float vm1, float vm2) {
        if (isHor) {
            if (isThirdSecond) {
                addGapToThird(gap, edge, vm1, vm2);
            } else {
                addGapToFirst(gap, edge, vm1, vm2);
            }
        } else if (isThirdSecond) {
            addGapToFourth(gap, edge, vm1, vm2);
        } else {
            addGapToSecond(gap, edge, vm1, vm2);
        }
    }

    /**
     * Gaps under one pixel, which truncate to 0, are ignored; the table is created on first use.
     * The next three methods apply the same rule to their own tables.
     */
    private void addGapToFirst(float gap, float edge, float vm1, float vm2) {
        if ((int)gap == 0)
            return;
        if (equalGapsFirst == null) {
            equalGapsFirst = new Hashtable();
        }
        putGuide(equalGapsFirst, gap, edge, vm1, vm2);
    }

    private void addGapToSecond(float gap, float edge, float vm1, float vm2) {
        if ((int)gap == 0)
            return;
        if (equalGapsSecond == null) {
            equalGapsSecond = new Hashtable();
        }
        putGuide(equalGapsSecond, gap, edge, vm1, vm2);
    }

    private void addGapToThird(float gap, float edge, float vm1, float vm2) {
        if ((int)gap == 0)
            return;
        if (equalGapsThird == null) {
            equalGapsThird = new Hashtable();
        }
        putGuide(equalGapsThird, gap, edge, vm1, vm2);
    }

    private void addGapToFourth(float gap, float edge, float vm1, float vm2) {
        if ((int)gap == 0)
            return;
        if (equalGapsFourth == null) {
            equalGapsFourth = new Hashtable();
        }
        putGuide(equalGapsFourth, gap, edge, vm1, vm2);
    }
    /**
     * Keys are the gap in hundredths of a pixel, truncated: a 25.378 px gap gets key 2537. Equal
     * keys share one list in insertion order.
     */
    private void putGuide(Hashtable guides, float gap, float edge, float vm1, float vm2) {
        Integer key = Integer.valueOf((int)(gap * keyScale));
        if (guides.containsKey(key)) {
            ((List)guides.get(key)).add(new float[] { edge, edge + gap, vm1, vm2 });
        } else {
            List value = new ArrayList();
            value.add(new float[] { edge, edge + gap, vm1, vm2 });
            guides.put(key, value);
        }
    }

    /**
     * Like putGuide(), but stores an existing segment array instead of building a new one.
     */
    private void putGuideArray(Hashtable table, float gap, float[] guide) {
        Integer key = Integer.valueOf((int)(gap * keyScale));
        if (table.containsKey(key)) {
            ((List)table.get(key)).add(guide);
        } else{
            List aList = new ArrayList();
            aList.add(guide);
            table.put(key, aList);
        }
    }

    /**
     * isFirst sends horizontal gaps to equalGapsFirst and vertical gaps to equalGapsSecond.
     */
    private void addIndexedGap(boolean isHor, boolean isFirst, float gap, float edge, float vm1, float vm2, int type) {
        if (isFirst) {
            addIndexedGapFirst(gap, edge, vm1, vm2, type);
        } else {
            addIndexedGapSecond(gap, edge, vm1, vm2, type);
        }
    }

    /**
     * Row 0 of lastGapKeys tracks this table; addIndexedGapSecond() uses row 1.
     */
    private void addIndexedGapFirst(float gap, float edge, float vm1, float vm2, int index) {
        if ((int)gap == 0)
            return;
        if (equalGapsFirst == null) {
            equalGapsFirst = new Hashtable();
        }
        addKeyedGap(equalGapsFirst, gap, edge, vm1, vm2, 0, index);
    }

    private void addIndexedGapSecond(float gap, float edge, float vm1, float vm2, int index) {
        if ((int)gap == 0)
            return;
        if (equalGapsSecond == null) {
            equalGapsSecond = new Hashtable();
        }
        addKeyedGap(equalGapsSecond, gap, edge, vm1, vm2, 1, index);
    }
    /**
     * Keeps only the smallest gap of each type in the box-adjacent table. A first or equal key is
     * stored. A smaller key replaces the record, and if the old key had a single entry, that entry
     * moves to the reference table. A larger key goes straight to the reference table. Example:
     * type 0 gaps of 30 then 12 px leave 12 beside the box and move 30 to the reference table.
     */
    private void addKeyedGap(Hashtable table, float gap, float edge, float vm1, float vm2, int isRow, int index) {
        if (lastGapKeys == null) {
            lastGapKeys = new int[2][3];
        }
        Integer key = Integer.valueOf((int)(gap * keyScale));
        int fromSet = (isRow >= 0 && index >= 0) ? lastGapKeys[isRow][index] : 0;
        if (fromSet == 0 || key.intValue() == fromSet) {
            lastGapKeys[isRow][index] = key.intValue();
            putGuide(table, gap, edge, vm1, vm2);
            return;
        }
        if (key.intValue() < fromSet) {
            lastGapKeys[isRow][index] = key.intValue();
            List value = (List)table.get(Integer.valueOf(fromSet));
            if (value.size() == 1) {
                table.remove(Integer.valueOf(fromSet));
                if (isRow == 0) {
                    if (equalGapsThird == null) {
                        equalGapsThird = new Hashtable();
                    }
                    // fromSet / 100 recovers the gap in pixels, so putGuideArray() rebuilds the
                    // same key.
                    putGuideArray(equalGapsThird, fromSet / 100.0F, (float[])value.get(0));
                } else {
                    if (equalGapsFourth == null) {
                        equalGapsFourth = new Hashtable();
                    }
                    putGuideArray(equalGapsFourth, fromSet / 100.0F, (float[])value.get(0));
                }
            }
            putGuide(table, gap, edge, vm1, vm2);
        } else {
            addGap(true, isRow == 0, gap, edge, vm1, vm2);
        }
    }

    /**
     * In each reference list with several entries, entries whose start lies within 100 px (scaled
     * by zoom) of an earlier kept entry are dropped, so each length is kept once for neighbouring
     * shape pairs.
     */
    private void mergeGaps() {
        if (equalGapsThird != null) {
            Enumeration keys = equalGapsThird.keys();
            while (keys.hasMoreElements()) {
                int key = ((Integer)keys.nextElement()).intValue();
                List snaps = (List)equalGapsThird.get(Integer.valueOf(key));
                if (snaps.size() > 1) {
                    mergeNearby(snaps, 0, true);
                }
            }
        }
        if (equalGapsFourth != null) {
            Enumeration keys = equalGapsFourth.keys();
            while (keys.hasMoreElements()) {
                int key = ((Integer)keys.nextElement()).intValue();
                List snaps = (List)equalGapsFourth.get(Integer.valueOf(key));
                if (snaps.size() > 1) {
                    mergeNearby(snaps, 0, false);
                }
            }
        }
    }

    /**
     * Scans from the end back toward index. A nearby entry first has its own near followers
     * removed, then is removed itself. Example at zoom 1 with starts 10, 50 and 300: 300 stays, 50
     * lies within 100 of 10 and is removed, leaving 10 and 300.
     */
    private void mergeNearby(List list, int index, boolean isHor) {
        if (list.size() > index + 1) {
            float base = ((float[])list.get(index))[0];
            int i = list.size() - 1;
            while (i > index) {
                float[] guide = (float[])list.get(i);
                if (isWithin(guide[0], base, (float)100.0, isHor)) {
                    mergeNearby(list, i, isHor);
                    list.remove(i);
                }
                --i;
            }
        }
    }

    /**
     * Recomputed on every move or resize step. With ctrl (isDowner), the selected shapes' start
     * bounds count as references; hasSnap needs at least one reference and one selected member.
     * Example: 3 other shapes and 2 selected members give 5 references with ctrl and 3 without.
     */
    private void updateCounts(boolean isDowner){
        if(isDowner) {
            objectCount = otherCount + selectedCount;
        } else{
            objectCount = otherCount;
        }
        multiSelect = objectCount > 1;
        hasSnap = objectCount > 0 && selectedCount > 0;
    }

    public void refresh() {
        if(instance.animating)
            return;
    }

    /**
     * Only one task is pending at a time; the new one runs after delay milliseconds.
     */
    public void startAnimation() {
        if(task != null ) {
            task.cancel();
            task = null;
        }
        task =  new SnapTimerTask(this);
        timer.schedule(task,delay);
        instance.animating = true;
    }

    /**
     * Draws straight onto the view component's graphics rather than inside a paint pass.
     */
    public void paint(){
        paintGuides(null);
    }

    /**
     * With a null g2d it draws directly onto the view component and flips toggled. Since XOR with
     * the background colour is used, a second identical call draws the same lines again and erases
     * them. Paint mode and the previous colour are restored at the end.
     */
    public void paintGuides(Graphics2D g2d) {
        if(instance.animating)
            return;
        if(view == null) return;
        if(g2d == null) {
            toggled = !toggled;
            g2d = (Graphics2D)view.getComponent().getGraphics();
        }
        g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // Shape antialiasing is switched on unless UIConstants.OS equals 1.
        if (1 != UIConstants.OS) {
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        //启动XOR模式
        g2d.setXORMode(backColor);
        Color oldColor = g2d.getColor();
        g2d.setColor(lineColor);
        g2d.setStroke(dashStroke);

        // All three layers share the dashed stroke. drawSnapLines() sets its own colours and
        // leaves the highlight colour set, which the restore below undoes.
        drawGuideLines(g2d);
        drawSnapLines(g2d, true);
        drawSnapLines(g2d, false);

        g2d.setColor(oldColor);

        g2d.setPaintMode();
    }

    /**
     * Each guide is drawn across its extent plus markOffset (13 px) on both sides: vertical guides
     * at x = line[2], horizontal ones at y = line[2]. All of them go into one path, drawn once.
     */
    private void drawGuideLines(Graphics2D g) {
        if(instance.animating)
            return;
        Hashtable lines =  guideLines ;
        if (lines == null) return;
        GeneralPath gp = new GeneralPath();
        if (lines != null && lines.size() > 0) {
            if (lines.containsKey(KEY_LEFT_EDGE)) {
                float[] line = (float[])lines.get(KEY_LEFT_EDGE);
                gp.moveTo(line[2], line[0] - markOffset);
                gp.lineTo(line[2], line[1] + markOffset);
            }
            if (lines.containsKey(KEY_RIGHT_EDGE)) {
                float[] line = (float[])lines.get(KEY_RIGHT_EDGE);
                gp.moveTo(line[2], line[0] - markOffset);
                gp.lineTo(line[2], line[1] + markOffset);
            }
            if (lines.containsKey(KEY_CENTER_X)) {
                float[] line = (float[])lines.get(KEY_CENTER_X);
                gp.moveTo(line[2], line[0] - markOffset);
                gp.lineTo(line[2], line[1] + markOffset);
            }
            if (lines.containsKey(KEY_TOP_EDGE)) {
                float[] line = (float[])lines.get(KEY_TOP_EDGE);
                gp.moveTo(line[0] - markOffset, line[2]);
                gp.lineTo(line[1] + markOffset, line[2]);
            }
            if (lines.containsKey(KEY_BOTTOM_EDGE)) {
                float[] line = (float[])lines.get(KEY_BOTTOM_EDGE);
                gp.moveTo(line[0] - markOffset, line[2]);
                gp.lineTo(line[1] + markOffset, line[2]);
            }
            if (lines.containsKey(KEY_CENTER_Y)) {
                float[] line = (float[])lines.get(KEY_CENTER_Y);
                gp.moveTo(line[0] - markOffset, line[2]);
                gp.lineTo(line[1] + markOffset, line[2]);
            }
            g.draw(gp);
        }
    }

    /**
     * isHor true draws horizontal gaps from verticalSnaps, below the shapes; false draws vertical
     * gaps from horizontalSnaps, to their right.
     */
    private void drawSnapLines(Graphics2D g, boolean isHor) {
        if(instance.animating)
            return;
        List snaps = isHor ? verticalSnaps : horizontalSnaps;
        if (snaps == null || snaps.size() == 0) return;
        int size = snaps.size();
        float[] iniSegment = (float[])snaps.get(0);
        float iniDelta = Math.abs(iniSegment[1] - iniSegment[0]);
        float delta;
        // Segments longer than the first by more than 1 px are removed from the shared list
        // itself, while shorter ones stay. Example: with the first 40 px long, a 41.5 px segment
        // goes and a 30 px one stays.
        for (int i = size - 1; i > 0; -- i) {
            float[] segment = (float[])snaps.get(i);
            if ((delta = Math.abs(segment[1] - segment[0])) - iniDelta > (float)1.0) {
                snaps.remove(i);
            }
        }
        int count = snaps.size();
        if (count < 1) return;
        GeneralPath gp = new GeneralPath();
        if (isHor) {
            //vertical line
            g.setColor(gridColor);
            // Grey extension lines run from each end's perpendicular coordinate to 13 px past the
            // larger of the two, where the gap line is drawn.
            GeneralPath gp2 = new GeneralPath();
            for(int i = 0; i < count; ++ i) {
                float[] segment = (float[])snaps.get(i);
                delta = Math.max(segment[2], segment[3]);
                gp2.moveTo(segment[0], segment[2]);
                gp2.lineTo(segment[0], delta + markOffset);
                gp2.moveTo(segment[1], segment[3]);
                gp2.lineTo(segment[1], delta + markOffset);
            }
            g.draw(gp2);
            gp2 = new GeneralPath();
            // The red gap line is inset by snapThreshold (6) at each end, plus 2 at its start,
            // leaving the ends to the arrowheads.
            g.setColor(highlightColor);
            for(int i = 0; i < count; ++ i) {
                float[] segment = (float[])snaps.get(i);
                delta = Math.max(segment[2], segment[3]);
                gp2.moveTo(segment[0] + snapThreshold * minScale + 2.0f, delta + markOffset);
                gp2.lineTo(segment[1] - snapThreshold * minScale, delta + markOffset);
            }
            g.draw(gp2);
            gp2 = new GeneralPath();
            for(int i = 0; i < count; ++ i) {
                float[] segment = (float[])snaps.get(i);
                delta = Math.max(segment[2], segment[3]);
                appendArrows(g, gp2, segment[0], segment[1], delta + markOffset, isHor);
            }
            g.fill(gp2);
        } else {
            //Horizontal line
            g.setColor(gridColor);
            GeneralPath gp2 = new GeneralPath();
            for(int i = 0; i < count; ++ i) {
                float[] segment = (float[])snaps.get(i);
                delta = Math.max(segment[2], segment[3]);
                gp2.moveTo(segment[2], segment[0]);
                gp2.lineTo(delta + markOffset, segment[0]);
                gp2.moveTo(segment[3], segment[1]);
                gp2.lineTo(delta + markOffset, segment[1]);
            }
            g.draw(gp2);
            gp2 = new GeneralPath();
            g.setColor(highlightColor);
            for(int i = 0; i < count; ++ i) {
                float[] segment = (float[])snaps.get(i);
                delta = Math.max(segment[2], segment[3]);
                gp2.moveTo(delta + markOffset, segment[0] + snapThreshold * minScale);
                gp2.lineTo(delta + markOffset, segment[1] - snapThreshold * minScale);
            }
            g.draw(gp2);
            gp2 = new GeneralPath();
            for(int i = 0; i < count; ++ i) {
                float[] segment = (float[])snaps.get(i);
                delta = Math.max(segment[2], segment[3]);
                appendArrows(g, gp2, segment[0], segment[1], delta + markOffset, isHor);
            }
            g.fill(gp2);
        }
    }

    /**
     * Adds two triangles at perpendicular position offset, 6 long and 6 wide (half width 3), with
     * tips on v1 and v2 and bases pointing inward along the gap. The caller fills the path.
     */
    private void appendArrows(Graphics2D g, GeneralPath gp, float v1, float v2, float offset, boolean isHor) {
        if (isHor) {
            gp.moveTo(v1, offset);
            gp.lineTo(v1 + snapThreshold * minScale, offset - markHalfWidth * minScale);
            gp.lineTo(v1 + snapThreshold * minScale, offset + markHalfWidth * minScale);
            gp.lineTo(v1, offset);
            gp.closePath();

            gp.moveTo(v2, offset);
            gp.lineTo(v2 - snapThreshold * minScale, offset - markHalfWidth * minScale);
            gp.lineTo(v2 - snapThreshold * minScale, offset + markHalfWidth * minScale);
            gp.closePath();
        } else {

            gp.moveTo(offset, v1);
            gp.lineTo(offset - markHalfWidth * minScale, v1 + snapThreshold * minScale);
            gp.lineTo(offset + markHalfWidth * minScale, v1 + snapThreshold * minScale);
            gp.moveTo(offset, v1);
            gp.closePath();

            gp.moveTo(offset, v2);
            gp.lineTo(offset - markHalfWidth * minScale, v2 - snapThreshold * minScale);
            gp.lineTo(offset + markHalfWidth * minScale, v2 - snapThreshold * minScale);
            gp.moveTo(offset, v2);
            gp.closePath();
        }
    }

    /**
     * Ends a session. When active, it schedules a repaint of the view to erase the XOR aids and
     * resets the state. The view is cleared either way, so later snapMove() calls for any non-null
     * view return early.
     */
    public void release(){
        suspended=false;
        if(active){
            active = false;
            if (view != null) view.getComponent().repaint(100L);
            resetState();
        }
        view = null;
    }

    /**
     * False whenever no session view is set, even for a null argument.
     */
    public boolean isViewOf(ShapeView toView) {
        if (view != null && view == toView)
            return true;
        return false;
    }

    public boolean isToggled() {
        return toggled;
    }

    /**
     * Like release(), but resets without scheduling a repaint of the view.
     */
    public void stop() {
        suspended = false;
        active = false;
        resetState();
    }

    private void clearSnap(){
        clearGuideLines();
        clearSnapLines();
    }

    /**
     * Nulling the table makes drawGuideLines() return early; buildGuideLines() recreates it when
     * needed.
     */
    private void clearGuideLines(){
        if(guideLines != null) {
            guideLines.clear();
            guideLines = null;
        }
    }

    private void clearSnapLines(){
        if (verticalSnaps != null) {
            verticalSnaps.clear();
            verticalSnaps = null;
        }
        if (horizontalSnaps != null) {
            horizontalSnaps.clear();
            horizontalSnaps = null;
        }
    }

    /**
     * Drops all per-session state and derived tables. Zoom, offset, otherCount, active, suspended
     * and the timer task keep their values.
     */
    private void resetState(){
        hasSnap = false;
        snapped = false;
        toggled = false;

        multiSelect = false;
        singleSelect = false;

        model = null;
        view = null;
        selectedObjects = null;
        movingObjects = null;

        minXs = null;
        maxXs = null;
        minYs = null;
        maxYs = null;
        centerXs = null;
        centerYs = null;
        objectCount = 0;
        selectedCount = 0;
        clearSnap();

        if (equalGapsFirst != null) {
            equalGapsFirst.clear();
            equalGapsFirst = null;
        }
        if (equalGapsSecond != null) {
            equalGapsSecond.clear();
            equalGapsSecond = null;
        }
        if (equalGapsThird != null) {
            equalGapsThird.clear();
            equalGapsThird = null;
        }
        if (equalGapsFourth != null) {
            equalGapsFourth.clear();
            equalGapsFourth = null;
        }
        if (rowIndices != null) {
            rowIndices.clear();
            rowIndices = null;
        }
        if (columnIndices != null) {
            columnIndices.clear();
            columnIndices = null;
        }
        lastGapKeys = null;
        backColor = null;
    }

    /**
     * Static teardown of the shared instance: resets it, cancels any pending task, drops the
     * stroke and timer references, and clears instance. Does nothing when no instance exists.
     */
    public static void dispose(){
        if (instance != null) {
            instance.resetState();
            instance.dashStroke = null;
            if(instance.task != null) instance.task.cancel();
            instance.task = null;
            instance.timer = null;
            instance = null;
        }
    }
}
