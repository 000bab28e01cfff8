package emo.chart.control;
import emo.doors.AttrTable;
import emo.interfaces.spreadsheet.ObjectMediatorHub;
import emo.interfaces.spreadsheet.SpreadsheetView;
import emo.system.AppContext2;

import app.chart.data.ChartUtil;
import app.chart.edit.ChartEditAction;
import chart.render.BitFields;
import app.doc.api.control.DocumentController;
import app.office.labels.ChartDialogLabels;
import game.commonkit.CellAttributes3;
import game.commonkit.CommonKit;
import game.commonkit.SheetFormulaUtil;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Document controller for chart formatting. It holds static helpers that act on the chart view
 * found through an AppContext2.
 */
public class ChartAccess implements DocumentController {


    private static Rectangle cachedBounds;

    /**
     * Sets the given colour on the selected chart element (or clears it when the colour is null)
     * and records the change as an undoable edit.
     */
    public static void applyFormatColor(AppContext2 ct, int i, Color color) {
        // Parameter i is read only by one branch under key 4 (group not 2 or 4, and not 7 with a
        // subtype other than 2); every other branch uses color. A key that matches no branch
        // changes nothing but still falls through to the commit and repaint at the end.
        ChartControl v = getChartView(ct);
        // Without a chart view, nothing is written and no edit is recorded.
        if (v == null) return;
        int key = v.getSelectionType();
        String name = null;
        ChartEditAction undoEdit = null;
        if (key == 0) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x30000, 0x1b);
            // setAttr returns a handle rather than changing a in place, so the inner result must
            // be passed to the outer call. With a color, the RGB (-0x97) is written first and the
            // mode (-0x9b) is set to 0x02. With null, only the mode changes, to 0x01, and any
            // stored RGB stays.
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.formatTitles[0];
            // Every branch creates its undo edit before writing to the chart; keep that order when
            // adding a branch.
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x30000, 0x1b, a);
        } else if (key == 1) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.formatTitles[1];
            undoEdit = ChartActions.createEdit(v);
            // In the alternate layout, the value read from 0x1b is written to 0x48 instead.
            if(v.isAlternateLayout()) CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x48, a);
            else CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b, a);
        } else if (key == 40) {
            name = "背面墙";
            undoEdit = ChartActions.createEdit(v);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b, a);
        }else if (key == 39) {
            name = "侧面墙";
            undoEdit = ChartActions.createEdit(v);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x4B);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x4B, a);
        } else if (key == 2) {
            name = ChartDialogLabels.formatTitles[4];
            undoEdit = ChartActions.createEdit(v);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x70000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x70000, 0x1b, a);
        } else if (key == 4) {
            int b = v.getSelectedIndex();
            int gx = CommonKit.getSeriesChartType(v.model, v.sheetIndex, b);
            // getSeriesChartType packs two values: the group in the upper 16 bits and the subtype
            // in the lower 16. This first lookup uses the raw selected index; the single-series
            // path below reloads both from the series itself.
            int tp = gx & 0xffff;
            gx = gx >> 16 & 0xffff;
            // A nonzero upper half targets the 0xd0000 element with attribute 0x4c instead of the
            // series or point.
            if (b >> 16 > 0) {
                // Shift binds looser than minus and | is lowest, so this is ((b >> 16) - 1) << 16
                // | low half. Only the series half is made zero-based. For example, 0x00030002
                // becomes 0x00020002.
                b = (b >> 16) - 1 << 16 | b & 0xffff;
                name = "图例项标示格式";
                undoEdit = ChartActions.createEdit(v);
                if (color == null) {
                    ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0xd0000, b, 0x4c, -0x97, true);
                    CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xd0000, b, 0x4c, -0x9b, 0x01);
                } else {
                    CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xd0000, b, 0x4c, -0x97, color.getRGB());
                    CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xd0000, b, 0x4c, -0x9b, 0x02);
                }
            } else {
                boolean label = true;
                int[] sIdx = ChartUtil.getSelectedSeriesIndex(v.model, v.sheetIndex);
                if (sIdx != null) {
                    if (sIdx.length == 1) {
                        int pt = CommonKit.getSeriesChartType(v.model, v.sheetIndex, sIdx[0]);
                        gx = pt >> 16 & 0xffff;
                        tp = pt & 0xffff;
                        // With exactly one series selected, the target becomes a data point (label
                        // = false, 0x50000/0x4a) when the series has conflicting values or its
                        // group is 3 or 6. The series number is folded into the upper half of b.
                        if (hasConflictingValues(v, sIdx, pt >> 16 & 0xffff, pt & 0xffff) || gx == 0x3 || gx == 0x6) {
                            b = (sIdx[0] << 16) + b;
                            label = false;
                        }
                    } else if (CommonKit.getChartGroupCount(v.model, v.sheetIndex) == 1) {
                        if (v.getChartType() == 3 || v.getChartType() == 6) {
                            gx = v.getChartType();
                            tp = v.getChartSubType();
                            b = (sIdx[0] << 16) + b;
                            label = false;
                        }
                    }
                }
                // && binds tighter than ||. This reads gx == 2, or gx == 4, or (gx == 7 and tp !=
                // 2). Subtype tp only matters for group 7.
                if (gx == 0x02 || gx == 0x04 || (gx == 0x07) && (tp != 0x02)) {
                    name = "图例项标示格式";
                    undoEdit = ChartActions.createFullEdit(v, false);
                    if (color == null) {
                        ChartUtil.resetElementAttr(v.model, v.sheetIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x97, true);
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x9b, 0x01);
                    } else {
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x97, color.getRGB());
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, label ? 0xa0000 : 0x50000, b, label ? 0x48 : 0x4a, -0x9b, 0x02);
                    }
                    // After the series-level write, the 0x4a entry of every point in the series is
                    // reset. A null result means the series has no points to reset.
                    sIdx = ChartUtil.getSeriesPoints(v.model, v.sheetIndex, b);
                    if (sIdx != null) {
                        for (int s : sIdx) {
                            ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0x50000, s, -1, 0x4a, true);
                        }
                    }
                } else {
                    name = "图例项标示格式";
                    undoEdit = ChartActions.createEdit(v);
                    AttrTable repo = v.model.getDocument().getAttrTable();
                    // In this path the color argument is not read; the fill comes from handle i
                    // instead. -0xd2 is set to 0x01 when i resolves to no paint and to 0x02
                    // otherwise.
                    int st = repo.setAttr(0x10000017, i, -0xd2,
                            CellAttributes3.resolvePaint(repo, 0x10000017, i) == null ? 0x01 : 0x02);
                    CommonKit.setElementAttr(v.model, v.sheetIndex, label ? 0xa0000 : 0x50000, b, label ? 0x42 : 0x44, st);
                    sIdx = ChartUtil.getSeriesPoints(v.model, v.sheetIndex, b);
                    // Point-level 0x44 entries are reset only when the series element (label) was
                    // written, never after a point write.
                    if (sIdx != null && label) {
                        for (int s : sIdx) {
                            ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0x50000, s, -1, 0x44, true);
                        }
                    }
                }
            }
        } else if (key == 13) {
            int b = v.getSelectedIndex();
            // Only the series half of the selection is kept, made zero-based. For example,
            // 0x00020000 gives 1.
            b = (b >> 16) - 1;
            CommonKit.getSeriesChartType(v.model, v.sheetIndex, b);
            name = ChartDialogLabels.formatTitles[2];
            undoEdit = ChartActions.createFullEdit(v, false);
            if (color == null) {
                ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x97, true);
                CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x9b, 0x01);
            } else {
                CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x97, color.getRGB());
                CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x9b, 0x02);
                int lb = CommonKit.getElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x99);
                // -1 means no entry for -0x99. It is then seeded from the chart color mask, only
                // when a color is applied. For example, a mask of 0b1011 has 3 set bits, which
                // gives 4.
                if (lb == -1)
                    CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x99, BitFields.bitCount(CommonKit.getChartColors(v.model, v.sheetIndex)) + 1);
            }
            int[] ss = ChartUtil.getSeriesPoints(v.model, v.sheetIndex, b);
            if (ss != null) {
                for (int s : ss) {
                    ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0x50000, s, -1, 0x4a, true);
                }
            }
        } else if (key == 14) {
            int sel = v.getSelectedIndex();
            // Both halves of the selection are one-based and are turned zero-based together. For
            // example, sel 0x00030005 (series 3, point 5) gives b 0x00020004 (series 2, point 4).
            int b = ((sel >> 16) - 1 << 16) + ((sel & 0xffff) - 1);
            CommonKit.getSeriesChartType(v.model, v.sheetIndex, (sel >> 16) - 1);
            name = "数据点格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            if (color == null) {
                ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x97, true);
                CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x9b, 0x01);
            } else {
                CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x97, color.getRGB());
                CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x9b, 0x02);
            }
        } else if (key == 3) {
            int b = v.getSelectedIndex();
            if (b >> 16 > 0) {
                b = ((b >> 16) - 1 << 16) + (b & 0xffff);
                AttrTable repo = v.model.getDocument().getAttrTable();
                int a = CommonKit.getElementAttr(v.model, v.sheetIndex, 0xd0000, b, 0x4c);
                name = "趋势线格式";
                undoEdit = ChartActions.createEdit(v);
                a = color == null
                        ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                        : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
                CommonKit.setElementAttr(v.model, v.sheetIndex, 0xd0000, b, 0x4c, a);
            } else {
                boolean label = true;
                int sIdx[] = ChartUtil.getSelectedSeriesIndex(v.model, v.sheetIndex);
                if (sIdx != null) {
                    if (sIdx.length == 1) {
                        int pt = CommonKit.getSeriesChartType(v.model, v.sheetIndex, sIdx[0]);
                        int gx = pt >> 16 & 0xffff;
                        if (hasConflictingValues(v, sIdx, pt >> 16 & 0xffff, pt & 0xffff) || gx == 0x3 || gx == 0x6) {
                            b = (sIdx[0] << 16) + b;
                            b = ((sIdx[0] + 1) << 16) + b + 1;
                            label = false;
                        }
                    } else if (CommonKit.getChartGroupCount(v.model, v.sheetIndex) == 1) {
                        if (v.getChartType() == 3 || v.getChartType() == 6) {
                            b = (sIdx[0] << 16) + b;
                            b = ((sIdx[0] + 1) << 16) + b + 1;
                            label = false;
                        }
                    }
                }
                // When label is false, the selection is formatted as a single data point
                // (0x50000/0x4a) rather than as the series (0xa0000/0x48).
                if (!label) {
                    // Takes one off both halves of b before the point write.
                    b = ((b >> 16) - 1 << 16) + ((b & 0xffff) - 1);
                    name = "数据点格式";
                    undoEdit = ChartActions.createFullEdit(v, false);
                    if (color == null) {
                        ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x97, true);
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x9b, 0x01);
                    } else {
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x97, color.getRGB());
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0x50000, b, 0x4a, -0x9b, 0x02);
                    }
                } else {
                    name = ChartDialogLabels.formatTitles[2];
                    undoEdit = ChartActions.createFullEdit(v, false);
                    if (color == null) {
                        ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x97, true);
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x9b, 0x01);
                    } else {
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x97, color.getRGB());
                        CommonKit.setElementAttrValue(v.model, v.sheetIndex, 0xa0000, b, 0x48, -0x9b, 0x02);
                    }
                    int[] ss = ChartUtil.getSeriesPoints(v.model, v.sheetIndex, b);
                    if (ss != null) {
                        for (int s : ss) {
                            ChartUtil.resetElementAttr(v.model, v.sheetIndex, 0x50000, s, -1, 0x4a, true);
                        }
                    }
                }
            }
        } else if (key == 12) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x60000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = "数据表格式";
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x60000, 0x1b, a);
        } else if (key == 7) {
            name = "图表标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            // The title keys all read the shared object value at 0xc0000/0x1b and write it to one
            // element slot. The slots are: 7 gives 0, 9 gives 1, 8 gives 2, 22 gives 3, 23 gives
            // 4, 15 gives 5, 16 gives 6, 24 gives 7, 25 gives 8, and 34 gives 9.
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x00, 0x1b, a);
        } else if (key == 8) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x02, 0x1b, a);
        }else if (key == 9) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x01, 0x1b, a);
        }else if (key == 34) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x09, 0x1b, a);
        } else if (key == 15) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x05, 0x1b, a);
        } else if (key == 16) {
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x06, 0x1b, a);
        }else if(key==22){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x03, 0x1b, a);
        }else if(key==23){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x04, 0x1b, a);
        }else if(key==24){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x07, 0x1b, a);
        }else if(key==25){
            name = "坐标轴标题格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0xc0000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xc0000, 0x08, 0x1b, a);
        }else if (key == 6 || key == 5 || key == 20 || key == 19 || key== 33) {
            // Axis keys map to element slots: 6 gives 0, 5 gives 1, 20 gives 2, 19 gives 3, and 33
            // gives 4.
            byte type = (byte) (key == 6 ? 0x00 :
                    (key == 5 ? 0x01 :
                            (key == 20 ? 0x02 :
                                    (key == 19 ? 0x03 : 0x04))));
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getElementAttr(v.model, v.sheetIndex, 0x20000, type, 0x46);
            int tp = 0;
            // Only keys 6 and 20 check their axis (0 and 1) for a category axis; that choice only
            // picks the label. A null axis counts as not a category axis.
            if (key == 6) {
                ChartAxis attr = v.getAxisSet().getAxis(0);
                if (attr != null && attr.isCategoryAxis()) {
                    tp = 1;
                }
            } else if (key == 20) {
                ChartAxis attr = v.getAxisSet().getAxis(1);
                if (attr != null && attr.isCategoryAxis()) {
                    tp = 1;
                }
            }
            if (tp != 0) name = "分类标志格式";
            else name = "坐标轴格式";
            undoEdit = ChartActions.createEdit(v);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0x20000, type, 0x46, a);
        } else if (key == 11 || key == 10 || key== 35) {
            // Keys 10 and 35 both map to slot 1. Only key 11 maps to slot 0.
            byte type = (byte) (key == 11 ? 0x00 :
                    (key == 10 ? 0x01 :
                            1));
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getElementAttr(v.model, v.sheetIndex, 0x20000, type, 0x47);
            name = "网格线格式";
            undoEdit = ChartActions.createEdit(v);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0x20000, type, 0x47, a);
        } else if (key == 31 || key == 30 || key== 36) {
            // Keys 30 and 36 both map to slot 1. Only key 31 maps to slot 0.
            byte type = (byte) (key == 31 ? 0x00 :
                    (key == 30 ? 0x01 :
                            (1)));
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getElementAttr(v.model, v.sheetIndex, 0x20000, type, 0x52);
            name = "网格线格式";
            undoEdit = ChartActions.createEdit(v);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0x20000, type, 0x52, a);
        }else if (key == 32) {
            name = "数据标签格式";
            undoEdit = ChartActions.createEdit(v);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x60000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            // The base value comes from object 0x60000/0x1b, but it is written to element 0 of
            // 0xd0000 at attribute 0x4a.
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xd0000, 0x00, 0x4a, a);
        }else if (key == 21) {
            int b = v.getSelectedIndex();
            // The - 1 applies after the addition. For example, 0x00020003 gives 0x00010002.
            b = ((b >> 16) - 1 << 16) + (b & 0xffff) - 1;
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getElementAttr(v.model, v.sheetIndex, 0xd0000, b, 0x4c);
            int tp = repo.getAttr(0x1000001f, a, -0x9a);
            name = "趋势线格式";
            undoEdit = ChartActions.createEdit(v);
            if (color == null) a = repo.setAttr(0x1000001f, a, -0x9b, 0x01);
            else {
                // -0x9a is read before a changes. Only when there is no attribute yet (a == -1)
                // and -0x9a reports 0x7fffffff is -0x9a set to 0x03 before the color is added.
                if (tp == 0x7fffffff && a == -1) a = repo.setAttr(0x1000001f, a, -0x9a, 0x03);
                a = repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            }
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xd0000, b, 0x4c, a);
        } else if (key == 17) {
            int b = v.getSelectedIndex();
            // Series only, zero-based. The point half of the selection is dropped.
            b = (b >> 16) - 1;
            name = "数据标签格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getInheritedElementAttr(v.model, v.sheetIndex, 0xa0000, b, 0x49);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            // applyFlags runs over the series points before the series attribute is written.
            applyFlags(v, ChartUtil.getSeriesPoints(v.model, v.sheetIndex, b), 0x4b);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0xa0000, b, 0x49, a);
        } else if (key == 18) {
            int b = v.getSelectedIndex();
            b = ((b >> 16) - 1 << 16) + ((b & 0xffff) - 1);
            name = "数据标签格式";
            undoEdit = ChartActions.createFullEdit(v, false);
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getElementAttr(v.model, v.sheetIndex, 0x50000, b, 0x4b);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            CommonKit.setElementAttr(v.model, v.sheetIndex, 0x50000, b, 0x4b, a);
        } else if (key == 38) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.formatTitles[1];
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b, a);
            // The same handle goes to both 0x1b and 0x4b, so the two stay identical after this
            // edit.
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x4b, a);
        }  else if (key == 40) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.formatTitles[1];
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b, a);
        }else if (key == 39) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x1b);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.formatTitles[1];
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x4b, a);
        } else if (key == 37) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getObjectAttr(v.model, v.sheetIndex, 0x40000, 0x4A);
            a = color == null
                    ? repo.setAttr(0x1000001f, a, -0x9b, 0x01)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = ChartDialogLabels.formatTitles[1];
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setObjectAttr(v.model, v.sheetIndex, 0x40000, 0x4A, a);
        } else if (key == 26) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            // The selected index is passed negated as the element index for the line attributes,
            // here and in the matching setLineElementAttr call.
            int a = CommonKit.getInheritedElementAttr(v.model, v.sheetIndex, 0x30000, -v.getSelectedIndex(), 0x4e);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = "线型";
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setLineElementAttr(v.model, v.sheetIndex, 0x30000, -v.getSelectedIndex(), 0x4e, a);
        } else if (key == 27) {
            AttrTable repo = v.model.getDocument().getAttrTable();
            int a = CommonKit.getInheritedElementAttr(v.model, v.sheetIndex, 0x30000, -v.getSelectedIndex(), 0x51);
            a = color == null
                    ? repo.removeAttr(0x1000001f, a, -0x97)
                    : repo.setAttr(0x1000001f, repo.setAttr(0x1000001f, a, -0x97, color.getRGB()), -0x9b, 0x02);
            name = "线型";
            undoEdit = ChartActions.createEdit(v);
            CommonKit.setLineElementAttr(v.model, v.sheetIndex, 0x30000, -v.getSelectedIndex(), 0x51, a);
        }
        SpreadsheetView vv = v.model.getDocument().getSpreadsheetView();
        // A chart held by an ObjectMediatorHub parent that isn't standalone commits through
        // ChartHelper. A sheet-embedded chart goes through the active sheet and range. Any other
        // chart posts the edit to ct's undo support.
        if (v.getParent() instanceof ObjectMediatorHub && !v.isStandalone()) {
            ChartHelper.commitChartEdit(v.getOwner(), v.getEditTarget(), undoEdit, name);
        } else if (v.isSheetEmbedded()) {
            SheetFormulaUtil.applyFormula(v.getOwner(), undoEdit, name, vv.getActiveSheet(), vv.getActiveRange(), true, true, true);
        } else {
            ct.getUndoSupport().fireUndoableEditUpdate(undoEdit, name);
        }
        // Refresh follows the commit: the sheet is flagged dirty, the chart is invalidated before
        // it is repainted, other charts on the view are repainted, and the document is marked
        // modified.
        CommonKit.setDirty(v.model, v.sheetIndex, true);
        v.invalidateChart();
        v.repaint();
        ChartHelper.repaintCharts(v.getOwner(), vv, false);
        v.model.getDocument().markModified();
    }

}
