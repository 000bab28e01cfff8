/*
 * Models a connector whose route is a list of points stored as integer offset pairs in values,
 * measured against the box from startX/startY to endX/endY. The style (line, angled, elbow or
 * curve) fixes the point count at 2, 2, 3 or 4 and chooses which insert, drag and keyboard-move
 * routine runs. A connector is created through the constructor or setType, then insert or
 * clickInsert, then insertFinish. Drag editing needs startChangeMorph to snapshot anchorPoints
 * before moveMorphPoint or moveByValue read them. Route edits write values through setAdjust and
 * set pathValid so getMorphPoint recomputes the points, and buildShape turns those points into
 * cached paths.
 */
package app.shape.connector;

import game.commonkit.DlgUtility;
import game.commonkit.ShapeObjectUtils;
import emo.doors.DoorData;
import emo.interfaces.graphics.IBaseShape;
import emo.interfaces.graphics.ISolidObject;

import app.storage.BinaryCodec;
import app.storage.ByteWriter;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * 肘形连接符的实现类，包括直线、带点的线、肘形和曲线四种连接符类型
 */
public class ElbowConnector extends FrameEdge
{
    /** 类型：直线 */
    public static final int STYLE_LINE = 1;
    /** 类型：带点的线 */
    public static final int STYLE_ANGLED = 2;
    /** 类型：肘形 */
    public static final int STYLE_ELBOW = 3;
    /** 类型：曲线 */
    public static final int STYLE_CURVE = 4;
    /** 默认的段数 */
    private static final int DEFAULT_SEGMENTS = 3;

    /** X坐标是否翻转 */
    boolean reversedX;
    /** Y坐标是否翻转 */
    boolean reversedY;

    /** 连接线的类型 */
    int connectorType2;
    /** 角度的类型 */
    int bendAngle;

    /** 连接符水平间距约为0.21cm */
    float horizontalGap = (float) (0.21 * DlgUtility.screenResolution / 2.54);

    /** 额外的样式 */
    int extraStyle;
    /** 连接符竖直间距约为0.32cm */
    float verticalGap = (float) (0.32 * DlgUtility.screenResolution / 2.54);

    /** 是否使用限制条件 */
    boolean useLimit;
    /** 限制条件距离 */
    float limitDistance;
    /** 是否显示边框 */
    boolean showOutline = true;
    /** 是否固定结束点 */
    boolean fixedEnds;
    /** 是否继续延伸开始结束点 */
    boolean extendEnd;
    /** The route points as x, y offsets from the ends, in the 21600-unit shape box. */
    int[] values;

    /** 临时的宽度 */
    transient float defaultSize2 = DlgUtility.screenResolution;
    /** 临时的高度 */
    transient float defaultHeight = defaultSize2;

    /** 连接线的折线路径 */
    transient GeneralPath linePath;
    /** 反向的折线路径 */
    transient GeneralPath reversedPath;
    /** 中间点在两端点之间所占的比例 */
    private double midRatio;
    // 正在插入点
    transient boolean inserting;
    /** 开始变形时各变形点的位置 */
    transient Point2D anchorPoints[];
    /** 开始变形时首段是否为竖直段 */
    transient boolean elbowFlipped;
    /** 键盘移动时累计的X偏移量 */
    transient double dragOffsetX;
    /** 键盘移动时累计的Y偏移量 */
    transient double dragOffsetY;

    /**
     * 初始化直线
     * 
     */
    public ElbowConnector()
    {
        // 不设置箭头
        setBeginArrowStyle(0);
        // Both arrow styles start at 0. connectorType2 is still 0 after this constructor, so until
        // setType or setConnectorType runs, pointCount returns 2 and each style dispatcher falls
        // through to its last branch, the curve routine.
        setEndArrowStyle(0);
        // joinStyle is an inherited field and is assigned directly, without a setter.
        joinStyle = 0;
    }

    /**
     * 根据连接线的类型 初始化直线
     * 
     * @param type
     *            连接线的类型 ，
     *            {@link ElbowConnector#STYLE_LINE}，{@link ElbowConnector#STYLE_ANGLED}
     *            , {@link ElbowConnector#STYLE_ELBOW},{@link ElbowConnector#STYLE_CURVE}
     */
    public ElbowConnector(int type)
    {
        // The style is set before the arrows. If insertPending is true at this point,
        // setConnectorType also allocates values and sizes the default box for this style.
        setConnectorType(type);
        // 不设置箭头
        setBeginArrowStyle(0);
        setEndArrowStyle(0);
        joinStyle = 0;
    }

    /**
     * 设置连接线的类型
     * 
     * @param type
     *            连接线类型
     */
    @Override
    public void setType(int type)
    {
        // The raw code is kept in shapeType, and only the derived style is passed on to
        // setConnectorType.
        shapeType = type;
        // Codes 178 to 181 become STYLE_LINE. Outside that range, 41, 44, 47 and 50 become
        // STYLE_ANGLED, 42, 45, 48 and 51 become STYLE_ELBOW, and every other value becomes
        // STYLE_CURVE. For example, both 43 and 200 become curves.
        int connectorType;
        if (type < 178 || type > 181)
        { // not line
            if (type == 41 || type == 44 || type == 47 || type == 50)
            {
                connectorType = STYLE_ANGLED;
            }
            else if (type == 42 || type == 45 || type == 48 || type == 51)
            {
                connectorType = STYLE_ELBOW;
            }
            else
            {
                connectorType = STYLE_CURVE;
            }
        }
        else
        {
            connectorType = STYLE_LINE;
        }
        // This call may reallocate values and reset width and height when insertPending is set.
        // The outline and extend flags below are separate from it, so their order relative to it
        // does not matter.
        setConnectorType(connectorType);

        // The outline and extend flags depend on the raw code, not on the style. 178, 41, 42 and
        // 43 hide the outline. 179, 44, 45 and 46 hide it and extend the end. 181, 50, 51 and 52
        // only extend. Any other code, such as 180 or 47, leaves both flags as they were;
        // showOutline starts out true.
        if (type == 178 || type == 41 || type == 42 || type == 43)
        { // 不画边框
            setShowOutline(false);
        }
        else if (type == 179 || type == 44 || type == 45 || type == 46)
        {
            setShowOutline(false);
            setExtendEnd(true);
        }
        else if (type == 181 || type == 50 || type == 51 || type == 52)
        {
            setExtendEnd(true);
        }
    }

    /**
     * 插入点
     * 
     * @see app.shape.connector.FrameEdge#insert(float, float, float, float, double)
     */
    @Override
    public void insert(float sx, float sy, float ex, float ey, double zoom)
    {
        // While inserting is true, getWidth and getHeight return this object's own width and
        // height instead of the superclass values. insertFinish clears the flag.
        inserting = true;

        // Interactive insertion passes dragMode false, so each helper builds the box from the drag
        // vector itself. The single zoom value is used as both the x and y scale, and no offset is
        // applied.
        if (connectorType2 == STYLE_LINE)
        {
            // 直线
            insertVerticalFirst(sx, sy, ex, ey, false, zoom, zoom, null);
        }
        else if (connectorType2 == STYLE_ANGLED || connectorType2 == STYLE_ELBOW)
        {
            // 带点的线 肘形
            insertHorizontalFirst(sx, sy, ex, ey, false, zoom, zoom, null);
        }
        else
        {
            // 曲线
            insertStraightLeft(sx, sy, ex, ey, false, zoom, zoom, null);
        }
    }

    /**
     * 获取两个端点的坐标，再次设置坐标，
     * 
     * @see app.shape.connector.FrameEdge#insertFinish(double, double,
     *      java.awt.geom.Point2D)
     * @param xScale
     *            x方向的比例
     * @param yScale
     *            y方向的比例
     * @param offSet
     *            偏移量
     * 
     */
    @Override
    public void insertFinish(double xScale, double yScale, Point2D offSet)
    {
        // insertFinish reads the current first and last morph points as the endpoints. It then
        // reruns the same style helper with dragMode true, which sends them through placeAtPoint
        // to remove the offset and scale.
        morphPoints = getMorphPoint(); // 获取两个端点
        // Every style has at least two points, so index 0 and len - 1 are always the two ends.
        int len = morphPoints.length;
        // 开始X ，开始Y
        float sx = (float) morphPoints[0].getX();
        float sy = (float) morphPoints[0].getY();
        // 结束X，结束Y
        float ex = (float) morphPoints[len - 1].getX();
        float ey = (float) morphPoints[len - 1].getY();

        if (connectorType2 == STYLE_LINE)
        {
            // 直线
            insertVerticalFirst(sx, sy, ex, ey, true, xScale, yScale, offSet);
        }
        else if (connectorType2 == STYLE_ANGLED || connectorType2 == STYLE_ELBOW)
        {
            // 带点的线 肘形
            insertHorizontalFirst(sx, sy, ex, ey, true, xScale, yScale, offSet);
        }
        else
        {
            // 曲线
            insertStraightLeft(sx, sy, ex, ey, true, xScale, yScale, offSet);
        }

        // textRect is created on first use. Here it is framed straight from start to end, without
        // the min/abs normalization that buildShape and getFillShape apply.
        if (textRect == null)
        {
            textRect = new Rectangle2D.Float();
        }
        textRect.setFrame(startX, startY, endX - startX, endY - startY);

        // The flag is cleared only after the final geometry is in place. From now on getWidth and
        // getHeight defer to the superclass.
        inserting = false;
    }

    /**
     * 初始化，设置初始值
     * 
     * @see app.shape.connector.FrameEdge#clickInsert(float, float, double,
     *      double, java.awt.geom.Point2D)
     */
    @Override
    public void clickInsert(float cx, float cy, double zoom, double offx,
            Point2D offs)
    {
        // A click gives no drag vector, so the style's default route comes from initAdjusts.
        // values must already be allocated, which setConnectorType does while insertPending is
        // true.
        initAdjusts();

        double x, y;
        // 设置X的偏移量
        x = offs != null ? offs.getX() : 0.0;
        // A null offset counts as zero on both axes.
        y = offs != null ? offs.getY() : 0.0;

        // The click point becomes the box's top-left corner in model units. The box keeps the
        // default width and height chosen by setConnectorType.
        startX = (float) ((cx - x) / zoom);
        startY = (float) ((cy - y) / offx);
        endX = startX + width;
        endY = startY + height;

        // pathDirty forces buildShape to rebuild, and pathValid forces getMorphPoint to recompute
        // from values.
        pathDirty = true;
        pathValid = true;

        // With insertPending false, later setConnectorType calls no longer reallocate values or
        // reset the size.
        insertPending = false;
    }

    /**
     * 根据连接符的类型，初始化连接符
     */
    private void initAdjusts()
    {
        // The default route for the current style is written straight into values. This bypasses
        // setAdjust, so no flip mirroring is applied and setState is not called. values needs 4
        // entries for line and angled, 6 for elbow and 8 for curve. Any other style writes
        // nothing.
        switch (connectorType2)
        {
            case STYLE_LINE:
                values[0] = -1800;
                values[1] = 24300;
                values[2] = -1800;
                values[3] = 4050;

                // Every default route sets reversedY to true. None of them touches reversedX.
                reversedY = true;
                break;
            case STYLE_ANGLED:
                values[0] = -8280;
                values[1] = 24300;
                values[2] = -1800;
                values[3] = 4050;

                reversedY = true;
                break;
            case STYLE_ELBOW:
                values[0] = -10080;
                values[1] = 24300;
                values[2] = -3600;
                values[3] = 4050;
                values[4] = -1800;
                values[5] = 4050;

                reversedY = true;
                break;
            case STYLE_CURVE:
                values[0] = -1800;
                values[1] = 24400;
                values[2] = -3600;
                values[3] = 21600;
                values[4] = -3600;
                values[5] = 4050;
                values[6] = -1800;
                values[7] = 4050;

                reversedY = true;
                break;
        }
    }

    /**
     * 更新 startX,startY，endX,endY值
     * 
     * @param sx
     *            开始的X
     * @param sy
     *            开始的y
     * @param ex
     *            结束的X
     * @param ey
     *            结束的y
     * @param zx
     *            zoom x
     * @param zy
     *            zoom y
     * @param offs
     *            偏移量
     */
    private final void placeAtPoint(float sx, float sy, float ex, float ey,
            double zx, double zy, Point2D offs)
    {
        // The endpoints are converted from screen to model coordinates by subtracting the offset
        // and dividing by the scale. The same conversion is then applied to startX and startY.
        // width and height are used as they are.
        double x, y;
        // 处理X坐标的偏移量
        x = offs != null ? offs.getX() : 0.0;
        // A null offset means no shift on either axis.
        y = offs != null ? offs.getY() : 0.0;

        sx = (float) ((sx - x) / zx);
        sy = (float) ((sy - y) / zy);
        ex = (float) ((ex - x) / zx);
        ey = (float) ((ey - y) / zy);

        // startX and startY are converted in place. This must therefore happen exactly once per
        // finish; a second pass would apply the offset and scale again.
        startX = (float) ((startX - x) / zx);
        startY = (float) ((startY - y) / zy);

        // Once the connector is placed, the type setter must not reset values any more.
        insertPending = false;

        // For straight lines, an earlier reversed flag that no longer matches the endpoints moves
        // both endpoints onto the gap line beside the box, and the flag is cleared. Example with
        // reversedX and sy != ey: sx = ex = startX - horizontalGap, then startX = sx +
        // horizontalGap, so startX itself is unchanged.
        if (connectorType2 == STYLE_LINE)
        {
            if (reversedX && sy != ey)
            {
                ex = sx = startX - horizontalGap;
                startX = sx + horizontalGap;

                reversedX = false;
            }
            // In the Y case, horizontalGap is also the distance between the box top and the shared
            // Y.
            if (reversedY && sx != ex)
            {
                ey = sy = startY - horizontalGap;
                startY = sy + horizontalGap;

                reversedY = false;
            }
        }

        // endX and endY are rebuilt from the current width and height, so the box keeps its size.
        // The route offsets are then stored relative to this box, with dragMode true.
        endX = startX + width;
        endY = startY + height;
        updateAdjusts(sx, sy, ex, ey, true, zx);
    }

    /**
     * 根据已获取的两个端点坐标 更新定义点坐标values(结合水平翻转反转值设置)
     * 
     * @param sx
     *            开始X坐标
     * @param sy
     *            开始Y坐标
     * @param ex
     *            结束X坐标
     * @param ey
     *            结束Y坐标
     * @param dragMode
     *            是否拖动
     * @param zx
     *            zoom x
     */
    private final void updateAdjusts(float sx, float sy, float ex, float ey,
            boolean dragMode, double zx)
    {

        // Each offset is computed as (coordinate - start) / size, scaled by coordWidth or
        // coordHeight and truncated to an int. Example: startX 100, width 96 and sx 76 give (76 -
        // 100) / 96 = -0.25, so slot 0 gets -0.25 × coordWidth.
        setAdjust(0, (int) (((sx - startX) / width) * coordWidth));
        setAdjust(1, (int) (((sy - startY) / height) * coordHeight));

        // Line and angled have only two points, so the end goes straight into slots 2 and 3.
        if (connectorType2 == STYLE_LINE || connectorType2 == STYLE_ANGLED)
        {
            setAdjust(2, (int) (((ex - startX) / width) * coordWidth));
            setAdjust(3, (int) (((ey - startY) / height) * coordHeight));
        }
        else if (connectorType2 == STYLE_ELBOW)
        {
            // For an elbow, the bend's X lies midRatio of the way from sx to ex. Example: sx 0, ex
            // 100 and the default midRatio 0.78 put the bend at x 78. The end goes into slots 4
            // and 5.
            setAdjust(2, (int) (((sx + (ex - sx) * midRatio - startX) / width) * coordWidth));
            setAdjust(4, (int) (((ex - startX) / width) * coordHeight));
            setAdjust(5, (int) (((ey - startY) / height) * coordHeight));

            // Slot 3 is filled from the value just stored in slot 5. Without verticalFlip the two
            // slots end up equal, so the bend has the end's Y.
            setAdjust(3, values[5]);
        }
        else if (connectorType2 == STYLE_CURVE)
        {
            // The curve's end is the fourth point and uses slots 6 and 7.
            setAdjust(6, (int) (((ex - startX) / width) * coordWidth));
            setAdjust(7, (int) (((ey - startY) / height) * coordHeight));

            double dx;
            // The first control X sits just beyond the far end: 3 past ex when the end is right of
            // the start, otherwise 10 past sx. In drag mode this nudge is divided by the zoom, so
            // it stays the same size on screen.
            if (ex >= sx)
            {
                dx = ex + (!dragMode ? 3 : 3 / zx);
            }
            else
            {
                dx = sx + (!dragMode ? 10 : 10 / zx);
            }
            // Slot 3 puts the control's Y at midRatio between sy and ey. With the default 0.5, sy
            // 0 and ey 80 give a control at Y 40.
            setAdjust(2, (int) (((dx - startX) / width) * coordWidth));
            setAdjust(3, (int) (((sy + (ey - sy) * midRatio - startY) / height) * coordHeight));

            // Slots 4 and 5 of the second control are filled from slot 2 and slot 7. This makes
            // the controls share one X, and makes the second control share the end's Y.
            setAdjust(4, values[2]);
            setAdjust(5, values[7]);
        }

        // The next getMorphPoint call recomputes the points from the new offsets.
        pathValid = true;
    }

    /**
     * 开始 是水平的线，然后垂直 结束
     * 
     * @param sx
     *            开始X
     * @param sy
     *            开始Y
     * @param ex
     *            结束X
     * @param ey
     *            结束Y
     * @param dragMode
     *            是否拖动
     * @param zx
     *            zoom x
     * @param zy
     *            zoom y
     * @param offSet
     *            偏移量
     */
    private final void insertVerticalFirst(float sx, float sy, float ex,
            float ey, boolean dragMode, double zx, double zy, Point2D offSet)
    {
        // Only drag mode goes through placeAtPoint. The interactive branch positions and sizes the
        // box itself from the drag vector.
        pathDirty = true;
        if (dragMode)
        {
            placeAtPoint(sx, sy, ex, ey, zx, zy, offSet);
        }
        else
        {
            // dx and dy are truncated to int before they are compared. For example, 10.7 and 10.2
            // both become 10, so that case takes the horizontal branch.
            int dx = (int) Math.abs(ex - sx);
            int dy = (int) Math.abs(ey - sy);
            // 竖直间隔
            float x1 = (float) (verticalGap * zy);
            // x2 and y2 are the box size scaled by zoom. x1 and y1 are the scaled gaps, so every
            // placement below is in screen units.
            float x2 = (float) (width * zx);
            // 水平间隔
            float y1 = (float) (horizontalGap * zx);
            float y2 = (float) (height * zy);

            // When the horizontal span is at least the vertical one, the box goes near the end,
            // offset vertically from the start by the scaled horizontal gap. It sits below the
            // start, or above it when ey < sy. Example: sx 0, sy 0, ex 200, ey 50 gives startX =
            // 200 + x1 - x2 and startY = y1.
            if (dx >= dy)
            {
                // 水平方向上距离大于等于竖直方向上的距离

                if (ex > sx)
                {
                    reversedY = ey < sy;
                    // For a rightward drag, the box's right edge lies x1 beyond ex.
                    startX = ex + (x1 - x2);

                    if (ey >= sy)
                    {
                        startY = sy + y1;
                    }
                    else
                    {
                        startY = sy - y1 - y2;

                    }
                }
                else
                {
                    // A leftward drag sets reversedX. This method never sets reversedX to false,
                    // so an earlier true value stays for rightward drags.
                    reversedX = true;
                    reversedY = ey < sy;
                    startX = ex - x1;

                    if (ey >= sy)
                    {
                        startY = sy + y1;
                    }
                    else
                    {
                        startY = sy - y1 - y2;
                    }
                }

                // ey is forced onto sy before the offsets are computed, so the stored line is
                // horizontal.
                ey = sy;
            }
            else
            {
                // Otherwise the box goes above or below the end and beside the start. The startY
                // assigned on this line is replaced in both branches below.
                startY = ey + x1;

                if (ey > sy)
                {
                    reversedX = sx > ex;
                    // A downward drag puts the box top x1 below ey, minus its height, so the box
                    // ends just past the end.
                    startY = ey + x1 - y2;

                    if (ex >= sx)
                    {
                        startX = sx + y1;
                    }
                    else
                    {
                        startX = sx - y1 - x2;
                    }
                }
                else
                {
                    reversedX = sx > ex;
                    reversedY = true;
                    startY = ey - x1;

                    if (ex >= sx)
                    {
                        startX = sx + y1;
                    }
                    else
                    {
                        startX = sx - y1 - x2;
                    }
                }

                // ex is forced onto sx, so the stored line is vertical.
                ex = sx;
            }

            // endX and endY use the scaled size. dragMode false below means the curve nudges in
            // updateAdjusts are not divided by zoom.
            endX = startX + x2;
            endY = startY + y2;

            updateAdjusts(sx, sy, ex, ey, false, zx);
        }
    }

    /**
     * 带点的线|肘形 开始 是 竖直的线 结束
     * 
     * @param sx
     *            开始X
     * @param sy
     *            开始Y
     * @param ex
     *            结束X
     * @param ey
     *            结束Y
     * @param dragMode
     *            是否拖动
     * @param zx
     *            zoom x
     * @param zy
     *            zoom y
     * @param offSet
     *            偏移量
     */
    private final void insertHorizontalFirst(float sx, float sy, float ex,
            float ey, boolean dragMode, double zx, double zy, Point2D offSet)
    {
        // As in the line helper, only drag mode maps the endpoints through placeAtPoint.
        pathDirty = true;
        if (dragMode)
        {
            placeAtPoint(sx, sy, ex, ey, zx, zy, offSet);
        }
        else
        {
            // 竖直间隔
            float x1 = (float) (verticalGap * zy);
            float x2 = (float) (width * zx);
            // 水平间隔
            float y1 = (float) (horizontalGap * zx);
            float y2 = (float) (height * zy);
            // Reverse Y when the end point lies above the start point
            reversedY = ey < sy;

            // For angled and elbow, the box always sits above the end (startY = ey - gap). It lies
            // to the right of the end for a rightward drag, and to the left with reversedX set for
            // a leftward drag. Example: sx 100, ex 300 gives startX = 300 plus the scaled
            // horizontal gap.
            if (ex >= sx)
            {
                startX = ex + y1;
                startY = ey - x1;
            }
            else
            {
                // As in insertVerticalFirst, reversedX is only ever set to true here and is never
                // cleared.
                reversedX = true;

                startX = ex - y1 - x2;
                startY = ey - x1;
            }

            // The box uses the zoom-scaled width and height from above.
            endX = startX + x2;
            endY = startY + y2;

            updateAdjusts(sx, sy, ex, ey, false, zx);
        }
    }

    /**
     * 曲线连接符 开始 直线向左 结束
     * 
     * @param sx
     *            开始X
     * @param sy
     *            开始Y
     * @param ex
     *            结束X
     * @param ey
     *            结束Y
     * @param dragMode
     *            是否拖动
     * @param zx
     *            zoom x
     * @param zy
     *            zoom y
     * @param offSet
     *            偏移量
     */
    private final void insertStraightLeft(float sx, float sy, float ex,
            float ey, boolean dragMode, double zx, double zy, Point2D offSet)
    {
        // The curve helper maps endpoints in drag mode like the other helpers.
        pathDirty = true;
        if (dragMode)
        {
            placeAtPoint(sx, sy, ex, ey, zx, zy, offSet);
        }
        else
        {
            // 竖直间隔
            float x1 = (float) (verticalGap * zy);
            float x2 = (float) (width * zx);
            // 水平间隔
            float y1 = (float) (horizontalGap * zx);
            float y2 = (float) (height * zy);

            // The curve's box is always placed to the left of the end, whatever the drag
            // direction. This method never changes reversedX.
            reversedY = ey < sy;
            startX = ex - y1 - x2;
            startY = ey - x1;

            endX = startX + x2;
            endY = startY + y2;

            updateAdjusts(sx, sy, ex, ey, false, zx);
        }
    }

    /**
     * 获取表示此形状边框的 Shape 对象
     * 
     * @see app.shape.connector.FrameEdge#getShape(emo.interfaces.graphics.ISolidObject)
     * @param nothing
     *            无用参数
     */
    @Override
    public GeneralPath getShape(ISolidObject nothing)
    {
        // The argument is ignored. The result is the cached path from buildShape(false), which is
        // rebuilt only while pathDirty is set.
        return getShape();
    }

    /**
     * 获取表示此形状轮廓的 Shape 对象
     * 
     * @see app.shape.connector.FrameEdge#getShape()
     */
    @Override
    public GeneralPath getShape()
    {
        // The same GeneralPath object is returned on every call, and callers see it change after
        // each rebuild.
        return buildShape(false);
    }

    /**
     * 获取完整的折线形状
     * 
     * @see app.shape.connector.FrameEdge#getShirrShape(emo.interfaces.graphics.ISolidObject)
     */
    @Override
    public GeneralPath getShirrShape(ISolidObject nothing)
    {
        // The argument is ignored, as in getShape.
        return getShirrShape();
    }

    /**
     * 获取完整的折线形状
     * 
     * @see app.shape.connector.FrameEdge#getShirrShape()
     */
    @Override
    public GeneralPath getShirrShape()
    {
        // Passing true forces a rebuild and always adds the polyline to pathCache, even when
        // arrows are present.
        return buildShape(true);
    }

    /**
     * 重新构造形状路径
     * 
     * @param shirr
     *            是否强制重建并包含全部折线
     * @return 形状路径
     */
    private GeneralPath buildShape(boolean shirr)
    {
        // updateGeometry runs first so that minX/minY and any pending translation of the cut line
        // and arrow shape are settled before the paths are rebuilt.
        updateGeometry();
        if (pathDirty || shirr)
        {
            insertPending = false;

            if (textRect == null)
            {
                textRect = new Rectangle2D.Float();
            }
            // The frame is normalized with min and abs, so it stays valid even if the end lies
            // before the start.
            float x1 = Math.min(startX, endX);
            float y1 = Math.min(startY, endY);
            float x2 = Math.abs(endX - startX);
            float y2 = Math.abs(endY - startY);
            textRect.setFrame(x1, y1, x2, y2);

            // Setting fillDirty makes getFillShape rebuild. pathCache and linePath are created
            // together on the first build, so linePath is null until buildShape has run once.
            fillDirty = true;
            if (pathCache == null)
            {
                pathCache = new GeneralPath();
                linePath = new GeneralPath();
            }
            else
            {
                pathCache.reset();
                linePath.reset();
            }
            // getMorphPoint returns the cached array and recomputes its contents only while
            // pathValid is set.
            morphPoints = getMorphPoint();
            int numPts = morphPoints.length;
            // With arrows and shirr false, the polyline goes only into linePath. pathCache then
            // holds at most the end extension and the outline rectangle.
            if (hasArrow() && !shirr)
            {
                for (int i = 0; i < numPts; i++)
                {
                    if (i == 0)
                    {
                        linePath.moveTo((float) morphPoints[i].getX(),
                                (float) morphPoints[i].getY());
                    }
                    else
                    {
                        linePath.lineTo((float) morphPoints[i].getX(),
                                (float) morphPoints[i].getY());
                    }
                }
            }
            else
            {
                // In every other case the same polyline is added to both paths.
                for (int i = 0; i < numPts; i++)
                {
                    if (i == 0)
                    {
                        pathCache.moveTo((float) morphPoints[i].getX(),
                                (float) morphPoints[i].getY());
                        linePath.moveTo((float) morphPoints[i].getX(),
                                (float) morphPoints[i].getY());
                    }
                    else
                    {
                        pathCache.lineTo((float) morphPoints[i].getX(),
                                (float) morphPoints[i].getY());
                        linePath.lineTo((float) morphPoints[i].getX(),
                                (float) morphPoints[i].getY());
                    }
                }
            }
            // 非直线类型，并且指定了 延伸结束
            if (connectorType2 != STYLE_LINE && extendEnd)
            {
                // With extendEnd, a vertical segment through the last point's X is added from
                // startY to endY, spanning the whole box height. Straight lines never get it.
                pathCache.moveTo((float) morphPoints[numPts - 1].getX(),
                        startY);
                pathCache.lineTo((float) morphPoints[numPts - 1].getX(), endY);

                linePath.moveTo((float) morphPoints[numPts - 1].getX(), startY);
                linePath.lineTo((float) morphPoints[numPts - 1].getX(), endY);
            }

            // The outline rectangle is appended to pathCache only, never to linePath.
            if (showOutline)
            {
                // 表示该类型的边框
                pathCache.append(textRect, false);
            }
            // Later calls reuse the cached path until pathDirty is set again. A shirr call
            // rebuilds regardless.
            pathDirty = false;
        }
        return pathCache;
    }

    /**
     * 获取表示此形状填充范围的 Shape 对象
     * 
     * @see app.shape.connector.FrameEdge#getFillShape(emo.interfaces.graphics.ISolidObject)
     * @param nothing
     *            无用参数
     */
    @Override
    public GeneralPath getFillShape(ISolidObject nothing)
    {
        // The fill is rebuilt while fillDirty is set, and buildShape is what sets it. This method
        // never resets fillDirty, so every call rebuilds the same rectangle while the flag stays
        // set.
        if (fillDirty)
        {
            if (fillCache == null)
            {
                fillCache = new GeneralPath();
            }
            else
            {
                fillCache.reset();
            }
            // textRect is created here as well, in case no earlier path build has made it.
            if (textRect == null)
            {
                textRect = new Rectangle2D.Float();
            }
            float x1 = Math.min(startX, endX);
            float y1 = Math.min(startY, endY);
            float x2 = Math.abs(endX - startX);
            float y2 = Math.abs(endY - startY);
            textRect.setFrame(x1, y1, x2, y2);
            // The fill is just the normalized box. The route itself adds nothing to the fill area.
            fillCache.append(textRect, false);
        }
        return fillCache;
    }

    /**
     * 获取表示此形状填充范围的 Shape 对象
     * 
     * @see app.shape.connector.FrameEdge#getFillShape()
     */
    @Override
    public GeneralPath getFillShape()
    {
        // 调用重载的方法
        return getFillShape(null);
    }

    /**
     * 获取轮廓线型
     * 
     * @see app.shape.connector.FrameEdge#getLineGeneralPath()
     */
    @Override
    public GeneralPath getLineGeneralPath()
    {
        // Returns linePath as the last buildShape left it, or null if buildShape has never run.
        return linePath;
    }

    /**
     * 按从结束点到开始点的顺序构造折线路径
     * 
     * @see app.shape.connector.FrameEdge#getArrowPath()
     */
    @Override
    GeneralPath getArrowPath()
    {
        // One GeneralPath per object is reused for the reversed polyline. clone sets it to null,
        // so a copy builds its own.
        if (reversedPath == null)
        {
            reversedPath = new GeneralPath();
        }
        else
        {
            reversedPath.reset();
        }
        // Reading the morph points here also refreshes them if pathValid is set.
        morphPoints = getMorphPoint();
        int numPts = morphPoints.length;
        // 从后向前进行
        for (int i = numPts - 1; i >= 0; i--)
        {
            // The last point opens the path, so the result runs from the end back to the start.
            if (i == numPts - 1)
            {
                reversedPath.moveTo((float) morphPoints[i].getX(),
                        (float) morphPoints[i].getY());
            }
            else
            {
                reversedPath.lineTo((float) morphPoints[i].getX(),
                        (float) morphPoints[i].getY());
            }
        }
        return reversedPath;
    }

    /**
     * 是否需要延伸两端在Y轴的位置，到转向点的位置
     * 
     * @return 是否需要延伸两端在Y轴的位置
     */
    public boolean getExtendEnd()
    {
        // The value only affects drawing at the next buildShape that actually rebuilds.
        return extendEnd;
    }

    /**
     * 设置是否需要延伸两端在Y轴的位置
     * 
     * @param extendEnd
     *            是否需要延伸两端在Y轴的位置
     */
    public void setExtendEnd(boolean extendEnd)
    {
        // This setter does not set pathDirty, so a cached path keeps its old shape until something
        // else marks it dirty.
        this.extendEnd = extendEnd;
    }

    /**
     * 是否固定结束点
     * 
     * @return 是否固定结束点
     */
    public boolean getFixedEnds()
    {
        return fixedEnds;
    }

    /**
     * 设置是否固定结束点
     * 
     * @param fixedEnds
     *            是否固定结束点
     */
    public void setFixedEnds(boolean fixedEnds)
    {
        // Apart from copyGeometry, which copies this flag, no routine here reads it.
        this.fixedEnds = fixedEnds;
    }

    /**
     * 获取肘形连接符中间弯曲点，连接符的角度类型
     * 
     * @return 角度类型
     */
    public int getBendAngle()
    {
        // getAngleDegrees maps this value: 1 to 4 give 30, 45, 60 and 90 degrees, and anything
        // else means no fixed angle.
        return bendAngle;
    }

    /**
     * 设置肘形连接符中间弯曲点，连接符的角度类型
     * 
     * @param bendAngle
     *            角度类型
     */
    public void setBendAngle(int bendAngle)
    {
        // The angle takes effect on the next drag or copy, which recompute the bends through
        // getAngleDegrees.
        this.bendAngle = bendAngle;
    }

    /**
     * 获取连接符的类型
     * 
     * @return 连接符的类型
     */
    public int getConnectorType()
    {
        // Returns the style constant, not the raw type code kept in shapeType.
        return connectorType2;
    }

    /**
     * 设置连接符的类型
     * 
     * @param connectorType
     *            连接符类型
     */
    public void setConnectorType(int connectorType)
    {
        // The style is always stored. Only while insertPending is true does the rest of this
        // method run: it allocates values, resets the size and midRatio, and loads the default
        // route.
        this.connectorType2 = connectorType;
        if (insertPending)
        {
            // values gets 2 × pointCount entries: 4 for line and angled, 6 for elbow and 8 for
            // curve.
            values = new int[pointCount() * 2];
            width = defaultSize2;
            // Lines keep defaultHeight; every other style uses two-thirds of the width.
            // defaultHeight is overwritten with the result, so after a non-line style, a later
            // line keeps that two-thirds height.
            defaultHeight = height = connectorType == STYLE_LINE ? defaultHeight
                    : width * 2.0f / 3.0f;
            // Elbow and curve reset midRatio, to 0.78 and 0.5. Line and angled leave it unchanged.
            if (connectorType == STYLE_ELBOW)
            {
                midRatio = 0.78;
            }
            else if (connectorType == STYLE_CURVE)
            {
                midRatio = 0.5;
            }

            // The defaults are loaded last, after values has been allocated with the right length.
            initAdjusts();
        }
    }

    /**
     * 获取竖直间隔值
     * 
     * @return 竖直间隔值
     */
    public float getVerticalGap()
    {
        // Gaps are in pixels while in memory. getBytes converts them to points only for the
        // duration of the write.
        return verticalGap;
    }

    /**
     * 设置竖直间隔值
     * 
     * @param dy
     *            竖直间隔值
     */
    public void setVerticalGap(float dy)
    {
        // The new gap takes effect at the next insert, drag or move, which place the box relative
        // to the endpoints using it.
        verticalGap = dy;
    }

    /**
     * 获取额外样式
     * 
     * @return 样式
     */
    public int getExtraStyle()
    {
        return extraStyle;
    }

    /**
     * 设置额外的样式
     * 
     * @param extraStyle
     *            额外的样式
     */
    public void setExtraStyle(int extraStyle)
    {
        this.extraStyle = extraStyle;
    }

    /**
     * 获取肘形连接符水平间隔值
     * 
     * @return 肘形连接符水平间隔值
     */
    public float getHorizontalGap()
    {
        // This is the distance between the end point and the box edge that drag and move routines
        // keep.
        return horizontalGap;
    }

    /**
     * 设置肘形连接符水平间隔值
     * 
     * @param horizontalGap
     *            肘形连接符水平间隔值
     */
    public void setHorizontalGap(float horizontalGap)
    {
        // Existing offsets are not recomputed. The new gap applies from the next geometry change.
        this.horizontalGap = horizontalGap;
    }

    /**
     * 获取限制距离
     * 
     */
    public float getLimitDistance()
    {
        // In drag and copy code this is the minimum distance kept between a bend or control and
        // the end, when useLimit is on.
        return limitDistance;
    }

    /**
     * 设置限制距离
     * 
     * @param limit
     *            限制距离
     */
    public void setLimitDistance(float limit)
    {
        // Read in pixels, like the gaps, and converted for storage in the same way.
        limitDistance = limit;
    }

    /**
     * 是否使用限制条件
     * 
     */
    public boolean isUseLimit()
    {
        // When false, the drag routines use a distance of 0 instead, or the curve's fixed 40.
        return useLimit;
    }

    /**
     * 设置是否使用限制条件
     * 
     * @param useLimit
     *            是否使用限制条件
     */
    public void setUseLimit(boolean useLimit)
    {
        this.useLimit = useLimit;
    }

    /**
     * X坐标是否翻转
     * 
     */
    public boolean isReversedX()
    {
        // The stored side of the route relative to its reference point, inverted when horizonFlip
        // is set.
        return reversedX;
    }

    /**
     * 设置X坐标是否翻转
     * 
     * @param reversedX
     *            X坐标是否翻转
     */
    public void setReversedX(boolean reversedX)
    {
        this.reversedX = reversedX;
    }

    /**
     * Y坐标是否翻转
     * 
     * @return Y坐标是否翻转
     */
    public boolean isReversedY()
    {
        // The vertical counterpart of reversedX, inverted when verticalFlip is set.
        return reversedY;
    }

    /**
     * 设置Y坐标是否翻转
     * 
     * @param reversedY
     *            Y坐标是否翻转
     */
    public void setReversedY(boolean reversedY)
    {
        this.reversedY = reversedY;
    }

    /**
     * 是否显示边框
     * 
     */
    public boolean isShowOutline()
    {
        return showOutline;
    }

    /**
     * 设置边框是否显示
     * 
     * @param showOutline
     *            边框是否显示
     */
    public void setShowOutline(boolean showOutline)
    {
        // Only buildShape reads this flag, and like setExtendEnd it waits for the next real
        // rebuild.
        this.showOutline = showOutline;
    }

    /**
     * 根据连接符类型判断:肘形有三个点，曲线有四个点，其它的有两个点
     * 
     * @return 形点数目 4|3|2
     */
    private int pointCount()
    {
        // DEFAULT_SEGMENTS is 3, so an elbow has 3 points and a curve has 4. Every other value,
        // including an unset 0, gives 2.
        if (connectorType2 == STYLE_ELBOW)
        {
            return DEFAULT_SEGMENTS;
        }
        if (connectorType2 == STYLE_CURVE)
        {
            return DEFAULT_SEGMENTS + 1;
        }
        // 直线、带点
        return 2;
    }

    /**
     * 更新变形点坐标
     * 
     * @see app.shape.connector.FrameEdge#getMorphPoint()
     */
    @Override
    public Point2D[] getMorphPoint()
    {
        // updateGeometry runs first. The point array is then sized from values on its first use
        // and reused afterwards.
        updateGeometry();
        int len = values.length;
        if (morphPoints == null)
        {
            // When the array is created here, it holds java.awt.Point objects, which round each
            // double passed to setLocation to the nearest integer.
            morphPoints = new Point[len / 2];
            for (int i = 0; i < len / 2; ++i)
            {
                morphPoints[i] = new Point();
            }
            // A freshly created array always gets its coordinates filled in by the loop below.
            pathValid = true;
        }
        if (pathValid)
        {
            // Each offset is multiplied by the axis scale and added to startX/startY, or
            // subtracted from endX/endY when that axis is flipped. Example: startX 100, endX 196
            // and an offset × scale of 20 give x 120, or 176 with horizonFlip.
            double xScale = getXScale();
            double yScale = getYScale();
            double pointX;
            double pointY;
            // Pairs are read as (x, y), so point i comes from values[2i] and values[2i + 1].
            for (int i = 0; i < len; i += 2)
            {
                // X坐标是否翻转
                if (horizonFlip)
                {
                    pointX = endX - values[i] * xScale;
                }
                else
                {
                    pointX = startX + values[i] * xScale;
                }

                if (verticalFlip)
                {
                    pointY = endY - values[i + 1] * yScale;
                }
                else
                {
                    pointY = startY + values[i + 1] * yScale;
                }
                // 转换 得到最终的位置信息
                morphPoints[i / 2].setLocation(pointX, pointY);
            }
            // Clearing pathValid caches the result until some geometry change sets the flag again.
            pathValid = false;
        }
        return morphPoints;
    }

    /**
     * 开始改变开始和结束点的位置
     * 
     * @see app.shape.connector.FrameEdge#startChangeMorph()
     */
    @Override
    public void startChangeMorph()
    {
        // Every morph point is snapshotted into anchorPoints, so the drag code measures against
        // the positions at the start of the drag, not the points it is moving. moveMorphPoint,
        // setMorphPoint and the keyboard moves all read this snapshot.
        morphPoints = getMorphPoint();

        int dirtyCount = morphPoints.length;
        // The snapshot array is allocated once, at the first call, with the point count at that
        // moment, and reused afterwards.
        if (anchorPoints == null)
        {
            anchorPoints = new Point2D[dirtyCount];
            for (int i = 0; i < dirtyCount; i++)
            {
                anchorPoints[i] = new Point2D.Double();
            }
        }
        for (int i = 0; i < dirtyCount; i++)
        {
            anchorPoints[i].setLocation(morphPoints[i].getX(), morphPoints[i].getY());
        }

        // elbowFlipped is true when the first two points share an X, meaning the first segment is
        // vertical. Every style has at least two points, so index 1 always exists.
        elbowFlipped = anchorPoints[0].getX() == anchorPoints[1].getX();
        // The keyboard offsets restart at zero, because moveByValue and its helpers add each step
        // to them.
        dragOffsetX = 0;
        dragOffsetY = 0;
    }

    /**
     * 改变开始和结束点的位置
     * 
     * @see app.shape.connector.FrameEdge#moveMorphPoint(int, double, double)
     */
    @Override
    public void moveMorphPoint(int index, double px, double py)
    {
        // 连接符类型 为直线
        if (connectorType2 == STYLE_LINE)
        {
            // Straight-line drags cast the position to int, dropping any fraction. The other
            // styles keep doubles.
            dragIntPoint((int) px, (int) py, index);
        }
        else if (connectorType2 == STYLE_ANGLED || connectorType2 == STYLE_ELBOW)
        {
            // 连接符类型 为带点的线 或 肘形
            dragPointBent(px, py, index);
        }
        else
        {
            // 曲线
            dragPointElbow(px, py, index);
        }

        // The bounds change is flagged and pathValid is set, so the next getMorphPoint uses the
        // new box and offsets.
        setBoundsChange(true);
        pathValid = true;
    }

    /**
     * Delegates to moveMorphPoint, so startChangeMorph must already have filled anchorPoints.
     */
    @Override
    public void setMorphPoint(Point2D p, int handle)
    {
        moveMorphPoint(handle, p.getX(), p.getY());
    }

    /**
     * 拖动端点，根据拖动点的位置变化，弯点随着线的方向变化 例如：原来折线是水平---垂直的， 后面拖动成 垂直---水平的 说明该维度的值需要保存（reversedX,
     * reversedY)
     * 
     * @param x
     *            拖动的X坐标
     * @param y
     *            拖动的Y坐标
     * @param index
     *            拖动点坐标索引
     */
    private final void dragIntPoint(int x, int y, int index)
    {
        // Index 0 drags the start. Any other index is treated as the end. The opposite endpoint's
        // snapshot (ax, ay) is the fixed reference.
        if (index == 0)
        {
            // 另一个端点的坐标
            int ax = (int) anchorPoints[1].getX();
            int ay = (int) anchorPoints[1].getY();
            int t;
            // 两点在Y轴方向的距离
            int dy = Math.abs(y - ay);
            // 两点在X轴方向的距离
            int tmp = Math.abs(x - ax);
            boolean flag;
            // The orientation of the bend is kept or toggled. With a vertical first segment, it is
            // kept while dy > tmp. With a horizontal one, it is kept while dy <= tmp. Otherwise
            // elbowFlipped flips and the box is rebuilt around the other axis.
            if (elbowFlipped)
            {
                // Y轴的距离大于X轴
                if (dy > tmp)
                {
                    if (x != ax)
                    {
                        // reversedX stores the side relative to the anchor, inverted under
                        // horizonFlip. flag keeps the unflipped screen side, which is used for
                        // placement.
                        reversedX = !horizonFlip ? x > ax : x < ax;
                        flag = x > ax;
                    }
                    else
                    {
                        // X坐标相等，无法判断，沿用原来的方向
                        flag = !horizonFlip ? reversedX : !reversedX;
                    }
                    // The box goes beside the dragged point: to its left when the point is right
                    // of the anchor, to its right otherwise. Example: x 300, ax 100, gap 8 and
                    // width 96 give startX 196.
                    startX = flag ? x - horizontalGap - width : x + horizontalGap;

                    endX = startX + width;

                    boolean flip = !verticalFlip ? reversedY : !reversedY;
                    if (y != ay)
                    {
                        reversedY = !verticalFlip ? y > ay : y < ay;
                        boolean re = y > ay;
                        // The box moves vertically only when the drag has crossed the anchor's Y
                        // relative to the stored side. The anchor's Y offset in slot 3 is then
                        // recomputed.
                        if (re != flip)
                        {
                            startY = !re ? ay + verticalGap - height : ay
                                    - verticalGap;
                            endY = startY + height;
                            t = (int) (((ay - startY) / height) * coordHeight);
                            setAdjust(3, t);
                        }
                    }
                    // The anchor's X offset is recomputed because startX has just moved.
                    t = (int) (((x - startX) / width) * coordWidth);
                    setAdjust(2, t);
                }
                else
                {
                    // The orientation toggles. The box is rebuilt around the anchor using the
                    // previous reversed flags, and slots 2 and 3 are recomputed for the fixed end.
                    elbowFlipped = !elbowFlipped;

                    flag = !horizonFlip ? reversedX : !reversedX;
                    boolean replacedY = !verticalFlip ? reversedY : !reversedY;

                    startX = flag ? ax - verticalGap : ax + verticalGap - width;
                    startY = replacedY ? y - horizontalGap - height : y
                            + horizontalGap;

                    t = (int) (((ax - startX) / width) * coordWidth);
                    setAdjust(2, t);
                    t = (int) (((y - startY) / height) * coordHeight);
                    setAdjust(3, t);

                    endX = startX + width;
                    endY = startY + height;
                }
            }
            else if (dy <= tmp)
            { // 两点的水平距离较长

                // In the horizontal-first case, the box always moves vertically to follow the
                // dragged Y. If the Y values are equal, the stored side is reused.
                boolean replacedY;
                if (y != ay)
                {
                    reversedY = !verticalFlip ? y > ay : y < ay;
                    replacedY = y > ay;
                }
                else
                {
                    replacedY = !verticalFlip ? reversedY : !reversedY;
                }
                startY = !replacedY ? y + horizontalGap : y - horizontalGap
                        - height;

                endY = startY + height;

                // The box moves horizontally only when the drag crosses the anchor's X. The box
                // then shifts to the other side and slot 2 is updated.
                if (x != ax)
                {
                    boolean replacedX = !horizonFlip ? reversedX : !reversedX;
                    reversedX = !horizonFlip ? x > ax : x < ax;
                    flag = x > ax;
                    if (flag != replacedX)
                    {
                        startX = !flag ? ax + verticalGap - width : ax
                                - verticalGap;
                        endX = startX + width;

                        t = (int) (((ax - startX) / width) * coordWidth);
                        setAdjust(2, t);

                    }
                }
                // The fixed end's Y offset is refreshed against the new startY.
                t = (int) (((y - startY) / height) * coordHeight);
                setAdjust(3, t);

            }
            else
            {
                // Y轴的距离大于X轴
                elbowFlipped = !elbowFlipped;
                // The orientation toggles the other way. The box is placed beside the dragged X
                // and vertically around the anchor's Y.
                flag = !horizonFlip ? reversedX : !reversedX;
                boolean replacedY = !verticalFlip ? reversedY : !reversedY;
                startX = flag ? x - horizontalGap - width : x + horizontalGap;
                startY = replacedY ? ay - verticalGap : ay + verticalGap
                        - height;

                endX = startX + width;
                endY = startY + height;

                t = (int) (((x - startX) / width) * coordWidth);
                setAdjust(2, t);
                t = (int) (((ay - startY) / height) * coordHeight);
                setAdjust(3, t);
            }
        }
        else
        {
            // 另一个端点的坐标
            int ax = (int) anchorPoints[0].getX();
            // This mirrors the index 0 logic with the roles swapped: the start snapshot is the
            // anchor, and slots 0 and 1 hold its offsets.
            int ay = (int) anchorPoints[0].getY();
            int t;
            // 两点在Y轴方向的距离
            int dy = Math.abs(y - ay);
            // 两点在X轴方向的距离
            int tmp = Math.abs(x - ax);
            boolean flag;
            if (elbowFlipped)
            {
                // Y轴的距离大于X轴
                if (dy > tmp)
                {
                    flag = !horizonFlip ? reversedX : !reversedX;
                    boolean replacedX;
                    if (ax != x)
                    {
                        reversedX = !horizonFlip ? ax > x : ax < x;
                        replacedX = ax > x;
                    }
                    else
                    {
                        // X坐标相等，无法判断，沿用原来的方向
                        replacedX = flag;
                    }
                    // x is pinned to the anchor's X, so the dragged end stays on the vertical
                    // first segment.
                    x = ax;
                    // The box shifts sideways only when the drag crosses the anchor's X.
                    if (replacedX != flag)
                    {
                        startX = !replacedX ? x + horizontalGap : x - horizontalGap
                                - width;

                        endX = startX + width;

                        t = (int) (((ax - startX) / width) * coordWidth);
                        setAdjust(0, t);

                    }

                    // The box follows the dragged Y vertically, using the stored side when the Y
                    // values are equal.
                    boolean replacedY;
                    if (y != ay)
                    {
                        reversedY = !verticalFlip ? ay > y : ay < y;
                        replacedY = ay > y;
                    }
                    else
                    {
                        replacedY = !verticalFlip ? reversedY : !reversedY;
                    }
                    startY = !replacedY ? y + verticalGap - height : y - verticalGap;
                    endY = startY + height;

                    t = (int) (((ay - startY) / height) * coordHeight);
                    setAdjust(1, t);
                }
                else
                {
                    // The orientation toggles. y is pinned to the anchor's Y, so the end now lies
                    // on a horizontal first segment.
                    elbowFlipped = !elbowFlipped;
                    y = ay;

                    flag = !horizonFlip ? reversedX : !reversedX;

                    boolean replacedY = !verticalFlip ? reversedY : !reversedY;
                    startX = flag ? x - verticalGap : x + verticalGap - width;
                    startY = replacedY ? y - horizontalGap - height : y
                            + horizontalGap;
                    t = (int) (((x - startX) / width) * coordWidth);
                    setAdjust(0, t);
                    t = (int) (((y - startY) / height) * coordHeight);
                    setAdjust(1, t);

                    endX = startX + width;
                    endY = startY + height;
                }
            }
            else if (dy <= tmp)
            {
                // In the horizontal-first case, y is pinned to the anchor. The box moves
                // vertically only if the stored side changes.
                boolean replacedY = !verticalFlip ? reversedY : !reversedY;
                boolean flipped;
                if (ay != y)
                {
                    reversedY = !verticalFlip ? ay > y : ay < y;
                    flipped = ay > y;
                }
                else
                {
                    flipped = replacedY;
                }
                y = ay;
                if (flipped != replacedY)
                {
                    startY = !flipped ? y + horizontalGap : y - horizontalGap
                            - height;

                    endY = startY + height;

                    t = (int) (((ay - startY) / height) * coordHeight);
                    setAdjust(1, t);

                }
                // The box always follows the dragged X, on the side given by the new or kept
                // reversedX.
                if (x != ax)
                {
                    reversedX = !horizonFlip ? ax > x : ax < x;
                    flag = ax > x;
                }
                else
                {
                    flag = !horizonFlip ? reversedX : !reversedX;
                }
                startX = !flag ? x + verticalGap - width : x - verticalGap;
                endX = startX + width;

                t = (int) (((ax - startX) / width) * coordWidth);
                setAdjust(0, t);

            }
            else
            {
                // The orientation toggles. x is pinned to the anchor's X, and the box is placed
                // vertically around the dragged Y.
                elbowFlipped = !elbowFlipped;
                x = ax;
                boolean replacedX = !horizonFlip ? reversedX : !reversedX;
                boolean flipped = !verticalFlip ? reversedY : !reversedY;

                startX = replacedX ? x - horizontalGap - width : x + horizontalGap;
                startY = flipped ? y - verticalGap : y + verticalGap - height;

                endX = startX + width;
                endY = startY + height;

                t = (int) (((ax - startX) / width) * coordWidth);
                setAdjust(0, t);

                t = (int) (((ay - startY) / height) * coordHeight);
                setAdjust(1, t);
            }
        }

        // The dragged point's own offsets are written last, after the box has settled, so they are
        // relative to the final startX/startY. This method never changes width or height.
        setAdjust(index * 2, (int) (((x - startX) / width) * coordWidth));
        setAdjust(index * 2 + 1, (int) (((y - startY) / height) * coordHeight));
    }

    /**
     * 更新带点的线和肘形被拖动的端点
     * 
     * @param px
     *            端点的X坐标
     * @param py
     *            端点的Y坐标
     * @param index
     *            索引
     */
    private final void dragPointBent(double px, double py, int index)
    {

        // type is -1, or a fixed handle angle in degrees taken from bendAngle.
        int type = getAngleDegrees();

        if (index == 0)
        {
            // The reference point is the end: index 1 for angled, 2 for elbow. anchorPoints[1] is
            // also read as the bend for an elbow, or as the end for angled.
            int dindex = connectorType2 == STYLE_ANGLED ? 1 : 2;
            // 固定的结束点
            double fx = anchorPoints[dindex].getX();
            double by = anchorPoints[dindex].getY();
            double bx = anchorPoints[1].getX();
            double bya = anchorPoints[1].getY();
            boolean flag;
            // flag is the unflipped side of the dragged start relative to the end, and it drives
            // placement. reversedX and reversedY store the side inverted when the matching flip is
            // set.
            flag = px > fx;
            reversedX = !horizonFlip ? px > fx : px < fx;
            reversedY = !verticalFlip ? py > by : py < by;
            // 有设置手柄角度
            if (type != -1)
            {
                // The angle's sign is chosen so the slope runs from the dragged start toward the
                // reference. For example, 45 becomes -45 when the start lies right of the end and
                // at or above the bend's Y.
                if (py <= bya && flag || py > bya && !flag)
                {
                    type = -type;
                }

                // For an elbow, the bend X is where the angled line from the start meets the
                // bend's Y. Example: 45 degrees and bya - py = 50 give bx = px + 50.
                if (connectorType2 == STYLE_ELBOW)
                {
                    // 根据角度求出中间点的X
                    bx = (bya - py) / Math.tan(type * Math.PI / 180) + px;
                }
                else
                {
                    // For angled, the end's Y follows the slope from the start instead. Example:
                    // 45 degrees and bx - px = 100 give tmp = py + 100. The box top then moves to
                    // tmp - verticalGap.
                    double tmp;
                    // 根据角度求出结束点的Y
                    tmp = (bx - px) * Math.tan(type * Math.PI / 180) + py;
                    startY = (float) (tmp - verticalGap);
                    endY = startY + height;
                    int m = (int) (((tmp - startY) / height) * coordHeight);
                    setAdjust(dindex * 2 + 1, m);
                }
            }
            else
            {
                // Without a fixed angle, the bend sits at midRatio between the new start and the
                // end.
                bx = px + (fx - px) * midRatio;
            }
            // 肘形的结束点不能越过中间点
            if (connectorType2 == STYLE_ELBOW)
            {
                // The elbow's end is pushed so it stays at least r past the bend on the far side.
                // r is limitDistance when useLimit is on, and 0 otherwise. Example: flag false, bx
                // 150, fx 140, r 20: 150 > 120, so fx becomes 170.
                double r = useLimit ? limitDistance : 0.0f;
                if (!flag && bx > fx - r)
                {
                    fx = bx + r;
                }
                else if (flag && bx < fx + r)
                {
                    fx = bx - r;
                }
            }
            // The box is placed beside the end on the side opposite the start, one gap away.
            startX = flag ? (float) (fx - horizontalGap - width)
                    : (float) (fx + horizontalGap);
            endX = startX + width;
            if (connectorType2 == STYLE_ELBOW)
            {
                setAdjust(2, (int) (((bx - startX) / width) * coordWidth));
            }
            // The end's X offset goes into slot 2 for angled or slot 4 for elbow, relative to the
            // new startX.
            setAdjust(dindex * 2, (int) (((fx - startX) / width) * coordWidth));
        }
        else
        {
            // Index 1 of an elbow is the bend and takes this branch. Every nonzero index of
            // angled, and index 2 of an elbow, take the end branch below.
            if (connectorType2 != STYLE_ANGLED && index != 2)
            {
                // 肘形的中间点
                double ax = anchorPoints[0].getX();
                double ay = anchorPoints[0].getY();
                double cx = anchorPoints[2].getX();
                double cy = anchorPoints[2].getY();
                boolean flag;
                flag = ax > px;
                // oldFlag holds the side before the drag, so a crossing can be detected.
                boolean oldFlag = !horizonFlip ? reversedX : !reversedX;
                reversedX = !horizonFlip ? ax > px : ax < px;
                // 有设置手柄角度
                if (type != -1)
                {
                    // With an angle, the bend X is fixed by the slope from the start, whatever X
                    // was dragged.
                    if (ay <= py && flag || ay > py && !flag)
                    {
                        type = -type;
                    }
                    px = ax - (ay - py) / Math.tan(type * Math.PI / 180);
                }
                // With useLimit, the end is placed exactly limitDistance beyond the bend.
                // Otherwise, on the same side, the end is pulled back to the bend if the bend
                // passed it. After a crossing, the end is mirrored about the start's X.
                if (useLimit)
                {
                    cx = flag ? (float) (px - limitDistance)
                            : (float) (px + limitDistance);
                }
                else if (oldFlag == flag)
                {
                    // 中间点不能越过结束点
                    if (flag && px < cx || !flag && px > cx)
                    {
                        cx = px;
                    }
                }
                else
                {
                    // 换到了另一边，结束点镜像
                    cx = 2 * ax - cx;
                    // The snapshot is updated so later moves in the same drag use the mirrored
                    // end.
                    anchorPoints[2].setLocation(cx, cy);
                }
                startX = flag ? (float) (cx - horizontalGap - width)
                        : (float) (cx + horizontalGap);
                endX = startX + width;
                setAdjust(0, (int) (((ax - startX) / width) * coordWidth));
                setAdjust(4, (int) (((cx - startX) / width) * coordWidth));

                // The box top goes verticalGap above the dragged Y, which the bend and end share.
                reversedY = !verticalFlip ? ay > py : ay < py;
                startY = (float) (py - verticalGap);
                endY = startY + height;
                setAdjust(1, (int) (((ay - startY) / height) * coordHeight));
                setAdjust(5, (int) (((py - startY) / height) * coordHeight));
                // midRatio becomes the bend's fraction of the way from start to end, so later
                // start or end drags keep it. Example: ax 0, cx 200, px 150 give 0.75.
                midRatio = (px - ax) / (cx - ax);
            }
            else
            {
                double ax = anchorPoints[0].getX();
                double ay = anchorPoints[0].getY();
                double bx = anchorPoints[1].getX();

                // This branch drags the end, using the start snapshot as the reference.
                boolean flag = ax > px;
                reversedX = !horizonFlip ? ax > px : ax < px;
                reversedY = !verticalFlip ? ay > py : ay < py;

                // 有设置手柄角度
                if (type != -1)
                {
                    if (ay <= py && flag || ay > py && !flag)
                    {
                        type = -type;
                    }
                    // With an angle, the bend X follows the slope from the start. For angled, the
                    // end X itself is snapped to it.
                    bx = ax - ((ay - py) / Math.tan(type * Math.PI / 180));
                    if (connectorType2 == STYLE_ANGLED)
                    {
                        px = bx;
                    }
                }
                if (connectorType2 == STYLE_ELBOW)
                {
                    if (type == -1)
                    {
                        // Without an angle, the elbow's bend sits at midRatio between the start
                        // and the dragged end.
                        bx = ax + (px - ax) * midRatio;
                    }
                    // The end is kept at least tmp beyond the bend on its own side, using the same
                    // rule as in the start branch.
                    double tmp = useLimit ? limitDistance : 0.0f;
                    if (!flag && px - tmp < bx)
                    { // 结束点不能越过中间点
                        px = bx + tmp;
                    }
                    else if (flag && px + tmp > bx)
                    {
                        px = bx - tmp;
                    }
                }
                // The box follows the end, with startY verticalGap above the end's Y. The start's
                // offsets are then refreshed.
                startX = flag ? (float) (px - horizontalGap - width)
                        : (float) (px + horizontalGap);
                endX = startX + width;
                if (connectorType2 == STYLE_ELBOW)
                {
                    setAdjust(2, (int) (((bx - startX) / width) * coordWidth));
                }

                startY = (float) (py - verticalGap);
                endY = startY + height;
                setAdjust(0, (int) (((ax - startX) / width) * coordWidth));
                setAdjust(1, (int) (((ay - startY) / height) * coordHeight));
            }

        }
        // The dragged point's own offsets are written last, against the final box.
        setAdjust(index * 2, (int) (((px - startX) / width) * coordWidth));
        setAdjust(index * 2 + 1, (int) (((py - startY) / height) * coordHeight));

        // For an elbow, unless the bend itself was dragged, setAdj is called for slot 3 with the
        // end's stored Y offset.
        if (connectorType2 == STYLE_ELBOW && index != 1)
        {
            setAdj(3, values[5]);
        }
    }

    /**
     * 设置定义点坐标（例如再拖动或移动点的时候）
     * 
     * @param handle
     *            点的索引
     * @param val
     *            点的坐标
     */
    private void setAdjust(int handle, int val)
    {
        // A null values array or an out-of-range handle is ignored silently.
        if (values == null || handle < 0 || handle >= values.length)
        {
            return;
        }
        // Even handles are X offsets and odd handles are Y offsets. Under a flip, the value is
        // stored mirrored, because getMorphPoint measures flipped offsets from endX/endY. Example:
        // under horizonFlip, 5000 is stored as coordWidth - 5000.
        if (horizonFlip && handle % 2 == 0)
        {
            val = coordWidth - val;
        }
        else if (verticalFlip && handle % 2 == 1)
        {
            val = coordHeight - val;
        }
        // setState(2) is raised only when a value really changes, so updateGeometry refreshes
        // minX/minY. Writing an equal value changes nothing.
        if (val != values[handle])
        {
            values[handle] = val;
            setState(2);
        }
    }

    /**
     * 返回肘形连接符的角度
     * 
     * @return 返回肘形连接符的角度 ，如果为 bendAngle为其它的值，则为-1
     */
    private final int getAngleDegrees()
    {
        // With 90 degrees, Math.tan returns a very large number. Callers that divide by it get
        // almost no X offset, and callers that multiply by it get a huge Y offset.
        int type = -1;
        // 当 bendAngle为其它的值时，则为-1
        if (bendAngle != 0)
        {
            switch (bendAngle)
            {
                case 1:
                    type = 30;
                    break;
                case 2:
                    type = 45;
                    break;
                case 3:
                    type = 60;
                    break;
                case 4:
                    type = 90;
                    break;
            }
        }
        return type;
    }

    /**
     * 曲线连接符拖动端点，索引为0到3
     * 
     * @param px
     *            拖动点X坐标
     * @param py
     *            拖动点Y坐标
     * @param index
     *            端点索引
     */
    private final void dragPointElbow(double px, double py, int index)
    {
        // For the curve, point 0 is the start, points 1 and 2 are controls sharing one X, and
        // point 3 is the end. Slots 2 and 4 hold the shared X.
        int type = getAngleDegrees();

        if (index == 0)
        {
            // bx is the first control's X at the start of the drag.
            double bx = anchorPoints[1].getX();

            // flag tells whether the start is right of the control, inverted under horizonFlip.
            // When it differs from reversedX, the start has crossed over: the end X is mirrored
            // about the control and the box is rebuilt around it.
            boolean flag = !horizonFlip ? px > bx : px < bx;
            if (flag != reversedX)
            {
                // 拖到了另一边，控制点镜像
                reversedX = flag;
                // The current end X comes from slot 6. Example: bx 200 and an end at 260 give cx
                // 140.
                double cx = 2 * bx - (!horizonFlip ? startX + values[6] * width / coordWidth : endX - values[6]
                        * width / coordWidth);

                if (!horizonFlip)
                {
                    startX = !reversedX ? (float) (cx - horizontalGap - width)
                                : (float) (cx + horizontalGap);
                }
                else
                {
                    startX = !reversedX ? (float) (cx + horizontalGap)
                            : (float) (cx - horizontalGap - width);
                }
                endX = startX + width;
                setAdjust(6, (int) (((cx - startX) / width) * coordWidth));

                // Both controls keep their snapshot X, re-expressed against the new startX.
                int nbx = (int) (((anchorPoints[1].getX() - startX) / width) * coordWidth);
                setAdjust(2, nbx);
                int pdx = (int) (((anchorPoints[2].getX() - startX) / width) * coordWidth);
                setAdjust(4, pdx);
            }

            // by is the end's Y at the start of the drag. reversedY records whether the start now
            // lies below it.
            double by = anchorPoints[3].getY();
            reversedY = !verticalFlip ? py > by : py < by;
            if (type != -1)
            {
                // With an angle, the sign is chosen from the side of the start and from
                // horizonFlip, so the slope runs toward the control.
                boolean b = py < by && reversedX || py > by && !reversedX;
                if (b)
                {
                    type = -type;
                }
                if (horizonFlip)
                {
                    type = -type;
                }
                // The control's Y follows the slope from the start. Example: 45 degrees and bx -
                // px = 100 give tmp = py + 100.
                double tmp = py
                        + (bx - px) * Math.tan(type * Math.PI / 180.0);
                // If tmp passes the end's Y on the stored side, the box is moved so the end and
                // the second control take tmp as their Y.
                if (!verticalFlip && (reversedY && tmp < by || !reversedY && tmp > by)
                        || verticalFlip && (reversedY && tmp > by || !reversedY && tmp < by))
                {
                    // 改变起始点和结束点的Y值
                    double tmpY = tmp;
                    startY = (float) (tmpY - verticalGap);
                    endY = startY + height;
                    int b3 = (int) (((tmpY - startY) / height) * coordHeight);
                    setAdjust(5, b3);
                    setAdj(7, values[5]);
                }
                setAdjust(3, (int) (((tmp - startY) / height) * coordHeight));
            }
            else
            {
                // Without an angle, the first control's Y sits at midRatio between the start and
                // the end.
                int y = (int) (((py + (by - py) * midRatio - startY) / height) * coordHeight);
                setAdjust(3, y);
            }
        }
        else if (index == 1)
        {
            // Index 1 drags the first control. The start snapshot is the reference.
            double bx = anchorPoints[0].getX();

            boolean flag = !horizonFlip ? bx > px : bx < px;
            boolean flipX = false;
            double cx;
            // With useLimit, the end is always placed limitDistance beyond the control, on the
            // side away from the start.
            if (useLimit)
            {
                if (flag != reversedX)
                {
                    reversedX = flag;
                }
                flipX = true;
                if (!horizonFlip)
                {
                    cx = !reversedX ? (float) (px - limitDistance)
                            : (float) (px + limitDistance);
                }
                else
                {
                    cx = !reversedX ? (float) (px + limitDistance)
                            : (float) (px - limitDistance);
                }
            }
            else if (flag != reversedX)
            {
                // 拖到了另一边，控制点镜像
                reversedX = flag;
                // After a crossing, the end is mirrored about the dragged control: px 200 and
                // start 150 give cx 250.
                cx = 2 * px - bx;
                flipX = true;
            }
            else
            {
                cx = anchorPoints[3].getX();
                // Otherwise the end is pulled onto the control if the control has passed it.
                if (!horizonFlip && (reversedX && cx < px || !reversedX && cx > px)
                        || horizonFlip && (reversedX && px < cx || !reversedX && px > cx))
                {
                    cx = px;
                    flipX = true;
                }
            }
            // When the end moved, the box is rebuilt beside it. The start's X offset is recomputed
            // from its old absolute position, so the start does not move.
            if (flipX)
            {

                double oldX = !horizonFlip ? startX + values[0] * width / coordWidth
                        : endX - values[0] * width / coordWidth;

                if (!horizonFlip)
                {
                    startX = !reversedX ? (float) (cx - horizontalGap - width)
                                : (float) (cx + horizontalGap);
                }
                else
                {
                    startX = !reversedX ? (float) (cx + horizontalGap)
                            : (float) (cx - horizontalGap - width);
                }
                endX = startX + width;
                setAdjust(6, (int) (((cx - startX) / width) * coordWidth));
                setAdjust(0, (int) (((oldX - startX) / width) * coordWidth));
            }

            // The second control shares the dragged X. The first control's slot 2 is written at
            // the end of the method.
            int pdx = (int) ((px - startX) / width * coordWidth);
            setAdjust(4, pdx);

            double by = anchorPoints[0].getY();
            boolean flagY = !verticalFlip ? by > py : by < py;
            // With an angle, the dragged control's Y is forced onto the slope through the start.
            if (type != -1)
            {
                boolean b = by <= py && reversedX || by > py && !reversedX;
                if (b)
                {
                    type = -type;
                }
                if (horizonFlip)
                {
                    type = -type;
                }
                // 根据角度计算出拖动点的Y
                py = (px - bx) * Math.tan(type * Math.PI / 180.0) + by;
            }

            boolean flipY = false;
            double tmp;
            // If the start and end have changed vertical order, the end's Y is mirrored about the
            // start.
            if (flagY != reversedY)
            {
                reversedY = flagY;
                tmp = 2 * by - (!verticalFlip ? startY + values[7] * height / coordHeight : endY
                        - values[7] * height / coordHeight);
                flipY = true;
            }
            else
            {
                // Otherwise the end is mirrored when its snapshot side disagrees with reversedY.
                // It is clamped to the control's Y if the control has passed it.
                boolean sideY = !verticalFlip ? anchorPoints[0].getY() > anchorPoints[1].getY()
                        : anchorPoints[0].getY() < anchorPoints[1].getY();
                tmp = anchorPoints[3].getY();
                if (sideY != reversedY)
                {
                    tmp = 2 * by - tmp;
                    flipY = true;
                }
                if (!verticalFlip && (reversedY && tmp > py || !reversedY && tmp < py)
                        || verticalFlip && (reversedY && tmp < py || !reversedY && tmp > py))
                {
                    tmp = py;
                    flipY = true;
                }
            }
            // midRatio becomes the control's fractional Y between start and end. Example: start 0,
            // end 200 and control 50 give 0.25.
            midRatio = (py - by) / (tmp - by);
            // If the end's Y changed, the box top goes verticalGap above it. Slots 5 and 7 take
            // the new Y, and the start's Y offset is kept.
            if (flipY)
            {
                double t = !verticalFlip ? startY + values[1] * height / coordHeight
                        : endY - values[1] * height / coordHeight;
                startY = (float) (tmp - verticalGap);
                endY = startY + height;
                setAdjust(5, (int) (((tmp - startY) / height) * coordHeight));
                int t2 = (int) (((tmp - startY) / height) * coordHeight);
                setAdjust(7, t2);
                setAdjust(1, (int) (((t - startY) / height) * coordHeight));
            }
        }
        else if (index == 2)
        {
            // Index 2 drags the second control. Its X handling matches index 1, with an extra
            // mirror check against the first control.
            double bx = anchorPoints[0].getX();

            boolean flag = !horizonFlip ? bx > px : bx < px;
            boolean flipX = false;
            double cx;
            if (useLimit)
            {
                if (flag != reversedX)
                {
                    reversedX = flag;
                }
                flipX = true;
                if (!horizonFlip)
                {
                    cx = !reversedX ? (float) (px - limitDistance)
                            : (float) (px + limitDistance);
                }
                else
                {
                    cx = !reversedX ? (float) (px + limitDistance)
                            : (float) (px - limitDistance);
                }
            }
            else if (flag != reversedX)
            {
                // 拖到了另一边，控制点镜像
                reversedX = flag;
                cx = 2 * px - bx;
                flipX = true;
            }
            else
            {
                cx = anchorPoints[3].getX();
                if (!horizonFlip && (reversedX && cx < px || !reversedX && cx > px)
                        || horizonFlip && (reversedX && px < cx || !reversedX && px > cx))
                {
                    cx = px;
                    flipX = true;
                }
                else
                {
                    double mx;
                    // mx is the end X mirrored about the start when the first and second points' X
                    // order disagrees with reversedX. If the drag passes mx, the end jumps to the
                    // dragged X.
                    boolean replacedX = !horizonFlip ? anchorPoints[0].getX() > anchorPoints[2].getX()
                            : anchorPoints[0].getX() < anchorPoints[2].getX();
                    if (replacedX != reversedX)
                    {
                        mx = 2 * bx - cx;
                    }
                    else
                    {
                        mx = cx;
                    }
                    if (!horizonFlip && (reversedX && px > mx || !reversedX && px < mx)
                            || horizonFlip && (reversedX && px < mx || !reversedX && px > mx))
                    {
                        cx = px;
                        flipX = true;
                    }
                }
            }
            if (flipX)
            {

                double oldX = !horizonFlip ? startX + values[0] * width / coordWidth
                        : endX - values[0] * width / coordWidth;

                if (!horizonFlip)
                {
                    startX = !reversedX ? (float) (cx - horizontalGap - width)
                                : (float) (cx + horizontalGap);
                }
                else
                {
                    startX = !reversedX ? (float) (cx + horizontalGap)
                            : (float) (cx - horizontalGap - width);
                }
                endX = startX + width;
                setAdjust(6, (int) (((cx - startX) / width) * coordWidth));
                setAdjust(0, (int) (((oldX - startX) / width) * coordWidth));
            }

            // The first control shares the dragged X. Slot 4 is written at the end of the method.
            int pdx = (int) ((px - startX) / width * coordWidth);
            setAdjust(2, pdx);

            // 起始点Y设置
            double by = anchorPoints[0].getY();
            boolean flag3 = !verticalFlip ? py < by : py > by;
            // tmp is the end's current Y, read from slot 7.
            double tmp = startY + values[7] * height / coordHeight;
            // If the drag crosses the start's Y, py is mirrored about the start using the end's
            // current Y.
            if (flag3 != reversedY)
            {
                reversedY = flag3;
                py = 2 * by - tmp;
            }
            double bendY;
            if (type != -1)
            {
                anchorPoints[1].getY();
                if (py > by && reversedX || py < by && !reversedX)
                {
                    type = -type;
                }
                if (horizonFlip)
                {
                    type = -type;
                }
                // With an angle, the first control's Y follows the slope from the start. The
                // dragged Y is clamped so it does not pass that control, and midRatio is
                // refreshed.
                bendY = (px - bx) * Math.tan(type * Math.PI / 180.0) + by;
                if (!verticalFlip && (reversedY && py > bendY || !reversedY && py < bendY)
                        || verticalFlip && (reversedY && py < bendY || !reversedY && py > bendY))
                {
                    py = bendY;
                }
                midRatio = (bendY - by) / (py - by);
            }
            else
            {
                // Without an angle, the first control keeps its midRatio between start and end.
                bendY = by + (py - by) * midRatio;
            }

            double t1 = !verticalFlip ? startY + values[1] * height / coordHeight : endY
                    - values[1] * height / coordHeight;
            // The second control shares the end's Y, so the box top and slot 7 follow py.
            startY = (float) (py - verticalGap);
            endY = startY + height;
            setAdjust(1, (int) (((t1 - startY) / height) * coordHeight));
            setAdjust(3, (int) (((bendY - startY) / height) * coordHeight));
            setAdjust(7, (int) (((py - startY) / height) * coordHeight));
        }
        else
        {
            double bx;

            // Index 3 drags the end. With useLimit, the controls go exactly limitDistance inside
            // the end, toward the start.
            if (useLimit)
            {
                reversedX = !horizonFlip ? anchorPoints[0].getX() > px : anchorPoints[0].getX() < px;
                if (!horizonFlip)
                {
                    bx = reversedX ? (float) (px - limitDistance) : (float) (px + limitDistance);
                }
                else
                {
                    bx = reversedX ? (float) (px + limitDistance) : (float) (px - limitDistance);
                }
            }
            else
            {
                boolean flipX = false;
                // Without useLimit, the controls stay put unless they are within 40 of the end or
                // on its wrong side. Example: not reversed, control 200 and end dragged to 220: px
                // > cx, so the controls move to 260.
                if (!horizonFlip ? reversedX : !reversedX)
                {
                    double cx = anchorPoints[1].getX();
                    // 控制点离拖动点太近或越过拖动点
                    if (px > cx && px - cx < 40 || px < cx)
                    {
                        flipX = true;

                    }
                }
                else
                {
                    double cx = anchorPoints[1].getX();
                    if (px < cx && cx - px < 40 || px > cx)
                    {
                        flipX = true;

                    }
                }
                bx = anchorPoints[1].getX();
                if (flipX)
                {
                    // 控制点固定在拖动点外侧40px
                    if (!horizonFlip)
                    {
                        bx = reversedX ? px - 40 : px + 40;
                    }
                    else
                    {
                        bx = reversedX ? px + 40 : px - 40;
                    }
                }
            }

            // 修改起始点的X
            if (!horizonFlip)
            {
                // The box is placed beside the dragged end, on the side given by reversedX and
                // horizonFlip.
                startX = reversedX ? (float) (px + horizontalGap)
                        : (float) (px - horizontalGap - width);
            }
            else
            {
                startX = reversedX ? (float) (px - horizontalGap - width)
                        : (float) (px + horizontalGap);
            }
            endX = startX + width;
            setAdjust(0, (int) (((anchorPoints[0].getX() - startX) / width) * coordWidth));
            setAdjust(2, (int) (((bx - startX) / width) * coordWidth));
            // Slot 4 is refilled from slot 2, so both controls keep the same X.
            setAdj(4, values[2]);

            double ay = anchorPoints[0].getY();

            // reversedY changes only when the end's Y differs from the start's Y.
            if (py != ay)
            {
                reversedY = !verticalFlip ? py < ay : py > ay;
            }

            double bendY;
            if (type != -1)
            {
                anchorPoints[1].getY();
                if (py > ay && reversedX || py < ay && !reversedX)
                {
                    type = -type;
                }
                if (horizonFlip)
                {
                    type = -type;
                }
                // With an angle, the first control's Y follows the slope from the start to the
                // controls' X, and the end's Y is clamped so it does not pass it.
                bendY = (bx - anchorPoints[0].getX()) * Math.tan(type * Math.PI / 180.0) + ay;
                if (!verticalFlip && (reversedY && py > bendY || !reversedY && py < bendY)
                        || verticalFlip && (reversedY && py < bendY || !reversedY && py > bendY))
                {
                    py = bendY;
                }
                midRatio = (bendY - ay) / (py - ay);

            }
            else
            {
                // Without an angle, the first control keeps its midRatio between the start and the
                // end.
                bendY = ay + (py - ay) * midRatio;
            }

            // 改变Y 坐标
            startY = (float) (py - verticalGap);
            // The box top goes verticalGap above the end, and the start, first control and second
            // control Y offsets are refreshed.
            endY = startY + height;
            setAdjust(1, (int) (((anchorPoints[0].getY() - startY) / height) * coordHeight));
            setAdjust(3, (int) (((bendY - startY) / height) * coordHeight));

            setAdjust(5, (int) (((py - startY) / height) * coordHeight));
        }
        // The dragged point's own offsets are written last, against the final box.
        setAdjust(index * 2, (int) (((px - startX) / width) * coordWidth));
        setAdjust(index * 2 + 1, (int) (((py - startY) / height) * coordHeight));
    }

    /**
     * 按偏移值移动坐标
     * 
     * @see app.shape.connector.FrameEdge#moveByValue(float, float, float, float,
     *      int)
     * @param sx
     * @param sy
     * @param ex
     * @param ey
     * @param type
     */
    @Override
    public void moveByValue(float sx, float sy, float ex, float ey, int type)
    {
        // Type 0 or 2 moves the whole box by per-edge deltas. Any other type with unequal start
        // and end deltas resizes by moving the edges per style. Equal deltas nudge the last morph
        // point, which needs anchorPoints from startChangeMorph.
        if (type == 0 || type == 2)
        {
            // 移动整体
            translateBounds(sx, sy, ex, ey);
        }
        else if (sx != ex || sy != ey)
        { // 上下左右移动端点
            if (connectorType2 == STYLE_LINE)
            {
                moveStraight(sx, sy, ex, ey);
            }
            else if (connectorType2 == STYLE_ANGLED
                    || connectorType2 == STYLE_ELBOW)
            {
                moveElbow(sx, sy, ex, ey);
            }
            else
            {
                moveStep(sx, sy, ex, ey);
            }

            // After an edge resize, setState(2) makes updateGeometry recompute minX/minY.
            setState(2);
        }
        else
        {
            // The offsets accumulate step by step, so the point moves relative to its snapshot.
            // Two steps of 1 put it 2 units from its anchor.
            int index = pointCount() - 1;
            double offx = dragOffsetX += sx;
            double offy = dragOffsetY += sy;
            moveMorphPoint(index, anchorPoints[index].getX() + offx,
                    anchorPoints[index].getY() + offy);
        }
    }

    /**
     * 移动直线连接符的端点
     * 
     * @param sx
     * @param sy
     * @param ex
     * @param ey
     */
    private final void moveStraight(float sx, float sy, float ex, float ey)
    {
        // 根据移动的偏移量，移动开始和结束点
        startX += sx;
        // The edge deltas are applied first. The branches below then keep a minimum size of 3 and
        // rewrite offsets, so the corner stays on the gap line beside the box.
        startY += sy;
        endX += ex;
        endY += ey;
        // 首段竖直
        if (elbowFlipped)
        {
            // With a vertical first segment, an X edge change moves the start's X to one gap
            // outside the box. The end copies it through slot 2.
            if (sx != 0 || ex != 0)
            {
                // 保持最小宽度
                if (sx != 0 && startX > endX - 3)
                {
                    // Keeps the box at least 3 wide. Example: endX 100 with startX pushed to 99
                    // clamps startX to 97.
                    startX = endX - 3;
                }
                if (ex != 0 && endX < startX + 3)
                {
                    endX = startX + 3;
                }

                double x;

                // The gap line is left of the box unless the route is reversed, taking horizonFlip
                // into account.
                if (!horizonFlip && !reversedX || horizonFlip && reversedX)
                {
                    x = startX - horizontalGap;
                }
                else
                {
                    x = endX + horizontalGap;
                }

                // width is recomputed from the clamped edges before the offset is derived.
                width = endX - startX;
                int t = (int) (((x - startX) / width) * coordWidth);
                setAdjust(0, t);
                setAdj(2, values[0]);
            }

            // A Y edge change moves the end point through moveMorphPoint, keeping it at least 1
            // past the start's Y.
            if (sy != 0 || ey != 0)
            {
                double newX = anchorPoints[1].getX();
                // Only the delta of the edge on the end's side is accumulated. Which edge that is
                // depends on reversedY and verticalFlip.
                dragOffsetY += !verticalFlip ? (!reversedY ? ey : sy)
                        : (!reversedY ? sy : ey);

                // The end's candidate Y is its snapshot plus the accumulated offset. It is clamped
                // against the start's Y below.
                double tmp = anchorPoints[1].getY() + dragOffsetY;
                double temp2 = anchorPoints[0].getY();
                if (!verticalFlip)
                {
                    if (!reversedY && tmp < temp2 || reversedY && tmp > temp2)
                    {
                        tmp = !reversedY ? temp2 + 1 : temp2 - 1;
                        if (!reversedY)
                        {
                            endY = (float) (tmp + verticalGap);
                        }
                        else
                        {
                            startY = (float) (tmp - verticalGap);
                        }
                    }
                }
                else if (!reversedY && tmp > temp2 || reversedY && tmp < temp2)
                {
                    tmp = !reversedY ? temp2 - 1 : temp2 + 1;
                    if (!reversedY)
                    {
                        startY = (float) (tmp + verticalGap);
                    }
                    else
                    {
                        endY = (float) (tmp + verticalGap);
                    }
                }
                // The minimum height of 3 is kept. When the clamped edge is the one carrying the
                // end, the end's Y is moved with it.
                if (!verticalFlip && (!reversedY || verticalFlip)
                        || verticalFlip && reversedY)
                {
                    if (ey != 0 && endY < startY + 3)
                    {
                        endY = startY + 3;
                        tmp = endY - verticalGap;
                    }
                    if (sy != 0 && startY > endY - 3)
                    {
                        startY = endY - 3;

                    }
                }
                else
                {
                    if (ey != 0 && endY < startY + 3)
                    {
                        endY = startY + 3;
                    }
                    if (sy != 0 && startY > endY - 3)
                    {
                        startY = endY - 3;
                        tmp = startY + verticalGap;
                    }
                }

                // dragOffsetY is rewritten from the clamped result, so the next step continues
                // from where the point really is.
                dragOffsetY = (float) (tmp - anchorPoints[1].getY());
                height = endY - startY;
                // This call goes through dragIntPoint, which may reposition the box again.
                this.moveMorphPoint(1, newX, tmp);
            }
        }
        else
        { // 首段水平

            // With a horizontal first segment, an X edge change moves the end through
            // moveMorphPoint, clamped to stay at least 1 past the start's X.
            if (sx != 0 || ex != 0)
            {
                // As in the Y case above, only the delta of the edge holding the end counts.
                dragOffsetX += !horizonFlip ? (!reversedX ? ex : sx)
                        : (!reversedX ? sx : ex);
                double tmpX = anchorPoints[1].getX() + dragOffsetX;
                double tmpY = anchorPoints[1].getY();
                double temp = anchorPoints[0].getX();
                if (!horizonFlip)
                {
                    if (!reversedX && tmpX < temp || reversedX && tmpX > temp)
                    {
                        tmpX = !reversedX ? temp + 1 : temp - 1;
                        if (!reversedX)
                        {
                            endX = (float) (tmpX + verticalGap);
                        }
                        else
                        {
                            startX = (float) (tmpX - verticalGap);
                        }
                    }
                }
                else if (!reversedX && tmpX > temp || reversedX && tmpX < temp)
                {
                    tmpX = !reversedX ? temp - 1 : temp + 1;
                    if (!reversedX)
                    {
                        startX = (float) (tmpX + verticalGap);
                    }
                    else
                    {
                        endX = (float) (tmpX + verticalGap);
                    }
                }
                // The minimum width of 3 is kept. When the clamped edge carries the end, the end's
                // X follows it.
                if (!horizonFlip && (!reversedX || horizonFlip)
                        || (horizonFlip && reversedX))
                {
                    if (ex != 0 && endX < startX + 3)
                    {
                        endX = startX + 3;
                        tmpX = endX - verticalGap;
                    }
                    if (sx != 0 && startX > endX - 3)
                    {
                        startX = endX - 3;
                    }
                }
                else
                {
                    if (ex != 0 && endX < startX + 3)
                    {
                        endX = startX + 3;
                    }
                    if (sx != 0 && startX > endX - 3)
                    {
                        startX = endX - 3;
                        tmpX = startX + verticalGap;
                    }
                }
                // The offset is rewritten from the clamped X, so the next step starts from the
                // real position.
                dragOffsetX = tmpX - anchorPoints[1].getX();
                width = endX - startX;

                // 修改拖动点的X坐标
                moveMorphPoint(1, tmpX, tmpY);

            }
            // A Y edge change keeps a minimum height of 3 and moves the start's Y to one gap
            // outside the box. The end copies it through slot 3.
            if (sy != 0 || ey != 0)
            {
                if (sy != 0 && startY > endY - 3)
                {
                    startY = endY - 3;
                }
                if (ey != 0 && endY < startY + 3)
                {
                    endY = startY + 3;
                }

                double tmp;

                // Each reversedY/verticalFlip combination picks the top or bottom gap line.
                if (!verticalFlip && !reversedY)
                {
                    tmp = startY - horizontalGap;
                }
                else if (!verticalFlip && reversedY)
                {
                    tmp = endY + horizontalGap;
                }
                else if (verticalFlip && !reversedY)
                {
                    tmp = endY + horizontalGap;
                }
                else
                {
                    tmp = startY - horizontalGap;
                }

                height = endY - startY;
                int t = (int) (((tmp - startY) / height) * coordHeight);
                setAdjust(1, t);
                setAdj(3, values[1]);
            }
        }
    }

    /**
     * 移动带点的线和肘形的端点
     * 
     * @param sx
     *            x offset
     * @param sy
     *            y offset
     * @param ex
     *            x offset
     * @param ey
     *            y offset
     */
    private final void moveElbow(float sx, float sy, float ex, float ey)
    {

        // Edge deltas are applied first. The end point is then nudged and clamped, and finally
        // dragged through moveMorphPoint.
        startX = startX + sx;
        startY = startY + sy;
        endX = endX + ex;
        endY = endY + ey;

        // The end is the last point: index 1 for angled, 2 for elbow.
        int last = pointCount() - 1;
        // Only the delta of the edge on the end's side is accumulated: sx when not reversed, ex
        // when reversed, swapped under horizonFlip.
        if (!horizonFlip)
        {
            dragOffsetX += !reversedX ? sx : ex;
        }
        else
        {
            dragOffsetX += !reversedX ? ex : sx;
        }
        // The top edge delta always drives the end's Y.
        dragOffsetY += sy;
        double offx = dragOffsetX;
        double offy = dragOffsetY;
        offx = anchorPoints[last].getX() + offx;
        offy = anchorPoints[last].getY() + offy;

        double tmpX, tmpY;
        if (sx != 0 || ex != 0)
        {

            tmpX = offx;
            double temp = anchorPoints[0].getX();
            // The end may not cross the start's X. It is clamped to 1 past it, and the box edge
            // beside it is moved to one gap away.
            if (!reversedX)
            {
                if ((!horizonFlip && tmpX < temp) || (horizonFlip && tmpX > temp))
                {
                    tmpX = !horizonFlip ? temp + 1 : temp - 1;
                    if (!horizonFlip)
                    {
                        startX = (float) (tmpX + horizontalGap);
                    }
                    else
                    {
                        endX = (float) (tmpX - horizontalGap);
                    }
                }

                // The minimum width of 3 is kept, and the end's X follows the clamped edge when
                // that edge carries it.
                if (sx != 0 && startX > endX - 3)
                {
                    startX = endX - 3;
                    if (!horizonFlip)
                    {
                        tmpX = startX - horizontalGap;
                    }
                }
                if (ex != 0 && endX < startX + 3)
                {
                    endX = startX + 3;
                    if (horizonFlip)
                    {
                        tmpX = endX + horizontalGap;
                    }
                }
                // The offset is rewritten from the clamped result.
                dragOffsetX = tmpX - anchorPoints[last].getX();

            }
            else
            {
                // In the reversed case the same clamps apply, mirrored.
                if ((!horizonFlip && tmpX > temp) || (horizonFlip && tmpX < temp))
                {
                    tmpX = !horizonFlip ? temp - 1 : temp + 1;
                    if (!horizonFlip)
                    {
                        endX = (float) (tmpX - horizontalGap);
                    }
                    else
                    {
                        startX = (float) (tmpX + horizontalGap);
                    }
                }

                if (sx != 0 && startX > endX - 3)
                {
                    startX = endX - 3;
                    if (horizonFlip)
                    {
                        tmpX = startX - horizontalGap;
                    }
                }
                if (ex != 0 && endX < startX + 3)
                {
                    endX = startX + 3;
                    if (!horizonFlip)
                    {
                        tmpX = endX + horizontalGap;
                    }
                }
                dragOffsetX = tmpX - anchorPoints[last].getX();
            }
            width = endX - startX;
        }
        else
        {
            tmpX = offx;
        }

        // The end may not cross the start's Y. The minimum height of 3 is kept, and the end
        // follows a clamped top edge.
        if (sy != 0 || ey != 0)
        {
            double temp = anchorPoints[0].getY();
            if (!reversedY)
            {
                if ((!verticalFlip && offy < temp) || (verticalFlip && offy > temp))
                {
                    tmpY = !verticalFlip ? temp + 1 : temp - 1;
                    startY = (float) (tmpY - verticalGap);
                }
                else
                {
                    tmpY = offy;
                }
            }
            else
            {
                if ((!verticalFlip && offy > temp) || (verticalFlip && offy < temp))
                {
                    tmpY = !verticalFlip ? temp - 1 : temp + 1;
                    startY = (float) (tmpY - verticalGap);
                }
                else
                {
                    tmpY = offy;
                }
            }
            if (sy != 0 && startY > endY - 3)
            {
                startY = endY - 3;
                tmpY = startY + verticalGap;
            }
            if (ey != 0 && endY < startY + 3)
            {
                endY = startY + 3;
            }
            // The offset is rewritten so the next step continues from the clamped Y.
            dragOffsetY = (float) (tmpY - anchorPoints[last].getY());
            height = endY - startY;
        }
        else
        {
            tmpY = offy;
        }
        // moveMorphPoint goes through dragPointBent, which rebuilds the box and offsets around the
        // new end.
        this.moveMorphPoint(last, tmpX, tmpY);
    }

    /**
     * 移动曲线连接符的端点
     */
    private final void moveStep(float sx, float sy, float ex, float ey)
    {
        // Edge deltas are applied first. The curve's end is then nudged, clamped and dragged
        // through moveMorphPoint.
        startX = startX + sx;
        startY = startY + sy;
        endX = endX + ex;
        endY = endY + ey;

        int last = pointCount() - 1;

        // The X offset takes ex when reversedX and horizonFlip agree, and sx otherwise. The Y
        // offset takes sy, or ey under verticalFlip.
        dragOffsetX += !reversedX && !horizonFlip ? ex
                : reversedX && horizonFlip ? ex : sx;
        dragOffsetY += !verticalFlip ? sy : ey;
        double offx = dragOffsetX;
        double offy = dragOffsetY;
        offx = anchorPoints[last].getX() + offx;
        offy = anchorPoints[last].getY() + offy;

        if (sx != 0 || ex != 0)
        {

            // The minimum width of 3 is kept. When the clamped edge carries the end, the end moves
            // to one gap outside it.
            if (sx != 0 && startX > endX - 3)
            {
                startX = endX - 3;
                if (reversedX && !horizonFlip || !reversedX && horizonFlip)
                {
                    offx = startX - horizontalGap;
                    dragOffsetX = offx - anchorPoints[last].getX();
                }
            }
            if (ex != 0 && endX < startX + 3)
            {
                endX = startX + 3;
                if (!reversedX && !horizonFlip || reversedX && horizonFlip)
                {
                    offx = endX + horizontalGap;
                    dragOffsetX = offx - anchorPoints[last].getX();
                }
            }
            width = endX - startX;
        }

        if (sy != 0 || ey != 0)
        {
            double temp = anchorPoints[0].getY();
            boolean flip = reversedY && !verticalFlip || !reversedY
                    && verticalFlip;
            // The end may not cross the start's Y. It snaps to the start's Y and the box top
            // follows.
            if (!flip && offy < temp || flip && offy > temp)
            {
                offy = temp;
                startY = (float) (offy - verticalGap);
                dragOffsetY = offy - anchorPoints[last].getY();
            }

            if (sy != 0 && startY > endY - 3)
            {
                startY = endY - 3;
            }
            // offy is always re-derived as startY + verticalGap, because the end sits verticalGap
            // below the box top.
            offy = startY + verticalGap;
            dragOffsetY = offy - anchorPoints[last].getY();

            if (ey != 0 && endY < startY + 3)
            {
                endY = startY + 3;
            }
            height = endY - startY;
        }
        // moveMorphPoint dispatches to dragPointElbow, which rebuilds the box around the end.
        moveMorphPoint(last, offx, offy);
    }

    /**
     * 移动两个点
     * 
     * @param dx1
     *            点1X的偏移值
     * @param dy1
     *            点1Y的偏移值
     * @param dx2
     *            点2X的偏移值
     * @param dy2
     *            点2Y的偏移值
     */
    public void translateBounds(float dx1, float dy1, float dx2, float dy2)
    {
        // Each edge takes its own delta: equal deltas move the box and unequal ones resize it.
        // width and height may go negative, and changeFlip handles that case.
        startX += dx1;
        startY += dy1;
        endX += dx2;
        endY += dy2;
        width = endX - startX;
        height = endY - startY;
        // setState(1) makes updateGeometry translate cutLine and arrowShape by the shift of the
        // min corner instead of rebuilding them.
        setState(1);
    }

    /**
     * @see app.shape.connector.FrameEdge#dragFinish(emo.interfaces.graphics.IBaseShape)
     */
    @Override
    public void dragFinish(IBaseShape dragCache)
    {
        // 同步 拖动的cache
        if (dragCache instanceof ElbowConnector)
        {
            // Geometry and flags are copied back from the drag preview.
            ElbowConnector shape = (ElbowConnector) dragCache;
            startX = shape.startX;
            startY = shape.startY;
            endX = shape.endX;
            endY = shape.endY;
            width = endX - startX;
            height = endY - startY;
            pathValid = true;
            // values is assigned by reference, so this object and the preview hold the same array
            // afterwards.
            values = shape.values;
            reversedX = shape.reversedX;
            reversedY = shape.reversedY;
            limitDistance = shape.limitDistance;
            midRatio = shape.midRatio;
            horizonFlip = shape.horizonFlip;
            verticalFlip = shape.verticalFlip;

            // setState(2) makes the next updateGeometry recompute minX/minY.
            setState(2);
        }
    }

    /**
     * 根据宽高设置翻转值
     */
    @Override
    public void changeFlip()
    {
        // A negative width or height means the end lies before the start. The matching flip is set
        // and the size is made positive. Example: startX 200, endX 100, width -100 become width
        // 100, startX 100, endX 200.
        if (width < 0)
        {// 开始结束点X颠倒，横着反转
            horizonFlip = true;
        }
        else
        {
            horizonFlip = false;
        }
        if (height < 0)
        {// 开始结束Y颠倒，竖着反转
            verticalFlip = true;
        }
        else
        {
            verticalFlip = false;
        }
        if (width < 0)
        {
            width = -width;
            startX = startX - width;
            endX = endX + width;
        }
        if (height < 0)
        {
            height = -height;
            startY = startY - height;
            endY = endY + height;
        }
    }

    /**
     * 复制几何属性
     */
    public void copyGeometry(IBaseShape source, int envShapeType)
    {
        // For a source of this class, the size, flags and style parameters are copied. The route
        // is then rebuilt for this object's style from the source's first and last points.
        if (source instanceof ElbowConnector)
        {// 相同类型
            ElbowConnector srcShape = (ElbowConnector) source;

            width = srcShape.width;
            height = srcShape.height;
            insertPending = false;
            reversedX = srcShape.reversedX;
            reversedY = srcShape.reversedY;

            horizonFlip = srcShape.horizonFlip;
            verticalFlip = srcShape.verticalFlip;

            bendAngle = srcShape.bendAngle;
            extraStyle = srcShape.extraStyle;
            verticalGap = srcShape.verticalGap;
            horizontalGap = srcShape.horizontalGap;
            useLimit = srcShape.useLimit;
            limitDistance = srcShape.limitDistance;
            fixedEnds = srcShape.fixedEnds;
            // midRatio is copied only when the styles match, because each style sets its own
            // default.
            if (srcShape.connectorType2 == connectorType2)
            {
                midRatio = srcShape.midRatio;
            }

            // The source's points are read through getMorphPoint, which may refresh its cache.
            Point2D[] srcPoints = srcShape.getMorphPoint();

            int len = srcPoints.length;
            // 获取开始和结束点位置
            double p0x = srcPoints[0].getX();
            double p0y = srcPoints[0].getY();
            double p1x = srcPoints[len - 1].getX();
            double p1y = srcPoints[len - 1].getY();
            // The fixed handle angle is taken from this object's bendAngle, which was just copied.
            int type = getAngleDegrees();

            switch (connectorType2)
            {
                case STYLE_LINE:
                    // For a line, the dominant axis decides. The end's Y, or its X, is snapped to
                    // the start, and the box is placed beside the end.
                    boolean isVentical = Math.abs(p1x - p0x) >= Math.abs(p1y - p0y);
                    if (isVentical)
                    {
                        startY = p0y <= p1y ? (float) (p0y + horizontalGap)
                                : (float) (p0y - horizontalGap - height);
                        p1y = p0y;

                        startX = p0x <= p1x ? (float) (p1x + verticalGap - width)
                                : (float) (p1x - verticalGap);
                    }
                    else
                    {
                        p1x = p0x;
                        // Here the side is chosen against the source's startX, not against the
                        // end.
                        startX = p1x < srcShape.startX ? (float) (p1x + horizontalGap)
                                : (float) (p1x - horizontalGap - width);

                        startY = p0y < p1y ? (float) (p1y + verticalGap - height)
                                : (float) (p1y - verticalGap);
                    }
                    endX = startX + width;
                    endY = startY + height;

                    setAdjust(0, (int) (((p0x - startX) / width) * coordWidth));
                    setAdjust(1, (int) (((p0y - startY) / height) * coordHeight));

                    setAdjust(2, (int) (((p1x - startX) / width) * coordWidth));
                    setAdjust(3, (int) (((p1y - startY) / height) * coordHeight));
                    break;
                case STYLE_ANGLED:
                    // For angled, the box goes beside the end. With an angle, the end's Y follows
                    // the slope from the start.
                    startX = p0x <= p1x ? (float) (p1x + horizontalGap)
                            : (float) (p1x - horizontalGap - width);

                    if (type != -1)
                    {
                        boolean flag = p0x > p1x ? true : false;
                        if (p0y <= p1y && flag || p0y > p1y && !flag)
                        {
                            type = -type;
                        }
                        p1y = (p1x - p0x) * Math.tan(type * Math.PI / 180.0)
                                + p0y;
                    }
                    startY = (float) (p1y - verticalGap);
                    endX = startX + width;
                    endY = startY + height;

                    setAdjust(0, (int) (((p0x - startX) / width) * coordWidth));
                    setAdjust(1, (int) (((p0y - startY) / height) * coordHeight));

                    setAdjust(2, (int) (((p1x - startX) / width) * coordWidth));
                    setAdjust(3, (int) (((p1y - startY) / height) * coordHeight));
                    break;
                case STYLE_ELBOW:
                {
                    // For an elbow, the box top goes verticalGap above the end. The bend X comes
                    // from the angle or midRatio, and the end is kept at least the limit beyond
                    // the bend.
                    startY = (float) (p1y - verticalGap);
                    endY = startY + height;
                    type = getAngleDegrees();
                    boolean flag = p0x > p1x ? true : false;
                    double bendX;

                    if (type != -1)
                    {
                        if (p0y <= p1y && flag || p0y > p1y && !flag)
                        {
                            type = -type;
                        }
                        bendX = (p1y - p0y) / Math.tan(type * Math.PI / 180.0)
                                + p0x;
                    }
                    else
                    {
                        bendX = p0x + (p1x - p0x) * midRatio;
                    }
                    double tmp = useLimit ? limitDistance : 0.0f;
                    if (!flag && bendX > p1x - tmp)
                    {
                        p1x = bendX + tmp;
                    }
                    else if (flag && bendX < p1x + tmp)
                    {
                        p1x = bendX - tmp;
                    }

                    startX = p0x <= p1x ? (float) (p1x + horizontalGap)
                            : (float) (p1x - horizontalGap - width);
                    endX = startX + width;
                    setAdjust(0, (int) (((p0x - startX) / width) * coordWidth));
                    setAdjust(1, (int) (((p0y - startY) / height) * coordHeight));
                    setAdjust(2, (int) (((bendX - startX) / width) * coordWidth));
                    setAdjust(4, (int) (((p1x - startX) / width) * coordWidth));
                    setAdjust(5, (int) (((p1y - startY) / height) * coordHeight));
                    // setAdj is called for slot 3 with slot 5's stored value, the end's Y offset.
                    setAdj(3, values[5]);
                    break;
                }
                case STYLE_CURVE:
                {
                    type = getAngleDegrees();
                    double bendY;

                    if (type != -1)
                    {
                        if (p0y < p1y && p0x > p1x || p0y > p1y && p0x < p1x)
                        {
                            type = -type;
                        }
                        // For a curve with an angle, the first control's Y follows the slope. The
                        // end's Y is clamped so it does not pass that control.
                        bendY = p0y + (p1x - p0x) * Math.tan(type * Math.PI / 180.0);

                        // 结束点不能越过弯点
                        if (p0y > p1y && p1y > bendY || p0y < p1y && p1y < bendY)
                        {
                            p1y = bendY;
                        }
                    }
                    else
                    {
                        bendY = p0y + (p1y - p0y) * midRatio;
                    }

                    double px;
                    // The controls go limitDistance beyond the end when useLimit is on, or 40
                    // otherwise, on the side away from the start.
                    double tmp = useLimit ? limitDistance : 40;
                    px = p0x < p1x ? p1x + tmp : p1x - tmp;

                    // 修改起始点的X
                    startX = p0x < p1x ? (float) (p1x - horizontalGap - width)
                            : (float) (p1x + horizontalGap);
                    // The box sits beside the end, with its top verticalGap above the end.
                    startY = (float) (p1y - verticalGap);
                    endX = startX + width;
                    endY = startY + height;

                    setAdjust(0, (int) (((p0x - startX) / width) * coordWidth));
                    setAdjust(1, (int) (((p0y - startY) / height) * coordHeight));
                    setAdjust(2, (int) (((px - startX) / width) * coordWidth));
                    setAdjust(3, (int) (((bendY - startY) / height) * coordHeight));
                    setAdjust(6, (int) (((p1x - startX) / width) * coordWidth));
                    setAdjust(7, (int) (((p1y - startY) / height) * coordHeight));

                    // setAdj is called for slot 4 with slot 2's value and for slot 5 with slot 7's
                    // value.
                    setAdj(4, values[2]);

                    setAdj(5, values[7]);
                    break;
                }
            }
        }
        else
        {// 其它类型的线，保证 start,end 是递增的关系

            // For any other source, its box is copied and normalized so start is less than or
            // equal to end on both axes, with the flips carried over.
            startX = source.getStartX();
            startY = source.getStartY();
            endX = source.getEndX();
            endY = source.getEndY();
            width = endX - startX;// 宽度
            height = endY - startY;// 高度

            horizonFlip = source.isHorizonFlip();
            verticalFlip = source.isVerticalFlip();

            if (width < 0)
            {// 横着反转
                startX = startX + width;
                endX = endX - width;
                width = -width;
            }
            if (height < 0)
            {// 竖着反转
                startY = startY + height;
                endY = endY - height;
                height = -height;
            }
            // For these four type codes, the source counts as having one morph point, and the
            // route is derived from it. Every other code keeps this connector's route and moves it
            // to the new box.
            boolean siguris = source.getType() == 61
                    || source.getType() == 62
                    || source.getType() == 63
                    || source.getType() == 106;
            double x;
            double y;

            if (!siguris)
            {
                switch (connectorType2)
                {
                    case STYLE_LINE:
                    {
                        // For a line, the end goes to the gap line at the box corner, and the
                        // start keeps its Y distance from the end.
                        morphPoints = getMorphPoint();

                        x = !horizonFlip ? startX - horizontalGap : endX + horizontalGap;
                        y = !verticalFlip ? startY + verticalGap : endY - verticalGap;

                        double firstY = morphPoints[0].getY() - morphPoints[1].getY() + y;

                        setAdjust(0, (int) (((x - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((firstY - startY) / getHeight()) * coordHeight));
                        setAdjust(2, (int) (((x - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((y - startY) / getHeight()) * coordHeight));
                        break;
                    }
                    case STYLE_ANGLED:
                    {
                        // For angled, the start keeps its X and Y distance from the end, which
                        // moves to the corner gap point.
                        morphPoints = getMorphPoint();
                        x = !horizonFlip ? startX - horizontalGap : endX + horizontalGap;
                        y = !verticalFlip ? startY + verticalGap : endY - verticalGap;

                        // 保持两个端点的相对位置
                        double firstX = morphPoints[0].getX() - morphPoints[1].getX() + x;
                        double firstY = morphPoints[0].getY() - morphPoints[1].getY() + y;

                        setAdjust(0, (int) (((firstX - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((firstY - startY) / getHeight()) * coordHeight));
                        setAdjust(2, (int) (((x - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((y - startY) / getHeight()) * coordHeight));
                        break;
                    }
                    case STYLE_ELBOW:
                    {
                        // For an elbow, every point is shifted by the end's displacement, so the
                        // route shape is kept.
                        morphPoints = getMorphPoint();

                        x = !horizonFlip ? startX - horizontalGap : endX + horizontalGap;
                        y = !verticalFlip ? startY + verticalGap : endY - verticalGap;

                        // 各点按结束点的位移平移
                        double dx = x - morphPoints[2].getX();
                        double dy = y - morphPoints[2].getY();

                        setAdjust(0, (int) (((dx + morphPoints[0].getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((dy + morphPoints[0].getY() - startY) / getHeight()) * coordHeight));
                        setAdjust(2, (int) (((dx + morphPoints[1].getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((dy + morphPoints[1].getY() - startY) / getHeight()) * coordHeight));

                        setAdjust(4, (int) (((x - startX) / getWidth()) * coordWidth));
                        setAdjust(5, (int) (((y - startY) / getHeight()) * coordHeight));
                        break;
                    }
                    case STYLE_CURVE:
                    {
                        // For a curve, all four points are shifted by the end's displacement in
                        // the same way.
                        morphPoints = getMorphPoint();

                        x = horizonFlip ? startX - horizontalGap : endX + horizontalGap;
                        y = !verticalFlip ? startY + verticalGap : endY - verticalGap;

                        // 各点按结束点的位移平移
                        double dx = x - morphPoints[3].getX();
                        double dy = y - morphPoints[3].getY();

                        setAdjust(0, (int) (((dx + morphPoints[0].getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((dy + morphPoints[0].getY() - startY) / getHeight()) * coordHeight));
                        setAdjust(2, (int) (((dx + morphPoints[1].getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((dy + morphPoints[1].getY() - startY) / getHeight()) * coordHeight));

                        setAdjust(4, (int) (((dx + morphPoints[2].getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(5, (int) (((dy + morphPoints[2].getY() - startY) / getHeight()) * coordHeight));

                        setAdjust(6, (int) (((x - startX) / getWidth()) * coordWidth));
                        setAdjust(7, (int) (((y - startY) / getHeight()) * coordHeight));
                        break;
                    }
                }
            }
            else
            {// 源图形只有一个变形点
                // The source's single morph point d and the box center become the route's two
                // ends.
                float centerX = (startX + endX) / 2.0f;
                float centerY = (startY + endY) / 2.0f;

                Point2D d = source.getMorphPoint()[0];
                double anchorX;
                double anchorY;
                switch (connectorType2)
                {
                    case STYLE_LINE:
                    {
                        // For a line, the reversed flags come from d's side of the center,
                        // inverted under each flip. The dominant axis then chooses which
                        // coordinate of the corner is snapped to d.
                        anchorX = (d.getX() - centerX);
                        anchorY = (d.getY() - centerY);
                        // 变形点在中心点右边则X反转
                        reversedX = d.getX() > centerX ? true : false;
                        if (horizonFlip)
                        {
                            reversedX = !reversedX;
                        }
                        reversedY = d.getY() > centerY ? true : false;
                        if (verticalFlip)
                        {
                            reversedY = !reversedY;
                        }

                        if (Math.abs(anchorX) >= Math.abs(anchorY))
                        {
                            centerY = (float) d.getY();
                            startY = reversedY && verticalFlip || !reversedY
                                    && !verticalFlip ? (float) (centerY
                                    + horizontalGap)
                                    : (float) (centerY - horizontalGap - height);
                            startX = reversedX && horizonFlip || !reversedX
                                    && !horizonFlip ? (float) (centerX
                                    + verticalGap - width)
                                    : (float) (centerX - verticalGap);
                        }
                        else
                        {
                            centerX = (float) d.getX();
                            startX = reversedX && horizonFlip || !reversedX
                                    && !horizonFlip ? (float) (centerX
                                    + horizontalGap)
                                    : (float) (centerX - horizontalGap - width);
                            startY = reversedY && verticalFlip || !reversedY
                                    && !verticalFlip ? (float) (centerY
                                    + verticalGap - height)
                                    : (float) (centerY - verticalGap);
                        }
                        endX = startX + width;
                        endY = startY + height;

                        setAdjust(0, (int) (((d.getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((d.getY() - startY) / getHeight()) * coordHeight));
                        setAdjust(2, (int) (((centerX - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((centerY - startY) / getHeight()) * coordHeight));
                    }
                        break;
                    case STYLE_ANGLED:
                        // For angled, the box is placed beside the center according to the
                        // reversed flags, and d becomes the start.
                        reversedX = d.getX() > centerX ? true : false;
                        if (horizonFlip)
                        {
                            reversedX = !reversedX;
                        }
                        reversedY = d.getY() > centerY ? true : false;
                        if (verticalFlip)
                        {
                            reversedY = !reversedY;
                        }
                        startX = reversedX && horizonFlip || !reversedX
                                && !horizonFlip ? (float) (centerX
                                + horizontalGap)
                                : (float) (centerX - width - horizontalGap);

                        startY = reversedY && verticalFlip || !reversedY
                                && !verticalFlip ? (float) (centerY
                                + verticalGap - height)
                                : (float) (centerY - verticalGap);

                        endX = startX + width;
                        endY = startY + height;

                        setAdjust(0, (int) (((d.getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((d.getY() - startY) / getHeight()) * coordHeight));

                        setAdjust(2, (int) (((centerX - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((centerY - startY) / getHeight()) * coordHeight));
                        break;
                    case STYLE_ELBOW:
                        // For an elbow, the box top goes verticalGap above the center, and the
                        // bend X is halfway between d and the center.
                        reversedX = d.getX() > centerX ? true : false;
                        if (horizonFlip)
                        {
                            reversedX = !reversedX;
                        }
                        reversedY = d.getY() > centerY ? true : false;
                        if (verticalFlip)
                        {
                            reversedY = !reversedY;
                        }

                        startY = centerY - verticalGap;
                        startX = reversedX && horizonFlip || !reversedX
                                && !horizonFlip ? (float) (centerX
                                + horizontalGap)
                                : (float) (centerX - horizontalGap - width);
                        endX = startX + width;
                        endY = startY + height;

                        setAdjust(0, (int) (((d.getX() - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((d.getY() - startY) / getHeight()) * coordHeight));

                        setAdjust(2, (int) ((((centerX + d.getX()) / 2.0) - startX) / getWidth() * coordWidth));
                        setAdjust(3, (int) (((centerY - startY) / getHeight()) * coordHeight));

                        setAdjust(4, (int) (((centerX - startX) / getWidth()) * coordWidth));
                        setAdjust(5, (int) (((centerY - startY) / getHeight()) * coordHeight));
                        break;
                    case STYLE_CURVE:
                        // For a curve, reversedX is cleared. The controls' Y is the midpoint of d
                        // and the center, and theta is the angle of the line from d to the center.
                        reversedX = false;
                        reversedY = d.getY() > centerY ? true : false;
                        if (verticalFlip)
                        {
                            reversedY = !reversedY;
                        }

                        double endC = d.getX();
                        double endF = d.getY();

                        double midC = (endF + centerY) / 2.0;
                        // 两个点之间连线和X轴的夹角,范围[-pi,pi]
                        double theta = Math.atan2((centerY - endF),
                                (centerX - endC));

                        double sC;
                        if (endC < centerX)
                        {
                            // The controls' X is derived from theta. For d left of the center, the
                            // half-angle tangent is used; otherwise the full-angle tangent is
                            // used.
                            sC = (midC - endF) / Math.tan(theta / 2.0) + endC;
                        }
                        else
                        {
                            sC = endC + (endF - midC) / Math.tan(theta);
                        }
                        // The box is always placed left of the center, with its top verticalGap
                        // above it.
                        startX = centerX - horizontalGap - width;
                        startY = centerY - verticalGap;
                        endX = startX + width;
                        endY = startY + height;

                        setAdjust(0, (int) (((endC - startX) / getWidth()) * coordWidth));
                        setAdjust(1, (int) (((endF - startY) / getHeight()) * coordHeight));

                        setAdjust(2, (int) (((sC - startX) / getWidth()) * coordWidth));
                        setAdjust(3, (int) (((midC - startY) / getHeight()) * coordHeight));

                        setAdjust(4, (int) (((sC - startX) / getWidth()) * coordWidth));
                        setAdjust(5, (int) (((centerY - startY) / getHeight()) * coordHeight));

                        setAdjust(6, (int) (((centerX - startX) / getWidth()) * coordWidth));
                        setAdjust(7, (int) (((centerY - startY) / getHeight()) * coordHeight));
                        break;
                }
            }
            // pathValid makes the new offsets take effect, and insertPending false stops later
            // type changes from resetting them.
            pathValid = true;
            insertPending = false;
        }
        // 复制箭头样式
        if (source.isArrowOK() && isArrowOK())
        {
            // Arrow styles and sizes are copied only when both shapes accept arrows. This class
            // always accepts them.
            setBeginArrowStyle(source.getBeginArrowStyle());
            setBeginArrowSize(source.getBeginArrowSize());

            setEndArrowStyle(source.getEndArrowStyle());
            setEndArrowSize(source.getEndArrowSize());

        }
    }

    /**
     * 深拷贝
     * 
     * @see java.lang.Object#clone()
     */
    @Override
    public Object clone()
    {
        // After super.clone, linePath is cloned and reversedPath cleared, so the copy shares
        // neither path with this object.
        ElbowConnector shape = (ElbowConnector) super.clone();
        shape.linePath = linePath == null ? null : (GeneralPath) linePath.clone();
        shape.reversedPath = null;
        return shape;
    }

    /**
     * 是否能设置三维效果
     * 
     * @see app.shape.connector.FrameEdge#canMake3D()
     */
    @Override
    public boolean canMake3D()
    {
        // Connectors of this class never offer 3D effects.
        return false;
    }

    /**
     * 是否有箭头属性
     * 
     * @see app.shape.connector.FrameEdge#isArrowOK()
     */
    @Override
    public boolean isArrowOK()
    {
        // Always true, so copyGeometry copies arrow styles whenever the source also accepts
        // arrows.
        return true;
    }

    /**
     * 用来绑定连接符使用,[0]--[4]
     * 
     * @see app.shape.connector.FrameEdge#getConnectorPoints()
     */
    @Override
    public Point2D[] getConnectorPoints()
    {
        // Returns five glue points: the midpoints of the four box edges plus the first morph
        // point. The array is created once and updated on every call.
        if (connectorPoints == null)
        {
            connectorPoints = new Point2D.Double[5];
            for (int i = 0; i < 5; i++)
            {
                connectorPoints[i] = new Point2D.Double();
            }
        }

        // 上/左/下/右 四边中点
        connectorPoints[0].setLocation((startX + endX) / 2, startY);
        // Example: a box from (0,0) to (100,50) gives top (50,0), left (0,25), bottom (50,50) and
        // right (100,25).
        connectorPoints[1].setLocation(startX, (startY + endY) / 2);
        connectorPoints[2].setLocation((startX + endX) / 2, endY);
        connectorPoints[3].setLocation(endX, (startY + endY) / 2);
        Point2D t[] = getMorphPoint();
        // Point 4 is refreshed from the first route point on each call.
        connectorPoints[4].setLocation(t[0]); // 第一个变形点
        return connectorPoints;
    }

    /** DOORS */
    @Override
    public int getDoorsObjectType()
    {
        return 0x001C2000;
    }

    @Override
    public int getInternalType()
    {
        // Both type accessors return the same constant.
        return 0x001C2000;
    }

    // ----------------------------------------------------读写文档相关方法------------------------------------------

    /**
     * 保存操作之前，换算成点值，为存储做准备
     * 
     * @see app.shape.connector.FrameEdge#adjustBeforeSave(emo.doors.DoorData,
     *      int, int)
     */
    @Override
    public void adjustBeforeSave(DoorData data, int istart, int iend)
    {
        // The three pixel lengths are divided by POINT_TO_PIXEL for storage. adjustAfterSave
        // multiplies them back, so the two calls must always come in pairs.
        horizontalGap /= DlgUtility.POINT_TO_PIXEL;
        verticalGap /= DlgUtility.POINT_TO_PIXEL;
        limitDistance /= DlgUtility.POINT_TO_PIXEL;
    }

    /**
     * 读取之后操作，准备绘制文档显示
     * 
     * @see app.shape.connector.FrameEdge#adjustAfterOpen(emo.doors.DoorData,
     *      int, int)
     */
    @Override
    public void adjustAfterOpen(DoorData data, int istart, int iend)
    {
        // The superclass runs first, then the lengths are scaled to pixels.
        super.adjustAfterOpen(data, istart, iend);
        horizontalGap *= DlgUtility.POINT_TO_PIXEL;
        verticalGap *= DlgUtility.POINT_TO_PIXEL;
        limitDistance *= DlgUtility.POINT_TO_PIXEL;

        // A style outside 1 to 4 read from a file falls back to STYLE_LINE.
        if (connectorType2 < 1 || connectorType2 > 4)
        {
            connectorType2 = STYLE_LINE;
        }
    }

    /**
     * 保存之后，换算回像素值，为画图做准备
     * 
     * @see app.shape.connector.FrameEdge#adjustAfterSave(emo.doors.DoorData, int,
     *      int)
     */
    @Override
    public void adjustAfterSave(DoorData data, int istart, int iend)
    {
        // This undoes adjustBeforeSave, so the in-memory lengths are back in pixels for drawing.
        horizontalGap *= DlgUtility.POINT_TO_PIXEL;
        verticalGap *= DlgUtility.POINT_TO_PIXEL;
        limitDistance *= DlgUtility.POINT_TO_PIXEL;
    }

    /**
     * 获取存储的byte数组
     * 
     * @see app.shape.connector.FrameEdge#getBytes(emo.doors.DoorData, int)
     */
    @Override
    public byte[] getBytes(DoorData data, int version)
    {
        // Lengths are converted to points before the superclass writes its part, and converted
        // back after the fields below are written.
        adjustBeforeSave(data, -1, -1);
        byte[] buffer = super.getBytes(data, version);
        ByteWriter buff = new ByteWriter();
        if (buffer != null)
        {
            buff.write(buffer);
        }

        // Each field is appended at the current end as a 4-byte int, written into the four bytes
        // just reserved at buff.length - 4. Floats are stored as floatToIntBits and booleans as 1
        // or 0.
        buff.reserve(4);
        // 每个属性写入定长四个字节
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, (reversedX ? 1 : 0));
        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, (reversedY ? 1 : 0));

        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, connectorType2);
        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, bendAngle);
        buff.reserve(4);
        // horizontalGap is stored in points at this moment, as set by adjustBeforeSave.
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, Float.floatToIntBits(horizontalGap));

        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, extraStyle);
        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, Float.floatToIntBits(verticalGap));

        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, (useLimit ? 1 : 0));
        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, Float.floatToIntBits(limitDistance));
        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, (showOutline ? 1 : 0));

        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, (fixedEnds ? 1 : 0));
        buff.reserve(4);
        BinaryCodec.writeInt(buff.buffer, buff.length - 4, (extendEnd ? 1 : 0));
        // midRatio alone takes 8 bytes, as its double bits. Twelve ints plus this long add 56
        // bytes after the superclass data, in this fixed order.
        buff.reserve(8);
        BinaryCodec.putLong(buff.buffer, buff.length - 8, Double.doubleToLongBits(midRatio));

        // The lengths are restored to pixels before returning.
        adjustAfterSave(data, -1, -1);

        return buff.toByteArray();
    }

    @Override
    public Shape getOutlinePath(ISolidObject nothing)
    {
        // Without arrows, the outline is the normalized box plus linePath. textRect and linePath
        // must already exist, which a prior buildShape guarantees.
        if (!hasArrow())
        {
            if (outline == null)
            {
                outline = new GeneralPath();
            }
            else
            {
                outline.reset();
            }
            textRect.setFrame(Math.min(startX, endX), Math.min(startY, endY), Math.abs(endX - startX), Math.abs(endY - startY));

            outline.append(textRect, false);
            outline.append(getLineGeneralPath(), false);
            return outline;
        }
        else
        {
            // With arrows, the superclass builds the outline.
            return super.getOutlinePath(nothing);
        }
    }

    @Override
    public float getWidth()
    {
        // While inserting, this object's raw width is returned; otherwise the superclass value is
        // used.
        if (!inserting)
        {
            return super.getWidth();
        }
        return width;
    }

    @Override
    public float getHeight()
    {
        // Same rule as getWidth, for the height.
        if (!inserting)
        {
            return super.getHeight();
        }
        return height;
    }

    /**
     * 根据状态更新最小坐标，整体移动时同时平移裁剪线和箭头形状
     */
    @Override
    protected void updateGeometry()
    {
        // stateFlag 2 marks a route change and just recomputes minX/minY. stateFlag 1 marks a
        // whole-box move, which also translates cutLine and arrowShape unless arrowChanged is set.
        // Any other state does nothing.
        if (stateFlag == 2)
        {
            minX = startX < endX ? startX : endX;
            minY = startY < endY ? startY : endY;
            changed = false;
            stateFlag = 0;
        }
        else if (stateFlag == 1)
        {
            if (!arrowChanged)
            {
                // The shift is the change of the min corner. Example: moving from (10,10) to
                // (15,12) translates by (5,2).
                float dx = (startX < endX ? startX : endX) - minX;
                float dy = (startY < endY ? startY : endY) - minY;
                // setToTranslation fully replaces the shared transform's matrix, so no earlier
                // state carries over.
                AffineTransform transform = ShapeObjectUtils.getSharedTransform();
                transform.setToTranslation(dx, dy);
                if (cutLine != null)
                {
                    ((GeneralPath) cutLine).transform(transform);
                }
                if (arrowShape != null)
                {
                    arrowShape.transform(transform);
                }
            }
            // minX and minY are updated only after the translation, because dx and dy need the old
            // values.
            minX = startX < endX ? startX : endX;
            minY = startY < endY ? startY : endY;
            changed = false;
            stateFlag = 0;
        }
    }
}
