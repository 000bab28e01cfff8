/*
 * Builds and draws a three-dimensional band for one chart item from its data points. prepare
 * resolves the fill and line format indexes. layoutCorners then places two rows of corner points
 * offset in depth, buildFaces turns them into two outline faces, two end faces and strip faces and
 * colors them through applyColors, and sortFaces orders the strips from far to near. The shared
 * corners and faces arrays are filled in that order, and the painting, selection and side-point
 * methods only read the built faces, so they need prepare to have run. paint draws the faces in
 * one pass, while paintPart splits the same faces into layers chosen by the rotation angle and
 * axis mode.
 */
package app.chart.surface;

import emo.chart.control.AxisDescriptor;
import emo.chart.control.ChartAccess;
import emo.chart.control.ChartControl;
import app.chart.data.ChartUtil;
import game.commonkit.CommonKit;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

/**
 * 由控制点生成各个面并绘制的三维图形元素。<br>
 */
public class CurvedSurfaceRenderer extends ShapeBase {
    /**
     * 读取边框格式，并重新计算控制点和各个面。<br>
     */
    @Override
    public void prepare() {
        ChartControl chartControl = host.getControl();
        // Packs itemIndex above the low 16 bits and adds subIndex, so itemIndex 2 with subIndex 5
        // gives 131077; the two parts stay apart only while subIndex is below 65536.
        int lDataPointId = (itemIndex << 16) + subIndex;
        // This read is keyed by itemIndex alone and serves only as the fallback for the read keyed
        // by the combined point id just below.
        int lFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIndex, 66);
        fillIndex = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, lDataPointId, 68);
        // -1 from the per-point read means the point has no value of its own, so the item-level
        // value is kept; any other result, 0 included, overrides it.
        if (fillIndex == -1) {
            fillIndex = lFormat;
        }
        // lFormat is reused for the second pair of reads, and the same fallback rule then yields
        // lineIndex.
        lFormat = CommonKit.read(chartControl.document, chartControl.chartIndex, 655360, itemIndex, 72);
        lineIndex = CommonKit.read(chartControl.document, chartControl.chartIndex, 327680, lDataPointId, 74);
        if (lineIndex == -1) {
            lineIndex = lFormat;
        }
        // loadParams runs before layoutCorners; layoutCorners then reads points, group and host
        // values, and leaves corners null when there are no points.
        loadParams();
        layoutCorners();
        // The next three calls need corners. buildFaces fills faces and colors them, and sortFaces
        // then reorders only the strip faces, so each color moves along with its face.
        if (corners != null) {
            transformPoints();
            buildFaces();
            sortFaces();
        }
    }

    /**
     * 从数据点的三维坐标计算前后两组控制点的三维坐标。<br>
     * 每组的前半部分是底边的点，后半部分按倒序是顶边的点。<br>
     */
    @Override
    protected void layoutCorners() {
        // With no data points there is nothing to build, and corners stays null.
        if (points == null) {
            return;
        }
        int i;
        int k;

        // The value from getOriginX selects the layout: 3 uses the host width and the axis base
        // value, and every other value uses the row depth and the value ranges from access.
        int chartType = host.getControl().getOriginX();
        double d = 0;
        if (chartType == 3) {
            // d is half the band depth: the depth share divided by twice one plus the gap ratio. A
            // width of 200, a depth of 100 percent and a gap of 150 give 200 / (2 * 2.5) = 40.
            d = (host.getWidth() * host.getView().getDepthPercent() / 100.0) / (2 * (1 + host.getView().getGapDepth() / 100.0));
        } else {
            // The same half-depth rule applied to the row depth: a row depth of 100 and a gap of
            // 150 give 100 / 5 = 20.
            d = host.getRowDepth() /
                    (2 * (1 + host.getView().getGapDepth() / 100.0));
        }

        // Each corner row holds twice this count: one bottom corner and one top corner per data
        // point.
        int pointNum = points.length;
        // The arrays are made only on the first call. Later calls reuse the Point3D objects and
        // overwrite them through set, so the row length stays at twice the point count of that
        // first call.
        if (corners == null) {
            corners = new Point3D[2][pointNum * 2];
            for (i = 0; i < 2; i++) {
                for (k = 0; k < pointNum * 2; k++) {
                    corners[i][k] = new Point3D();
                }
            }
        }
        // The base value is read once and used only in the chart type 3 branch.
        double dBaseValue = host.getControl().getAuxHandles().getAxis(0).getBaseValue();

        // Row 0 is placed at z - d and row 1 at z + d, so the band is 2d deep around each point's
        // z.
        for (i = 0; i < 2; i++) {
            // First half of each row: the bottom edge in point order, so index k holds point k.
            for (k = 0; k < pointNum; k++) {
                double x = 0, y = 0, z = 0;
                // Bottom edge y: chart type 3 uses the scaled base value for every point.
                // Otherwise a group at or below 0 uses the scaled 0.0, and a positive group takes
                // the lower bound of its value range at point k.
                if (chartType == 3) {
                    y = host.scaleX(dBaseValue);
                } else {
                    if (group <= 0) {
                        y = host.scaleX(0.0);
                    } else {
                        y = access.getValueRange(group, k)[0];
                    }
                }
                x = points[k].getX();
                z = i == 0 ? points[k].getZ() - d : points[k].getZ() + d;
                corners[i][k].set(x, y, z);
            }
            // Second half: the top edge walked backward with o = 2n - k - 1. With 3 points, k = 3,
            // 4, 5 read points 2, 1, 0, so each row runs along the bottom and back along the top.
            for (k = pointNum; k < pointNum * 2; k++) {
                double x = 0, y = 0, z = 0;
                int o = pointNum * 2 - k - 1;
                // Top edge: for chart type 3, the data point's own y. Otherwise, the upper bound
                // of the value range. A group at or below 0 reads range 0.
                if (chartType == 3) {
                    y = points[o].getY();
                } else {
                    if (group <= 0) {
                        y = access.getValueRange(0, o)[1];
                    } else {
                        y = access.getValueRange(group, o)[1];
                    }
                }
                // x and z come from the same point o as y, so each top corner at index 2n - 1 - o
                // sits above the bottom corner of point o.
                x = points[o].getX();
                z = i == 0 ? points[o].getZ() - d : points[o].getZ() + d;
                corners[i][k].set(x, y, z);
            }
        }
    }

    /**
     * 从控制点生成各个面：0、1 为前后两个面，2、3 为两个端面，<br>
     * 从 4 开始为侧面。生成后调用<code>applyColors()</code>上色。<br>
     */
    @Override
    protected void buildFaces() {
        if (corners == null) {
            return;
        }
        // The screen origin and scale are captured once and passed to every Face built here.
        double originX = host.getBaseX();
        double originY = host.getBaseY();
        double scl = scale;
        // pointNum here is the length of the first data row. The series checks below compare
        // group against this count.
        int pointNum = access.getData()[0].length;
        boolean bHasHiddenLegendKey = false;
        boolean bNextHasHiddenLegendKey = false;

        // The visible series ids decide whether this band or the next visible band has its flag
        // set. applyColors repeats the same test, so both methods take the same branch.
        int[] series = ChartUtil.getVisibleIds(host.getControl().document,
                host.getControl().chartIndex, 0);
        // With no list, a single visible series or chart type 3, both flags stay false.
        if (series == null || series.length <= 1 || host.getControl().getOriginX() == 3) {
            bHasHiddenLegendKey = false;
        } else {
            int seriesNum = series.length;
            // The flag for this item's own fill index is read first; the next visible series is
            // checked only when that flag is clear.
            bHasHiddenLegendKey = CommonKit.read(host.getControl().document, 268435479, fillIndex, -210) == 1;
            if (!bHasHiddenLegendKey) {

                int i;
                // Finds this item in the visible list and stops at the first match. When the item
                // is the last entry there is no next series, so the flag stays false.
                for (i = 0; i < seriesNum; i++) {
                    if (itemIndex == series[i] && i != seriesNum - 1) {
                        int framecolor;
                        // 取下一个系列的格式
                        int lSeriesId = series[i + 1];
                        // Uses the same id packing and -1 fallback as prepare, applied to the next
                        // series to get its fill index.
                        int lDataPointId = (lSeriesId << 16) + subIndex;

                        int lFormat = CommonKit.read(host.getControl().document,
                                host.getControl().chartIndex,
                                655360,
                                lSeriesId,
                                66);

                        framecolor = CommonKit.read(host.getControl().document,
                                host.getControl().chartIndex,
                                327680,
                                lDataPointId,
                                68);

                        if (framecolor == -1) {
                            framecolor = lFormat;
                        }
                        // The next series' flag alone can switch this band to the full face set
                        // below.
                        bNextHasHiddenLegendKey = CommonKit.read(host.getControl().document, 268435479, framecolor, -210) == 1;
                        break;
                    }
                }
            }
        }

        // Full band: front and back outlines, two end faces, and one strip for each bottom segment
        // and each top segment. It is used when rows have fewer than two points, for chart type 3,
        // or when either flag is set.
        if (pointNum < 2 || (host.getControl().getOriginX() == 3) ||
                bNextHasHiddenLegendKey ||
                bHasHiddenLegendKey) {
            // mm is the row length, twice the point count, and nn is the point count. With 3
            // points, mm = 6, nn = 3, and the array holds (3 - 1) * 2 + 4 = 8 faces.
            int mm = corners[0].length;
            int nn = mm / 2;
            // The array is made only when absent and is reused afterwards, so its length is fixed
            // by the branch taken on the first build.
            if (faces == null) {
                faces = new Face[(nn - 1) * 2 + 4];
            }
            // Faces 0 and 1 are the whole outlines of row 0 and row 1.
            faces[0] = new Face(corners[0], originX, originY, scl);
            faces[1] = new Face(corners[1], originX, originY, scl);

            // Face 2 joins the last point's bottom corner nn - 1 and top corner nn across both
            // rows.
            Point3D[] points = new Point3D[4];
            points[0] = corners[0][nn];
            points[1] = corners[0][nn - 1];
            points[2] = corners[1][nn - 1];
            points[3] = corners[1][nn];
            faces[2] = new Face(points, originX, originY, scl);
            // Face 3 joins the first point's top corner mm - 1 and bottom corner 0 across both
            // rows.
            points = new Point3D[4];
            points[0] = corners[0][mm - 1];
            points[1] = corners[0][0];
            points[2] = corners[1][0];
            points[3] = corners[1][mm - 1];
            faces[3] = new Face(points, originX, originY, scl);

            // Strips start at slot 4, and kk keeps counting so the top-edge strips follow the
            // bottom-edge ones.
            int kk = 4;
            //画左侧面
            for (int i = 1; i < nn; i++) {
                // Each strip links corners i - 1 and i in row 0 with the same pair in row 1.
                // Running i from 1 to nn - 1 covers the nn - 1 bottom segments.
                points = new Point3D[4];
                points[0] = corners[0][i - 1];
                points[1] = corners[0][i];
                points[2] = corners[1][i];
                points[3] = corners[1][i - 1];
                faces[kk] = new Face(points, originX, originY, scl);
                kk++;
            }
            //画右侧面
            for (int i = nn + 1; i < mm; i++) {
                // Running i from nn + 1 to mm - 1 covers the nn - 1 top segments, which fill the
                // slots from 4 + (nn - 1) onward.
                points = new Point3D[4];
                points[0] = corners[0][i - 1];
                points[1] = corners[0][i];
                points[2] = corners[1][i];
                points[3] = corners[1][i - 1];
                faces[kk] = new Face(points, originX, originY, scl);
                kk++;
            }
            //上色
            applyColors();
            // Returning here skips the group-based branches below.
            return;
        }
        //首个或最后一个系列只生成一侧的侧面
        if ((group == 0) || (group == pointNum - 1)) {

            // Edge bands get the four base faces plus one edge of strips: group 0 gets the
            // bottom-edge strips and group pointNum - 1 the top-edge strips, 4 + (nn - 1) faces in
            // all.
            int mm = corners[0].length;
            int nn = mm / 2;
            if (group == 0) {
                if (faces == null) {
                    faces = new Face[4 + (nn - 1)];
                }
                faces[0] = new Face(corners[0], originX, originY, scl);
                faces[1] = new Face(corners[1], originX, originY, scl);

                Point3D[] points = new Point3D[4];
                points[0] = corners[0][nn];
                points[1] = corners[0][nn - 1];
                points[2] = corners[1][nn - 1];
                points[3] = corners[1][nn];
                faces[2] = new Face(points, originX, originY, scl);
                points = new Point3D[4];
                points[0] = corners[0][mm - 1];
                points[1] = corners[0][0];
                points[2] = corners[1][0];
                points[3] = corners[1][mm - 1];
                faces[3] = new Face(points, originX, originY, scl);

                //画左侧面
                int kk = 4;
                for (int i = 1; i < nn; i++) {
                    points = new Point3D[4];
                    points[0] = corners[0][i - 1];
                    points[1] = corners[0][i];
                    points[2] = corners[1][i];
                    points[3] = corners[1][i - 1];
                    faces[kk] = new Face(points, originX, originY, scl);
                    kk++;
                }
            } else {

                // The last group's array is the same size as group 0's, but its strips come from
                // the top-edge segments.
                if (faces == null) {
                    faces = new Face[4 + (nn - 1)];
                }
                faces[0] = new Face(corners[0], originX, originY, scl);
                faces[1] = new Face(corners[1], originX, originY, scl);

                Point3D[] points = new Point3D[4];
                points[0] = corners[0][nn];
                points[1] = corners[0][nn - 1];
                points[2] = corners[1][nn - 1];
                points[3] = corners[1][nn];
                faces[2] = new Face(points, originX, originY, scl);
                points = new Point3D[4];
                points[0] = corners[0][mm - 1];
                points[1] = corners[0][0];
                points[2] = corners[1][0];
                points[3] = corners[1][mm - 1];
                faces[3] = new Face(points, originX, originY, scl);

                //画右侧面
                int kk = 4;
                for (int i = nn + 1; i < mm; i++) {
                    points = new Point3D[4];
                    points[0] = corners[0][i - 1];
                    points[1] = corners[0][i];
                    points[2] = corners[1][i];
                    points[3] = corners[1][i - 1];
                    faces[kk] = new Face(points, originX, originY, scl);
                    kk++;
                }

            }

        } else {
            // Any other group keeps only the two outlines and the two end faces. The strip loops
            // in paint and paintPart and the sort in sortFaces then have nothing to process.
            int mm = corners[0].length;
            int nn = mm / 2;
            if (faces == null) {
                faces = new Face[4];
            }
            faces[0] = new Face(corners[0], originX, originY, scl);
            faces[1] = new Face(corners[1], originX, originY, scl);

            Point3D[] points = new Point3D[4];
            points[0] = corners[0][nn];
            points[1] = corners[0][nn - 1];
            points[2] = corners[1][nn - 1];
            points[3] = corners[1][nn];
            faces[2] = new Face(points, originX, originY, scl);
            points = new Point3D[4];
            points[0] = corners[0][mm - 1];
            points[1] = corners[0][0];
            points[2] = corners[1][0];
            points[3] = corners[1][mm - 1];
            faces[3] = new Face(points, originX, originY, scl);

        }

        // Colors are applied once the faces exist and before prepare sorts the strips.
        applyColors();
    }

    /**
     * 绘制第一个面的关键点，以便用鼠标选择图表。<br>
     *
     * @param g
     * @param factorX
     * @param factorY
     */
    @Override
    public void paintSelection(Graphics g, float factorX, float factorY) {
        // There is nothing to mark before buildFaces has run.
        if (faces == null || faces[0] == null) {
            return;
        }
        // s is half the marker size in unscaled pixels.
        int s = 3;
        // Markers are placed on the vertices of the row-0 outline.
        Point3D[] ps = faces[0].getVertices();
        for (int i = 0; i < ps.length; i++) {
            // Screen position is the screen coordinate times scale, offset from the host base with
            // y flipped, shifted by s to center the marker, then multiplied by the factor. screenX
            // 10, scale 2, baseX 50 and factorX 1.5 give (20 + 50 - 3) * 1.5 = 100.
            ChartAccess.drawMarker(g,
                    (int) ((ps[i].getScreenX() * scale + host.getBaseX() - s) * factorX),
                    (int) ((host.getBaseY() - ps[i].getScreenY() * scale - s) * factorY),
                    (int) (s * 2 * factorX), (int) (s * 2 * factorY));
        }
    }

    /**
     * 绘制曲面图形。<br>
     * @see ShapeBase#paintPart
     */
    @Override
    public void paintPart(Graphics g, boolean acrossChart, int referenceOrigin,
                             float factorX, float factorY, int layer) {
        // layer 0 draws end and outline faces, layer 1 draws the strips, and any other value draws
        // the remaining end and outline faces, each picked by the rotation angle.
        if (faces == null) {
            return;
        }
        int view;
        int angle;
        ChartControl chartControl = host.getControl();
        // view is passed unchanged to every Face.draw call.
        view = CommonKit.getViewMode(chartControl.document,
                chartControl.chartIndex);
        angle = host.getView().getRotation();
        // Bit 7 of this value changes which faces are drawn in the branches for angles outside the
        // 90 to 270 range.
        int smpbl_value = CommonKit.read(chartControl.document,
                chartControl.chartIndex, 131072, 0, 29, -140);
        boolean bFaceColorReverted = CommonKit.isBitSet(smpbl_value, 7);
        if (layer == 0) {
            // Only angles strictly between 90 and 270 take this branch; 90, 270 and every other
            // angle take the else branch.
            if ((angle > 90 && angle < 270)) {
                if (host.getView().isRightAngleAxes()) {
                    // With right-angle axes, angles below 180 draw face 3 and then face 1, and
                    // angles from 180 up draw face 2 and then face 1.
                    if (angle < 180) {
                        faces[3].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                        faces[1].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    } else {
                        faces[2].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                        faces[1].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    }
                } else {
                    // Without right-angle axes, one end face is drawn, face 2 above 180 and face 3
                    // otherwise, followed by face 0.
                    if (angle > 180) {
                        faces[2].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    } else {
                        faces[3].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    }
                    faces[0].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
            } else {
                // Outside the range, angles above 180 draw face 2, and other angles draw face 1
                // when bit 7 is set and face 3 when it is clear. The second draw is face 2 when
                // the bit is set and face 1 when it is clear.
                if (angle > 180) {
                    faces[2].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                } else {
                    if (bFaceColorReverted) {
                        faces[1].draw(chartControl.document, chartControl.chartIndex, g,
                                itemIndex, -9, fillIndex, lineIndex,
                                acrossChart, referenceOrigin, view, factorX, factorY, true);
                    } else {
                        faces[3].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    }
                }
                if (bFaceColorReverted) {
                    faces[2].draw(chartControl.document, chartControl.chartIndex, g,
                            itemIndex, -9, fillIndex, lineIndex,
                            acrossChart, referenceOrigin, view, factorX, factorY, true);
                } else {
                    faces[1].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
            }
        } else if (layer == 1) {
            // The strips are drawn in the order sortFaces left them; for a middle group with only
            // four faces this loop draws nothing.
            for (int i = 4; i < faces.length; i++) {
                faces[i].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
            }
        } else {
            // Other layers with right-angle axes: below 180, face 2 and then face 0; from 180 up,
            // face 0 and then face 3.
            if (angle > 90 && angle < 270) {
                if (host.getView().isRightAngleAxes()) {
                    if (angle < 180) {
                        faces[2].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                        faces[0].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    } else {
                        faces[0].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                        faces[3].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);
                    }
                } else {
                    if (angle > 180) {
                        // Face 3 is drawn only when its vertex 3, the row-1 end of the first
                        // point's top edge, projects left of vertex 0, the row-0 end. Screen x 40
                        // against 45 draws it, and 50 against 45 does not. A null or short vertex
                        // array keeps the default and draws it.
                        boolean shouldPaint = true;
                        Point3D[] ps = faces[3].getVertices();
                        if (ps != null && ps.length > 3) {
                            if (ps[3].getScreenX() < ps[0].getScreenX()) {
                                shouldPaint = true;
                            } else {
                                shouldPaint = false;
                            }
                        }
                        if (shouldPaint) {
                            faces[3].draw(chartControl.document,
                                    chartControl.chartIndex, g,
                                    itemIndex,
                                    -9,
                                    fillIndex,
                                    lineIndex,
                                    acrossChart,
                                    referenceOrigin,
                                    view, factorX,
                                    factorY,
                                    true);

                        }
                    } else {
                        // Mirror test for face 2 at the last point: it is drawn only when vertex 3
                        // projects to the right of vertex 0.
                        boolean shouldPaint = true;
                        Point3D p[] = faces[2].getVertices();
                        if (p != null && p.length > 3) {
                            if (p[3].getScreenX() > p[0].getScreenX()) {
                                shouldPaint = true;
                            } else {
                                shouldPaint = false;
                            }
                        }
                        if (shouldPaint) {
                            faces[2].draw(chartControl.document,
                                    chartControl.chartIndex, g,
                                    itemIndex,
                                    -9,
                                    fillIndex,
                                    lineIndex,
                                    acrossChart,
                                    referenceOrigin,
                                    view, factorX,
                                    factorY,
                                    true);

                        }
                    }
                    // Face 1 follows whichever end face was handled above.
                    faces[1].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);

                }
            } else {
                // Outside the range, the same projected-x tests decide the end face.
                if (angle > 180) {
                    boolean shouldPaint = true;
                    Point3D[] ps = faces[3].getVertices();
                    if (ps != null && ps.length > 3) {
                        if (ps[3].getScreenX() < ps[0].getScreenX()) {
                            shouldPaint = true;
                        } else {
                            shouldPaint = false;
                        }
                    }
                    if (shouldPaint) {
                        faces[3].draw(chartControl.document,
                                chartControl.chartIndex, g,
                                itemIndex,
                                -9,
                                fillIndex,
                                lineIndex,
                                acrossChart,
                                referenceOrigin,
                                view, factorX,
                                factorY,
                                true);

                    }
                } else {
                    boolean shouldPaint = true;
                    Point3D p[] = faces[2].getVertices();
                    if (p != null && p.length > 3) {
                        if (p[3].getScreenX() > p[0].getScreenX()) {
                            shouldPaint = true;
                        } else {
                            shouldPaint = false;
                        }
                    }
                    if (shouldPaint) {
                        // With bit 7 set, face 3 is drawn in place of face 2, even though the test
                        // above read face 2's vertices.
                        if (bFaceColorReverted) {
                            faces[3].draw(chartControl.document, chartControl.chartIndex, g,
                                    itemIndex, -9, fillIndex, lineIndex,
                                    acrossChart, referenceOrigin, view, factorX, factorY, true);
                        } else {
                            faces[2].draw(chartControl.document,
                                    chartControl.chartIndex, g,
                                    itemIndex,
                                    -9,
                                    fillIndex,
                                    lineIndex,
                                    acrossChart,
                                    referenceOrigin,
                                    view, factorX,
                                    factorY,
                                    true);

                        }
                    }
                }
                // Face 0 ends this branch whichever end face was drawn.
                faces[0].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);

            }
        }
    }

    /**
     * 绘制曲面图形。<br>
     * @see ShapeBase#paint
     */
    @Override
    public void paint(Graphics g, boolean acrossChart, int referenceOrigin,
                         float factorX, float factorY) {
        // paint draws every face in one pass, back to front. In each branch the farther end
        // face and the back face come first, then the strips, then the nearer end face and the
        // front face.
        if (faces == null) {
            return;
        }
        int view;
        int angle;
        ChartControl chartControl = host.getControl();
        view = CommonKit.getViewMode(chartControl.document,
                chartControl.chartIndex);
        angle = host.getView().getRotation();
        // With right-angle axes, angles above 180 draw face 2 first and face 3 just before face 0;
        // at 180 and below the two end faces trade places.
        if (host.getView().isRightAngleAxes()) {
            if (angle > 180) {
                faces[2].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                faces[1].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                for (int i = 4; i < faces.length; i++) {
                    faces[i].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                faces[3].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                faces[0].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
            } else {
                faces[3].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                faces[1].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                for (int i = 4; i < faces.length; i++) {
                    faces[i].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                faces[2].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                faces[0].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
            }
        } else {
            // Without right-angle axes, angles strictly between 90 and 270 draw face 0 before the
            // strips and face 1 last, the reverse of the outline order in the other branches.
            if (angle > 90 && angle < 270) {
                if (angle > 180) {
                    faces[2].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                } else {
                    faces[3].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                faces[0].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                for (int i = 4; i < faces.length; i++) {
                    faces[i].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                // The end face not drawn first is drawn here: an angle of 200 draws face 2 first
                // and face 3 here, and 120 draws face 3 first and face 2 here.
                if (angle > 180) {
                    faces[3].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                } else {
                    faces[2].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                faces[1].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
            } else {
                // For other angles, face 2 comes first above 180 and face 3 otherwise, followed by
                // face 1 and the strips.
                if (angle > 180) {
                    faces[2].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                } else {
                    faces[3].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                faces[1].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
                for (int i = 4; i < faces.length; i++) {
                    faces[i].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                // The axis descriptor may be absent, in which case g3d stays false.
                AxisDescriptor z = chartControl.getAuxHandles().getAxisDescriptor();
                boolean g3d = false;
                if (z != null) {
                    g3d = z.isBusy();
                }
                // The condition reduces to angle <= 180 with g3d false, because angle > 180 cannot
                // hold together with angle <= 180. At 45 with g3d false this draws face 2. At 45
                // with g3d true it draws face 3, the face drawn first, and at 300 it draws face 3
                // after face 2.
                if (angle <= 180 && (!g3d || angle > 180)) {
                    faces[2].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                } else {
                    faces[3].draw(chartControl.document,
                            chartControl.chartIndex, g,
                            itemIndex,
                            -9,
                            fillIndex,
                            lineIndex,
                            acrossChart,
                            referenceOrigin,
                            view, factorX,
                            factorY,
                            true);
                }
                // Face 0 closes the pass in this branch.
                faces[0].draw(chartControl.document,
                        chartControl.chartIndex, g,
                        itemIndex,
                        -9,
                        fillIndex,
                        lineIndex,
                        acrossChart,
                        referenceOrigin,
                        view, factorX,
                        factorY,
                        true);
            }
        }
    }

    /**
     * 按系列颜色和面的朝向为各个面上色。<br>
     */
    private void applyColors() {
        // corners is read below without a null check. That holds because buildFaces returns before
        // calling here when corners is null.
        if (faces == null || faces.length == 0) {
            return;
        }

        int nCount = faces.length;
        // m is the point count minus one, the number of strips along one edge; 6 corners per row
        // give m = 2.
        int m = corners[0].length / 2 - 1;
        int angle = host.getView().getRotation();
        ChartControl chartControl = host.getControl();
        // pointCount is the first data row's length, the same value buildFaces compares with
        // group.
        int pointCount = access.getData()[0].length;
        // fc is the resolved fill color for this item. A null result returns before any face gets
        // a fill.
        Color fc = ColorUtil.resolveColor(chartControl, this, itemIndex,
                fillIndex, host.getControl().getViewType(), true);

        if (fc == null) {
            return;
        }
        // The channels are split out so each darker shade can be computed channel by channel with
        // integer math.
        int r = fc.getRed();
        int g = fc.getGreen();
        int b = fc.getBlue();
        //前四个面按朝向设置明暗
        int faceKey = 0;
        // faceKey swaps slots 1 and 2 before the shade lookup: face 0 uses key 0, face 1 key 2,
        // face 2 key 1 and face 3 key 3.
        for (int i = 0; i < 4; i++) {
            if (i == 1) {
                faceKey = 2;
            } else if (i == 2) {
                faceKey = 1;
            } else {
                faceKey = i;
            }
            // A factor of 1 keeps fc. A factor of 0.5 darkens each channel to 3/5 and marks the
            // face shaded. Any other factor, which can only be 0.75, uses 7/8. A red channel of
            // 200 gives 120 at 3/5 and 175 at 7/8.
            if (shadeFactor(angle, faceKey) == 1) {
                faces[i].setFill(fc);
            } else if (shadeFactor(angle, faceKey) == 0.5) {
                faces[i].setFill(game.commonkit.ColorUtil.getColor(r * 3 / 5, g * 3 / 5, b * 3 / 5));
                faces[i].setShaded(true);
            } else {
                faces[i].setFill(game.commonkit.ColorUtil.getColor(r * 7 / 8, g * 7 / 8, b * 7 / 8));
            }
        }
        // This repeats the visible-series and flag test from buildFaces, so the coloring path
        // matches the faces that were built.
        boolean bHasHiddenLegendKey = false;
        boolean bNextHasHiddenLegendKey = false;

        int[] series = ChartUtil.getVisibleIds(host.getControl().document,
                host.getControl().chartIndex, 0);
        if (series == null || series.length <= 1 || host.getControl().getOriginX() == 3) {
            bHasHiddenLegendKey = false;
        } else {
            int seriesNum = series.length;
            bHasHiddenLegendKey = CommonKit.read(host.getControl().document, 268435479, fillIndex, -210) == 1;
            if (!bHasHiddenLegendKey) {


                int i;
                for (i = 0; i < seriesNum; i++) {
                    if (itemIndex == series[i] && i != seriesNum - 1) {
                        int framecolor;
                        // 取下一个系列的格式
                        int lSeriesId = series[i + 1];
                        int lDataPointId = (lSeriesId << 16) + subIndex;

                        int lFormat = CommonKit.read(host.getControl().document,
                                host.getControl().chartIndex,
                                655360,
                                lSeriesId,
                                66);

                        framecolor = CommonKit.read(host.getControl().document,
                                host.getControl().chartIndex,
                                327680,
                                lDataPointId,
                                68);

                        if (framecolor == -1) {
                            framecolor = lFormat;
                        }
                        bNextHasHiddenLegendKey = CommonKit.read(host.getControl().document, 268435479, framecolor, -210) == 1;
                        break;
                    }
                }
            }
        }
        // Full band: bottom-edge strips in slots 4 to 3 + m get half of each channel, and top-edge
        // strips from 4 + m on get 3/4 and are marked as back side. With m = 2 and red 200, slots
        // 4 and 5 get 100 and slots 6 and 7 get 150.
        if (pointCount < 2 || (host.getControl().getOriginX() == 3) || bNextHasHiddenLegendKey ||
                bHasHiddenLegendKey) {
            for (int i = 4; i < nCount && i < 4 + m; i++) {
                faces[i].setFill(game.commonkit.ColorUtil.getColor(r / 2, g / 2, b / 2));
            }
            for (int i = 4 + m; i < nCount; i++) {
                faces[i].setFill(game.commonkit.ColorUtil.getColor(r * 3 / 4, g * 3 / 4, b * 3 / 4));
                faces[i].setBackSide(true);
            }
            return;
        }
        //首个或最后一个系列的侧面
        if ((group == 0) || (group == pointCount - 1)) {
            // Group 0 holds only bottom-edge strips, which are colored at a third of each channel.
            // Middle groups have no strips and fall through with only the first four faces
            // colored.
            if (group == 0) {
                for (int i = 4; i < nCount; i++) {
                    faces[i].setFill(game.commonkit.ColorUtil.getColor(r / 3, g / 3, b / 3));
                }
                return;
            }
            // The last group's top-edge strips get 3/4 of each channel without the back-side mark.
            for (int i = 4; i < nCount; i++) {
                faces[i].setFill(game.commonkit.ColorUtil.getColor(r * 3 / 4, g * 3 / 4, b * 3 / 4));
            }
            return;
        }
    }

    /**
     * Maps a face key and rotation angle to a brightness factor. Key 0 gives 1, key 2 gives 1
     * without right-angle axes and depends on the angle with them, and every other key gives 0.5.
     */
    private double shadeFactor(int angle, int key) {
        if (key == 0) {
            return 1;
        } else if (key == 1) {
            return 0.5;
        } else if (key == 2) {
            if (host.getView().isRightAngleAxes() == false) {
                return 1;
            }
            // With right-angle axes, angles above 135 up to 225 give full brightness, and angles
            // above 225 up to 360, or exactly 0, give 0.75. Every other angle gives 0.5, so 200
            // gives 1, 300 gives 0.75 and 90 gives 0.5.
            if (angle > 135 && angle <= 225) {
                return 1;
            } else if ((angle > 225 && angle <= 360) || (angle == 0)) {
                return 0.75;
            }
            return 0.5;
        }
        return 0.5;
    }

    /**
     * 对侧面排序，按从远到近的顺序绘制，结果写回原来的数组中。<br>
     * <br>
     * 排序的依据：<br>
     * 正交效果：面中心点的 Z 坐标，值越大越排在前面。<br>
     * 透视效果：观察点到面中心点的距离，值越大越排在前面。<br>
     */
    @Override
    protected void sortFaces() {
        // buildFaces always makes at least four faces, so this copy holds only the strips, and it
        // is empty for a middle group.
        Face[] newFaces = new Face[faces.length - 4];
        for (int i = 4; i < faces.length; i++) {
            newFaces[i - 4] = faces[i];
        }
        int nFace = newFaces.length;
        double[] d = new double[nFace];
        // Both branches use a swap sort: for each slot i, every later face k that ranks higher
        // trades places with it, which leaves the strips in descending key order.
        if (host.getView().isRightAngleAxes()) {
            for (int i = 0; i < nFace; i++) {
                for (int k = i; k < nFace; k++) {
                    // The orthographic key is the center z, and larger z comes first.
                    if (newFaces[k].getCenter().getZ() > newFaces[i].getCenter().getZ()) {
                        Face fd = newFaces[k];
                        newFaces[k] = newFaces[i];
                        newFaces[i] = fd;
                    } else if (newFaces[k].getCenter().getZ() == newFaces[i].getCenter().getZ()) {
                        // Equal z leaves the order unchanged unless the chart type is 3 to 5 and
                        // the view type is not 0, 5 or 13. In that case the face with the smaller
                        // center x moves to the earlier slot.
                        int nViewType = host.getControl().getViewType();
                        int nChartType = host.getControl().getOriginX();
                        if ((nChartType < 3 || nChartType > 5) || nViewType == 0 || nViewType == 5 || nViewType == 13) {
                            continue;
                        }
                        if (newFaces[k].getCenter().getX() < newFaces[i].getCenter().getX()) {
                            Face fd1 = newFaces[k];
                            newFaces[k] = newFaces[i];
                            newFaces[i] = fd1;
                        }
                    }
                }
            }
        } else {
            // The perspective key is the distance from (0, 0, fz) to each face center. With fz 10
            // and center (3, 4, 10) the distance is 5.
            double fz = -ActionTarget.negativeFlag();
            for (int i = 0; i < nFace; i++) {
                d[i] = Math.sqrt(Math.pow(fz - newFaces[i].getCenter().getZ(), 2)
                        + Math.pow(newFaces[i].getCenter().getY(), 2)
                        + Math.pow(newFaces[i].getCenter().getX(), 2));
            }
            double dis = 0;
            // Each distance is swapped together with its face, so it stays paired with the face it
            // was computed from.
            for (int i = 0; i < nFace; i++) {
                for (int k = i; k < nFace; k++) {
                    if (d[k] > d[i]) {
                        dis = d[k];
                        d[k] = d[i];
                        d[i] = dis;
                        Face fd = newFaces[k];
                        newFaces[k] = newFaces[i];
                        newFaces[i] = fd;
                    }
                }
            }

        }
        //把排序好的结果写入原来的数组中。
        for (int i = 4; i < faces.length; i++) {
            // Only slots 4 onward are rewritten; the outlines and end faces keep the fixed slots
            // that paint and paintPart read by index.
            faces[i] = newFaces[i - 4];
        }
    }

    /**
     * 求出所选面上第 1、2 个顶点连线的中点，以便填入该点的值。<br>
     *
     * @param if_topright boolean true 按数值与基准值的关系及坐标轴方向选 1 号或 2 号面<br>
     *                    false 使用 3 号面<br>
     * @return Point point<br>
     */
    @Override
    public Point getSidePoint(boolean if_topright) {
        // Face 3, the first point's end face, is the default. The faces must already be built,
        // since no null check is made.
        int centerindex = 3;
        if (if_topright) {
            boolean reversed = host.getControl().getAuxHandles().getAxis(0).isReversed();
            double baseval = host.getControl().getAuxHandles().getAxis(0).getBaseValue();
            // Picks face 2 when value is at or above the base on a normal axis, or below it on a
            // reversed axis, and face 1 otherwise. A value of 5 with base 0 picks face 2 on a
            // normal axis and face 1 on a reversed one.
            centerindex = value >= baseval && !reversed || value < baseval && reversed ? 2 : 1;
        }
        // Vertices 1 and 2 are converted to screen space the same way paintSelection converts
        // them, but without the factor.
        double x1 = faces[centerindex].getVertices()[1].getScreenX() * scale +
                host.getBaseX();
        double x2 = faces[centerindex].getVertices()[2].getScreenX() * scale +
                host.getBaseX();
        double y1 = host.getBaseY() -
                faces[centerindex].getVertices()[1].getScreenY() * scale;
        double y2 = host.getBaseY() -
                faces[centerindex].getVertices()[2].getScreenY() * scale;
        // x2 + (x1 - x2) / 2 is the midpoint, so x1 100 and x2 60 give 80; the int cast drops any
        // fraction.
        return new Point((int) (x2 + (x1 - x2) / 2.0), (int) (y2 + (y1 - y2) / 2.0));
    }
}
