package emo.chart.control;

import doc.api.kit.base.DocumentController;
import app.chart.data.ChartUtil;
import chart.render.AbstractCellRenderer;
import chart.render.ChartColors;
import app.attr.AdjustAttr;
import game.commonkit.CommonKit;
import emo.doors.DoorsUtil;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

public class ChartAccess implements DocumentController {

    private static Rectangle cachedBounds;

    // Hit codes pack the series index (plus one) in the high 16 bits and the point index (plus one) in the low 16 bits.
    private static String getTT(MouseEvent event, ChartControl cc, String text) {
        // Returns the tooltip text for the chart element under the mouse, or null when no tooltip
        // should be shown. The checks run in a fixed priority order and the first match wins, so
        // reordering them changes which element is reported where elements overlap.
        if (text == null) {
            new String();
        }

        // A ready control shows no tooltip at all.
        if (cc.isReady())
            return null;
        // MouseEvent.getPoint returns a new Point, so the in-place offset shifts below change only
        // this local copy and never the event itself.
        Point point = event.getPoint();
        int i = 0;
        boolean showRows = cc.getSurface().getOptions().isRowsVisible();
        boolean showCols = cc.getSurface().getOptions().isColsVisible();
        // With both rows and columns hidden there is nothing to describe.
        if (!showRows && !showCols) {
            return null;
        }
        int[] ids = ChartUtil.getItemIds(cc.document, cc.chartIndex);
        // A chart with no items reports only the chart-area label.
        if (ids == null || ids.length <= 0)
            return "图表区";
        // This buffer is static and shared across calls. Every branch clears it with setLength(0)
        // before appending, so no text carries over between tooltips.
        StringBuffer buffer = ChartColors.textBuffer;
        float f = cc.getScale();
        float rotationAngle = cc.getRotationAngle();
        int pos;
        if (!showRows && showCols) {
            if (!cc.getAuxHandles().getBounds().contains(point)) {
                return null;
            }
            if (point != null) {
                point.x -= cc.getAuxHandles().getOffsetX();
                point.y -= cc.getAuxHandles().getOffsetY();
            }
            if (i == 0) {
                ArrayList renderers = cc.getAuxHandles().getCellRenderers();
                // Renderers are walked from last to first, so later entries in the list take
                // precedence over earlier ones.
                for (int j = renderers.size() - 1; j >= 0; j--) {
                    pos = ((AbstractCellRenderer) renderers.get(j)).hitTest2(1, point, f, rotationAngle);
                    // A hit code of 0 means no hit. Codes -58 and -59 are passed over here, and
                    // any other code is formatted as a data point. For example, 0x00030005 is read
                    // as series index 2 and point index 4, and the tooltip shows the point as 5.
                    if (pos != 0 && pos != -58 && pos != -59) {
                        buffer.setLength(0);
                        int k = cc.getSeriesType((pos >> 16) - 1);
                        int m = cc.getSeriesSubtype((pos >> 16) - 1);
                        String[] labels;

                        // Series type 3 with subtype 2 or 5 gets the caption only while axes are
                        // shown.
                        if (k == 3 && (m == 2 || m == 5) && cc.isShowAxes()) {
                            buffer.append("数字");
                            buffer.append(" ");
                            buffer.append(cc.getCaption());
                        } else if ((k == 4
                                || k == 2
                                || k == 5
                                || k == 7) && cc.isShowAxes()
                                ||
                                !(k == 4
                                        || k == 2
                                        || k == 5
                                        || k == 7)) {
                            // Type 4 is written as "(label, value)", and the closing parenthesis
                            // is added after the value below.
                            if (k == 4) {
                                buffer.append('(');
                                int n = (pos & 0xFFFF) - 1;
                                m = (pos >> 16) - 1;
                                double[] values = cc.getValues(m);
                                labels = cc.getLabels(m);
                                AdjustAttr adjustAttr = ChartUtil.getLabelItem(cc.document, cc.chartIndex, m);
                                boolean useIndex = true;
                                if (adjustAttr != null) {
                                    int i1 = DoorsUtil.readField(adjustAttr.getFlags(), 16240);
                                    // The second field decides the label source only when the
                                    // first field reads Integer.MAX_VALUE or has bit 1 set (for
                                    // example a value of 2). Otherwise useIndex stays true and the
                                    // one-based point number is shown.
                                    if (i1 == Integer.MAX_VALUE || (i1 >> 1 & 0x1) != 0) {
                                        useIndex = DoorsUtil.readField(adjustAttr.getFlags(), 16237) == Integer.MAX_VALUE;
                                    }
                                }
                                // The label text is used only when useIndex is false, the series
                                // has no missing value, labels exist and the index is inside both
                                // the values and labels arrays. In every other case the one-based
                                // point number is printed.
                                if (useIndex | cc.hasMissingValue(m) || labels == null || n >= values.length || n >= labels.length || labels[n] == null)

                                    buffer.append(pos & 0xFFFF);
                                else
                                    buffer.append(labels[n]);

                                buffer.append(',');
                            } else {
                                buffer.append("数字");
                            }
                            buffer.append(" ");
                            labels = cc.getLabelsAlt((pos >> 16) - 1);
                            String value = null;
                            // Without alternate labels the value text falls back to "1".
                            if (labels == null) {
                                value = "1";
                            } else {
                                int i2 = (pos & 0xFFFF) - 1;
                                if (i2 < labels.length) {
                                    value = labels[i2];
                                }
                                if (value == null || value.length() == 0) {
                                    double d2 = cc.getSeriesValues((pos >> 16) - 1)[(pos & 0xFFFF) - 1];
                                    if (Double.isNaN(d2) || Double.isInfinite(d2)) {
                                        buffer.append(0);
                                    }
                                }
                            }
                            buffer.append(value);

                            if (k == 3 || k == 6) {
                                buffer.append(" ");
                                buffer.append(cc.getCaption());
                            } else if (k == 4) {
                                buffer.append(')');
                            }
                        }
                        String result = buffer.toString();
                        // An empty result becomes null so that no blank tooltip is shown.
                        if (result != null && result.length() == 0) {
                            return null;
                        }
                        return result;

                    }
                    // When nothing matched after the first renderer is tried, column-only mode
                    // returns null here, so it never reaches the legend or axis checks below.
                    if (j == 0) {
                        return null;
                    }
                }
            }
        }
        if (cc.getHeaderHandle() != null && (cc.getHeaderHandle().isActive()) && (cc.getHeaderHandle().getHitArea(true).contains(point))) {

            pos = cc.getOriginX();
            int n = cc.getOriginY();
            int i1 = CommonKit.countSeries(cc.document, cc.chartIndex);
            boolean conflicting = false;
            // The conflicting flag is reassigned for each series, so it ends up holding the result
            // for the last series that has visible ids.
            for (int i2 = 0; i2 < i1; i2++) {
                int[] visibleIds = ChartUtil.getVisibleIds(cc.document, cc.chartIndex, i2);
                if (visibleIds != null && visibleIds.length != 0) {
                    int i3 = CommonKit.resolveCell(cc.document, cc.chartIndex, 655360, visibleIds[0], 16243);
                    // A resolved cell of -1 falls back to the chart origin. Any other value packs
                    // the two coordinates in its high and low 16 bits.
                    conflicting = hasConflictingValues(cc, visibleIds, i3 == -1 ? pos : i3 >> 16, i3 == -1 ? n : i3 & 0xFFFF);
                }
            }
            if (cc.getHeaderHandle().getSeriesArea(point, conflicting).contains(point)) {
                buffer.setLength(0);
                // Origin x values 3, 6 and 13, or a conflicting series, put the item word before
                // the legend title. Other charts put the title first.
                if (pos != 3 && pos != 6 && pos != 13 && !conflicting) {
                    buffer.append(cc.getHeaderHandle().getLegendTitle());
                    buffer.append(" ");
                    if (cc.getHeaderHandle().getLegendItemArea(point).contains(point))
                        buffer.append("图例项标示");
                    else
                        buffer.append("图例项");
                } else {
                    if (cc.getHeaderHandle().getLegendItemArea(point).contains(point))
                        buffer.append("图例项标示");
                    else
                        buffer.append("图例项");
                    buffer.append(" ");
                    buffer.append(cc.getHeaderHandle().getLegendTitle());
                }
                return buffer.toString();
            }
            return "图例";
        }
        if ((pos = cc.hitTestTables(1, point, event)) != 0) {
            buffer.setLength(0);
            String label = cc.getSeriesLabel((pos >> 16) - 1, 3, true);
            // Series labels are cut to 50 characters plus "...", so a 60-character name becomes 53
            // characters.
            if (label.length() > 50)
                label = label.substring(0, 50).concat("...");
            buffer.append(label);
            buffer.append(" ");
            buffer.append("趋势线");
            buffer.append(" ");
            buffer.append(pos & 0xFFFF);
            buffer.append(" ");
            buffer.append("公式");
            return buffer.toString();
        }
        if ((pos = cc.hitTestObjects(1, point, event)) != 0) {
            buffer.setLength(0);
            buffer.append(cc.getSeriesLabel((pos >> 16) - 1, 3, true));
            buffer.append(" 引用");
            buffer.append(" ");
            // For type 3 with subtype 2 or 5, points past the first series index show the fixed
            // word when the flag field is not -1, and otherwise show their one-based number.
            if ((cc.getSeriesType((pos >> 16) - 1) == 3) && ((cc.getSeriesSubtype((pos >> 16) - 1) == 2) || (cc.getSeriesSubtype((pos >> 16) - 1) == 5)) && ((pos & 0xFFFF) > cc.getFirstSeriesIndex())) {
                if (DoorsUtil.readField(ChartUtil.getLabelItem(cc.document, cc.chartIndex, (pos >> 16) - 1).getFlags(), 16236) != -1)
                    buffer.append("其他");
                else
                    buffer.append(String.valueOf(pos & 0xFFFF));
            } else if (cc.isStackedSeries((pos >> 16) - 1)) {
                double[] values = cc.getValues((pos >> 16) - 1);
                String[] labels = cc.getLabels((pos >> 16) - 1);
                int i1 = (pos & 0xFFFF) - 1;
                // A stacked series prefers its label, then the raw value. A point beyond the
                // values array shows its one-based number instead.
                if ((labels != null) && (i1 < values.length) && (i1 < labels.length) && (labels[i1] != null)) {
                    buffer.append(labels[i1]);
                } else if (i1 >= values.length)
                    buffer.append(pos & 0xFFFF);
                else
                    buffer.append(values[i1]);
            } else {
                String[][] textTable = cc.getTextTableAux();
                if (textTable != null) {
                    int i1 = (pos & 0xFFFF) - 1;
                    // Only the first row of the text table is used. An index past its end appends
                    // nothing before the suffix.
                    if (i1 < textTable[0].length)
                        buffer.append(textTable[0][i1]);
                } else {
                    buffer.append("1");
                }
            }
            buffer.append("  ");
            buffer.append("数据标签");
            return buffer.toString();
        }

        if ((cc.getOwner() != null) && (cc.getOwner().getBounds().contains(point)))
            return "图表标题";
        // These bounds are tested against an offset-adjusted copy, so the point itself keeps
        // screen coordinates for the later checks.
        if ((cc.getLegendHandle() != null) && (cc.getLegendHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY()))))
            return "系列轴标题";
        if ((cc.getXAxisHandle() != null) && (cc.getXAxisHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY())))) {
            if (cc.getAuxHandles().getXAxis(0).isHidden())
                return "数值 (X) 轴标题";
            return "分类轴标题";
        }
        if ((cc.getYAxisHandle() != null) && (cc.getYAxisHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY())))) {
            if (cc.getAuxHandles().getYAxis(0).isHidden())
                return "数值 (Y) 轴标题";
            return "数值轴标题";
        }

        if ((cc.getPlotHandle() != null) && (cc.getPlotHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY()))))
            return "次数值轴标题";
        // A unit badge is reported only while its handle has isShowUnit set.
        if ((cc.getSeriesHandle() != null) && (cc.getSeriesHandle().isShowUnit()) && (cc.getSeriesHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY())))) {
            buffer.setLength(0);
            if (cc.getAuxHandles().getXAxis(0).isHidden()) {
                buffer.append("数值 (X) 轴刻度");
                buffer.append(" ");
            } else {
                buffer.append("分类轴");
                buffer.append(" ");
            }
            buffer.append("显示单位标志");
            return buffer.toString();
        }

        if ((cc.getLabelHandle() != null) && (cc.getLabelHandle().isShowUnit()) && (cc.getLabelHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY())))) {
            buffer.setLength(0);
            if (cc.getAuxHandles().getYAxis(0).isHidden()) {
                buffer.append("数值 (Y) 轴刻度");
                buffer.append(" ");
            } else {
                buffer.append("数值轴");
                buffer.append(" ");
            }
            buffer.append("显示单位标志");
            return buffer.toString();
        }

        if ((cc.getAxisHandle() != null) && (cc.getAxisHandle().isShowUnit()) && (cc.getAxisHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY())))) {
            buffer.setLength(0);
            // A missing secondary Y axis uses the same wording as a visible one.
            if ((cc.getAuxHandles().getYAxis(1) == null) || (!cc.getAuxHandles().getYAxis(1).isHidden()))
                buffer.append("次数值轴");
            else
                buffer.append("次数值 (Y) 轴");
            buffer.append(" ");
            buffer.append("显示单位标志");
            return buffer.toString();
        }

        if ((cc.getGridHandle() != null) && (cc.getGridHandle().isShowUnit()) && (cc.getGridHandle().getBounds().contains(new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY())))) {
            buffer.setLength(0);
            buffer.append("次数值 (X) 轴");
            buffer.append(" ");
            buffer.append("显示单位标志");
            return buffer.toString();
        }
        if ((cc.getAuxHandles().getXAxis(0) != null)
                && (cc.getAuxHandles().getXAxis(0).isActive())
                && (cc.getAuxHandles().getXAxis(0).hitTest(1, new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY()), f, rotationAngle))) {
            if (cc.getAuxHandles().getXAxis(0).isHidden())
                return "数值 (X) 轴";
            if (cc.getAuxHandles().getXAxis(0).isReversed())
                return "分类标志";
            return "分类轴";
        }
        if ((cc.getAuxHandles().getYAxis(0) != null)
                && (cc.getAuxHandles().getYAxis(0).isActive())
                && (cc.getAuxHandles().getYAxis(0).hitTest(1, new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY()), f, rotationAngle))) {
            if (cc.getAuxHandles().getYAxis(0).isHidden())
                return "数值 (Y) 轴";
            return "数值轴";
        }
        if ((cc.getAuxHandles().getXAxis(1) != null)
                && (cc.getAuxHandles().getXAxis(1).isActive())
                && (cc.getAuxHandles().getXAxis(1).hitTest(1, new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY()), f, rotationAngle))) {
            if (cc.getAuxHandles().getXAxis(1).getMode() == 1)
                return "次数值 (X) 轴";
            return "次分类轴";
        }
        if ((cc.getAuxHandles().getYAxis(1) != null)
                && (cc.getAuxHandles().getYAxis(1).isActive())
                && (cc.getAuxHandles().getYAxis(1).hitTest(1, new Point(point.x - cc.getAuxHandles().getOffsetX(), point.y - cc.getAuxHandles().getOffsetY()), f, rotationAngle))) {
            if (cc.getAuxHandles().getYAxis(1).isHidden())
                return "次数值 (Y) 轴";
            return "次数值轴";
        }
        AbstractCellRenderer renderer;
        // In the new layout the point is shifted into renderer coordinates for this pass and
        // shifted back afterwards, so the shift before the trend-line pass is applied exactly
        // once. With offset (10,20), (110,220) becomes (100,200), returns to (110,220), then
        // becomes (100,200) again.
        if (cc.getAuxHandles().isNewLayout()) {
            int iCount = cc.getAuxHandles().getCellRenderers().size();
            if (point != null) {
                point.x -= cc.getAuxHandles().getOffsetX();
                point.y -= cc.getAuxHandles().getOffsetY();
            }
            for (int m = iCount - 1; m >= 0; m--) {
                renderer = (AbstractCellRenderer) cc.getAuxHandles().getCellRenderers().get(m);
                int hit = renderer.hitTest2(1, point, f, rotationAngle);
                if (hit == -10)
                    return "分类轴";
                if (hit == -11)
                    return "数值轴";
                if (hit == -12)
                    return "系列轴";
                if (hit == -13)
                    return "X轴主要网格线";
                if (hit == -20)
                    return "X轴次要网格线";
                if (hit == -14)
                    return "Y轴主要网格线";
                if (hit == -21)
                    return "Y轴次要网格线";
                if (hit == -15)
                    return "系列轴主要网格线";
                if (hit == -22)
                    return "系列轴次要网格线";
                if (hit == -16)
                    return "基底";
                if (hit == -19)
                    return "背面墙";
                if (hit == -18) {
                    return "侧面墙";
                }
            }
            if (point != null) {
                point.x += cc.getAuxHandles().getOffsetX();
                point.y += cc.getAuxHandles().getOffsetY();
            }
        }
        if (point != null) {
            point.x -= cc.getAuxHandles().getOffsetX();
            point.y -= cc.getAuxHandles().getOffsetY();
        }
        ArrayList renderers = cc.getAuxHandles().getCellRenderers();
        ArrayList trendLines = cc.getAuxHandles().getTrendLines();
        // Trend lines are tested before data points, so a trend line drawn over a series wins the
        // hit.
        if (trendLines != null) {
            int iCount = trendLines.size();
            for (int k = 0; k < iCount; k++) {
                ChartSeriesItem chartSeriesItem = (ChartSeriesItem) trendLines.get(k);
                pos = chartSeriesItem.hitTestTrend(1, point);
                if (pos != 0) {
                    buffer.setLength(0);
                    String label = cc.getSeriesLabel((pos >> 16) - 1, 3, true);
                    if (label.length() > 50)
                        label = label.substring(0, 50).concat("...");
                    buffer.append(label);
                    buffer.append(" ");
                    buffer.append("趋势线");
                    buffer.append(" ");
                    buffer.append(pos & 0xFFFF);
                    return buffer.toString();
                }
            }
        }
        // Reaching this line with no trend-line hit leaves pos at 0, so the renderer pass runs
        // whenever no trend line matched.
        if (pos == 0) {
            int k = renderers.size();
            for (int m = k - 1; m >= 0; m--) {
                renderer = (AbstractCellRenderer) renderers.get(m);
                pos = renderer.hitTest2(1, point, f, rotationAngle);
                // Positive codes are data points. Codes below -1 are line objects whose label
                // depends on the editor page. Codes of 0 and -1 fall through to the next renderer.
                if (pos > 0) {
                    // Origin x value 13 suppresses data-point tooltips entirely.
                    if (cc.getOriginX() == 13)
                        return null;
                    buffer.setLength(0);
                    buffer.append("系列 ");
                    String label = cc.getSeriesName((pos >> 16) - 1, 1);
                    if (label.length() > 50)
                        label = label.substring(0, 50).concat("...");
                    buffer.append(label);
                    buffer.append(" 引用");
                    buffer.append(" ");
                    // For stacked series the same label rule as the type-4 formatting applies,
                    // except that missing values are not checked.
                    if (cc.isStackedSeries((pos >> 16) - 1)) {
                        int i2 = (pos & 0xFFFF) - 1;
                        int i3 = (pos >> 16) - 1;
                        double[] values = cc.getValues(i3);
                        String[] labels = cc.getLabels(i3);
                        AdjustAttr adjustAttr = ChartUtil.getLabelItem(cc.document, cc.chartIndex, i3);
                        boolean useIndex = true;
                        if (adjustAttr != null) {
                            int i1 = DoorsUtil.readField(adjustAttr.getFlags(), 16240);
                            if (i1 == Integer.MAX_VALUE || (i1 >> 1 & 0x1) != 0) {
                                useIndex = DoorsUtil.readField(adjustAttr.getFlags(), 16237) == Integer.MAX_VALUE;
                            }
                        }
                        if (useIndex | (labels == null) || i2 >= values.length || i2 >= labels.length || labels[i2] == null)

                            buffer.append(pos & 0xFFFF);
                        else
                            buffer.append(labels[i2]);
                    } else if ((cc.getSeriesType((pos >> 16) - 1) == 3) && ((cc.getSeriesSubtype((pos >> 16) - 1) == 2) || (cc.getSeriesSubtype((pos >> 16) - 1) == 5)) && ((pos & 0xFFFF) > cc.getFirstSeriesIndex())) {
                        if (DoorsUtil.readField(ChartUtil.getLabelItem(cc.document, cc.chartIndex, (pos >> 16) - 1).getFlags(), 16236) != -1)
                            buffer.append("其他");
                        else
                            buffer.append(String.valueOf(pos & 0xFFFF));
                    } else {
                        String[][] textTable = cc.getTextTableAux();
                        if (textTable != null) {
                            int i1 = (pos & 0xFFFF) - 1;
                            if (i1 < textTable[0].length) {
                                // A null table entry or an index past the end of the row falls
                                // back to the one-based point number.
                                if (textTable[0][i1] == null)
                                    buffer.append(String.valueOf(pos & 0xFFFF));
                                else
                                    buffer.append(textTable[0][i1]);
                            } else
                                buffer.append(String.valueOf(pos & 0xFFFF));
                        } else {
                            buffer.append("1");
                        }
                    }
                    // The value line is added under the series line only when columns are visible,
                    // separated by a newline.
                    if (showCols) {
                        int n = cc.getSeriesType((pos >> 16) - 1);
                        int iOpCode = cc.getSeriesSubtype((pos >> 16) - 1);
                        if (n == 3 && (iOpCode == 2 || iOpCode == 5) && cc.isShowAxes()) {
                            buffer.append("\n");
                            buffer.append("数字");
                            buffer.append(" ");
                            buffer.append(cc.getCaption());
                        } else if ((n == 4
                                || n == 2
                                || n == 5
                                || n == 7) && cc.isShowAxes()
                                ||
                                !(n == 4
                                        || n == 2
                                        || n == 5
                                        || n == 7)) {
                            buffer.append("\n");
                            if (n == 4) {
                                buffer.append('(');
                                int i1 = (pos & 0xFFFF) - 1;
                                int n2 = (pos >> 16) - 1;
                                double[] values = cc.getValues(n2);
                                String[] labels = cc.getLabels(n2);
                                AdjustAttr adjustAttr = ChartUtil.getLabelItem(cc.document, cc.chartIndex, n2);
                                boolean useIndex = true;
                                if (adjustAttr != null) {
                                    int i2 = DoorsUtil.readField(adjustAttr.getFlags(), 16240);
                                    if (i2 == Integer.MAX_VALUE || (i2 >> 1 & 0x1) != 0) {
                                        useIndex = DoorsUtil.readField(adjustAttr.getFlags(), 16237) == Integer.MAX_VALUE;
                                    }
                                }

                                if (useIndex | cc.hasMissingValue(n2) || labels == null || i1 >= values.length || i1 >= labels.length || labels[i1] == null)

                                    buffer.append(pos & 0xFFFF);
                                else
                                    buffer.append(labels[i1]);

                                buffer.append(',');
                            } else {
                                buffer.append("数字");
                            }
                            buffer.append(" ");
                            String[] labels = cc.getLabelsAlt((pos >> 16) - 1);
                            String value = null;
                            if (labels == null) {
                                value = "1";
                            } else {
                                int i1 = (pos & 0xFFFF) - 1;
                                if (i1 < labels.length) {
                                    value = labels[i1];
                                }
                                if (value == null || value.length() == 0) {
                                    double d2 = cc.getSeriesValues((pos >> 16) - 1)[(pos & 0xFFFF) - 1];
                                    if (Double.isNaN(d2) || Double.isInfinite(d2)) {
                                        buffer.append(0);
                                    }
                                }
                            }
                            buffer.append(value);
                            if (n == 3 || n == 6) {
                                buffer.append(" ");
                                buffer.append(cc.getCaption());
                            } else if (n == 4) {
                                buffer.append(')');
                            }
                        }
                    }
                    return buffer.toString();
                }
                if (pos < -1) {
                    // Code -58 selects the label ending in 1, and any other code below -1 selects
                    // the one ending in 2. Editor pages outside 1 to 4 produce no label here, and
                    // the loop moves on.
                    if (cc.getEditorPage() == 1) {
                        if (pos == -58)
                            return "上涨柱线 1";
                        return "上涨柱线 2";
                    }
                    if (cc.getEditorPage() == 2) {
                        if (pos == -58)
                            return "下跌柱线 1";
                        return "下跌柱线 2";
                    }
                    if (cc.getEditorPage() == 3) {
                        if (pos == -58)
                            return "高低点连线 1";
                        return "高低点连线 2";
                    }
                    if (cc.getEditorPage() == 4) {
                        if (pos == -58)
                            return "垂直线 1";
                        return "垂直线 2";
                    }
                }
            }
        }

        // From here on the point is already in offset-adjusted coordinates, because it was shifted
        // once before the trend-line pass.
        if ((cc.getAuxHandles().getDataTable() != null) && (isSelectableTarget(cc.document, cc.chartIndex)) && (cc.getAuxHandles().getDataTableBounds().contains(point)))
            return "数据表";
        // Grid lines are checked major before minor, primary axes before secondary, and X before Y
        // on each axis.
        if ((cc.getAuxHandles().getXAxis(0).hasMajorGrid()) && (cc.getAuxHandles().getXAxis(0).hitTestEdge(1, point)))
            return "X轴主要网格线";
        if ((cc.getAuxHandles().getXAxis(0).isGridVisible()) && (cc.getAuxHandles().getXAxis(0).hitTest2(1, point, f, rotationAngle)))
            return "X轴次要网格线";
        if ((cc.getAuxHandles().getYAxis(0).hasMajorGrid()) && (cc.getAuxHandles().getYAxis(0).hitTestEdge(1, point)))
            return "Y轴主要网格线";
        if ((cc.getAuxHandles().getYAxis(0).isGridVisible()) && (cc.getAuxHandles().getYAxis(0).hitTest2(1, point, f, rotationAngle)))
            return "Y轴次要网格线";
        AxisDescriptor secondaryXAxis = cc.getAuxHandles().getXAxis(1);
        if ((secondaryXAxis != null) && (secondaryXAxis.hasMajorGrid()) && (secondaryXAxis.hitTestEdge(1, point)))
            return "次X轴主要网格线";
        if ((secondaryXAxis != null) && (secondaryXAxis.isGridVisible()) && (secondaryXAxis.hitTest2(1, point, f, rotationAngle)))
            return "次X轴次要网格线";
        AxisDescriptor secondaryYAxis = cc.getAuxHandles().getYAxis(1);
        if ((secondaryYAxis != null) && (secondaryYAxis.hasMajorGrid()) && (secondaryYAxis.hitTestEdge(1, point)))
            return "次Y轴主要网格线";
        if ((secondaryYAxis != null) && (secondaryYAxis.isGridVisible()) && (secondaryYAxis.hitTest2(1, point, f, rotationAngle)))
            return "次Y轴次要网格线";
        // The plot-area rectangle is chosen by layout mode, and the old and new rectangles are
        // never mixed.
        if (((!cc.getAuxHandles().isNewLayout()) && (cc.getAuxHandles().getPlotArea().contains(point))) || ((cc.getAuxHandles().isNewLayout())
                && (cc.getAuxHandles().getNewPlotArea().contains(point)))) {
            return "绘图区";
        }

        // Any point that matches nothing above is reported as the chart area.
        return "图表区";
    }


}
